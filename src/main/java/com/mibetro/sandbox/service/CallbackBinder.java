/*
 * Service-side implementation of the IMibetro binder. IMibetroStub decodes each transaction, and
 * these methods add the client callback to, or remove it from, the service's shared
 * RemoteCallbackList, which ServiceHandler later walks to notify clients.
 */
package com.mibetro.sandbox.service;

final class CallbackBinder extends IMibetroStub {
    
    private MibetroService service;
    
    CallbackBinder(MibetroService service) {
        super();
        this.service = service;
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.mibetro.sandbox.service.IMibetroStub#registerCallback(com.mibetro.sandbox.service.IRemoteServiceCallback)
     */
    @Override
    public void registerCallback(IRemoteServiceCallback cb) {
        // A client that passed a null callback arrives here as null and is ignored.
        if (cb != null) {
            this.service.callbacks.register(cb);
        }
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.mibetro.sandbox.service.IMibetroStub#unregisterCallback(com.mibetro.sandbox.service.IRemoteServiceCallback)
     */
    @Override
    public void unregisterCallback(IRemoteServiceCallback cb) {
        if (cb != null) {
            this.service.callbacks.unregister(cb);
        }
    }
}
