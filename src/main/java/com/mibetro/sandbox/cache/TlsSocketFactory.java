/*
 * Creates TLS sockets for the HTTP client from a single SSLContext, built on first use and then
 * reused. connectSocket and the layered createSocket both check the server's host name once the
 * handshake is done. A socket that fails the check is closed and an SSLPeerUnverifiedException is
 * thrown.
 */
package com.mibetro.sandbox.cache;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * TLS socket factory backed by a lazily created SSL context with the platform's default trust managers.
 */
public class TlsSocketFactory implements LayeredSocketFactory, SocketFactory {

  private SSLContext sslContext = null;
  
  public boolean isSecure(Socket socket) { return true; }
  
  private static SSLContext createSslContext() throws IOException {
    try {
      SSLContext context = SSLContext.getInstance("TLS");
      // Null arguments select the default key managers, trust managers and random source.
      context.init(null, null, null);
      return context;
    } catch (Exception e) {
      throw new IOException(e.getMessage());
    }
  }
  
  private static void verifyHostname(SSLSocket socket, String host) throws IOException {
    SSLSession session = socket.getSession();
    // The session handshake must succeed first; the platform's default verifier then matches the
    // host against the certificate.
    if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session)) {
      socket.close();
      throw new SSLPeerUnverifiedException("Hostname " + host + " not verified");
    }
  }
  
  private SSLContext getSslContext() throws IOException {
    if (this.sslContext == null) {
      this.sslContext = createSslContext();
    }
    return this.sslContext;
  }
  
  public Socket createSocket() throws IOException {
    return getSslContext().getSocketFactory().createSocket();
  }
  
  public boolean equals(Object obj) {
    // Every instance equals every other, so any two TlsSocketFactory instances count as the same
    // factory.
    return ((obj != null) && obj.getClass().equals(TlsSocketFactory.class));
  }

  public int hashCode() {
    return TlsSocketFactory.class.hashCode();
  }
  
  public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
    // Layers TLS over an already connected socket, for example a tunnel, then applies the same
    // host check.
    SSLSocket sslsock = (SSLSocket) getSslContext().getSocketFactory().createSocket(socket, host, port, autoClose);
    verifyHostname(sslsock, host);
    return sslsock;
  }
  
  public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort, HttpParams params) throws IOException {
    int timeout = HttpConnectionParams.getConnectionTimeout(params);
    int soTimeout = HttpConnectionParams.getSoTimeout(params);
    
    InetSocketAddress remoteAddress = new InetSocketAddress(host, port);
    
    // A socket from the caller is reused; otherwise an unconnected TLS socket comes from this
    // factory's context.
    SSLSocket sslsock = (SSLSocket) ((sock != null) ? sock : createSocket());
    
    if (localAddress != null || localPort > 0) {
      // A local address with no port binds to port 0, so the system chooses one.
      int bindPort=(localPort >0?localPort:0);
      InetSocketAddress isa = new InetSocketAddress(localAddress, bindPort);
      sslsock.bind(isa);
    }
    
    sslsock.connect(remoteAddress, timeout);
    // The read timeout is set after connecting, while the connect itself uses the separate
    // connection timeout.
    sslsock.setSoTimeout(soTimeout);
    verifyHostname(sslsock, host);
    return sslsock;
  }
}
