/*
 * Runs downloads one at a time on a single-thread executor and ignores a second request for a URI
 * that is already pending. All instances share one HTTP client, built once in initHttpClient,
 * which sends plain http on port 80 and https through TlsSocketFactory on port 443.
 * enqueueDownload wraps the URI and key in a DownloadRequest and a DownloadTask. The pending map,
 * keyed by URI string, decides whether the task is submitted. notifyObservers always marks the
 * object changed first, so every call reaches the observers.
 */
package com.mibetro.sandbox.cache;

import android.net.Uri;

import java.util.Observable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.http.HttpVersion;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpClient;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerPNames;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * Simple container for maintaining state on our download attempts.
 */
final class DownloadManager extends Observable {
  // PRIVATE MEMBER STATE 
  private LinkedBlockingQueue queue;
  
  /**
   * Static like httpClient, so these are built once and shared by every instance.
   */
  private static HttpContext httpContext;
  private static HttpParams httpParams;
  private static ClientConnectionManager connManager;
  
  FileStore store;
  /**
   * Maps a URI string to its DownloadTask; in this class entries are only removed by clearCache.
   */
  ConcurrentHashMap pending = new ConcurrentHashMap();
  private ExecutorService executor;
  
  // PACKAGE LEVEL MEMBER STATE (LAZY INJECTION OF HTTP CLIENT)
  static HttpClient httpClient;
  
  // CONSTRUCTOR 
  public DownloadManager(FileStore store) {
    this.store = store;
    initHttpClient();
    queue = new TaskQueue(this);
    // A single worker thread runs submitted tasks one after another, in submit order.
    executor = Executors.newSingleThreadExecutor();
  }
  
  /**
   * Creates the shared HTTP client if it does not exist yet.
   */
  public static synchronized void initHttpClient() {
    if (httpClient == null) {
      httpParams = new BasicHttpParams();
      // Up to 30 connections in total, and the per-route limit also allows all 30 for one host.
      httpParams.setParameter(ConnManagerPNames.MAX_TOTAL_CONNECTIONS, 30);
      httpParams.setParameter(ConnManagerPNames.MAX_CONNECTIONS_PER_ROUTE, new ConnPerRouteBean(30));
      httpParams.setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
      // Connect and read timeouts are both 10000 ms; TlsSocketFactory.connectSocket reads these
      // same two values.
      httpParams.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
      httpParams.setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
      HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
      // With stale checking off, pooled connections are reused without a probe read first.
      HttpConnectionParams.setStaleCheckingEnabled(httpParams, false);
      HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
      HttpProtocolParams.setContentCharset(httpParams, "utf8");
      
      CredentialsProvider credsProvider = new BasicCredentialsProvider();
      
      credsProvider.setCredentials(
              new AuthScope("yourServerHere.com", -1),
              new UsernamePasswordCredentials("YourUserNameHere", "UserPasswordHere"));
      
      SchemeRegistry schemeRegistry = new SchemeRegistry();
      schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
      schemeRegistry.register(new Scheme("https", new TlsSocketFactory(), 443));
      // The thread-safe manager lets one client be used from several threads at once.
      connManager = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
      
      httpContext = new BasicHttpContext();
      // The credentials provider is held on httpContext, not on the client itself.
      httpContext.setAttribute(ClientContext.CREDS_PROVIDER, credsProvider);
      
      httpClient = new DefaultHttpClient(connManager, httpParams);
    }
  }
  
  public final Future enqueueDownload(final Uri uri, final String key) {
    DownloadRequest request = new DownloadRequest(uri, key);
    
    Future future = null;
    // Holding the lock makes the check and the put one step, so two concurrent calls for the same
    // URI submit only one task.
    synchronized (pending) {
      DownloadTask task = new DownloadTask(this, request);
      // CHECK TO SEE IF ALREADY PENDING, IF NOT SUBMIT
      if (!pending.containsKey(request.uri.toString())) {
        pending.put(request.uri.toString(), task);
        future = executor.submit(task);
      }
    }
    
    return future;
  }
  
  public final void clearCache() {
    // Only the static reference is dropped; a later initHttpClient call, such as the one in the
    // constructor, builds a fresh client.
    httpClient = null;
    // Emptying the map lets the same URIs be enqueued again; futures already submitted are not
    // cancelled here.
    pending.clear();
    queue.clear();
  }
  
  // marks this observable as changed so observers are always notified
  @Override
  public final void notifyObservers(Object data) {
    // Observable only notifies after setChanged, so without this line callers outside the class
    // could not trigger a notification.
    setChanged();
    super.notifyObservers(data);
  }
}
