/*
 * Runs one queued download. If the request has no path yet, it fetches the URI with the
 * DownloadManager's shared HTTP client, unzips a gzip body, and streams it into the manager's
 * store under the request key. Whatever happens, the finally block releases the response, removes
 * the URI from the manager's pending entries and notifies the manager's observers with the URI.
 * call returns the same DownloadRequest, and IOExceptions, including the one raised for a non-200
 * response, reach the caller of call.
 */
package com.mibetro.sandbox.cache;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

/*
 * The downloading logic. Performs the actual file downloads and stores the
 * result to the backing FileStore.
 */
final class DownloadTask implements Callable {

    private DownloadManager manager;
    private final DownloadRequest request;
    
    DownloadTask(DownloadManager manager, DownloadRequest request) {
        this.manager = manager;
        this.request = request;
    }
    
    private DownloadRequest execute() throws IOException {
        HttpEntity entity = null;
        
        try {
            // Only download the resource if it isn't already stored.
            if (request.path == null) {
                // Sets up the static client before it is used as the lock and executor below.
                DownloadManager.initHttpClient();
                HttpGet httpGet = new HttpGet(this.request.uri.toString());
                httpGet.addHeader("Accept-Encoding", "gzip");
                
                // Only one download at a time can use the shared client, and the lock is held
                // until the body has been fully written to the store.
                synchronized (DownloadManager.httpClient) {
                    HttpResponse httpResponse = DownloadManager.httpClient.execute(httpGet);
                    entity = httpResponse.getEntity();
                    // An error page is not the resource: nothing is stored under the key.
                    if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                        throw new IOException(httpResponse.getStatusLine().toString());
                    }
                    InputStream response = entity.getContent();
                    
                    if(response != null) {
                        Header contentEncoding = entity.getContentEncoding();
                        if (contentEncoding != null) {
                            String encoding = contentEncoding.getValue();
                            // The body is unzipped only if the server declares gzip, even though
                            // gzip was requested.
                            if (encoding != null && encoding.contains("gzip")) {
                                response = new GZIPInputStream(response);
                            }
                        }
                    }
                    
                    manager.store.put(this.request.key, response);
                }
            }
        } finally {
            if (entity != null) {
                try {
                    // Consuming the rest of the entity lets the connection be reused.
                    entity.consumeContent();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            
            // These run on success and on failure, so a URI never stays pending and observers hear
            // about every finished attempt.
            manager.pending.remove(this.request.uri.toString());
            manager.notifyObservers(this.request.uri);
        }
        
        return this.request;
    }
    
    @Override
    public final Object call() throws IOException {
        return execute();
    }
}
