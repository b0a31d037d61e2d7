/*
 * Sends HTTP requests through one lazily built, shared Apache HttpClient and folds the outcome
 * into a Bundle. Both send methods call ensureClient before executing a request. On first use it
 * builds the client, a pooled thread-safe connection manager and a context carrying a credentials
 * provider; on later calls it only closes idle connections. GET replies are read with gzip support
 * and others as plain text. The Bundle gets "result" with that text, plus "error" set true for a
 * non-200 status; an IOException yields "error" true and "IO ERROR" as the result.
 */
package com.mibetro.sandbox.cache;

import android.os.Bundle;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public final class HttpHelper {
	/**
	 * Pool limits: at most 30 connections in total and 30 to any one route.
	 */
	private final static int MAX_CONNECTIONS_PER_HOST = 30;
	private final static int MAX_TOTAL_CONNECTIONS = 30;
	/**
	 * Both timeouts are in milliseconds, so connecting and waiting for data each give up after 10
	 * seconds.
	 */
	private final static int CONN_TIMEOUT = 10000;
	private final static int SO_TIMEOUT = 10000;
	/**
	 * Used both as the socket buffer size and as the char buffer in readEntity.
	 */
	private final static int BUFFER_SIZE = 8192;
	/**
	 * Shared by every caller and set only by ensureClient; context is passed to every execute call
	 * so its credentials provider applies.
	 */
	private static HttpClient client;
	private static ClientConnectionManager connectionManager;
	private static HttpParams params;
	private static HttpContext context;

	private HttpHelper() {
	}

	/**
	 * data must be non-null, since toString is called on it even for GET, which sends no body.
	 */
	public static Bundle sendRequest(URL url, HttpMethod operation,
			String data) {
		Bundle result = null;
		HttpResponse httpresponse = null;

		try {
			final ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("data", data.toString()));

			// The body is sent as UTF-8 text, and its content type header is copied onto the
			// request explicitly.
			HttpEntity formEntity = new StringEntity(data.toString(), "UTF-8");

			String responseText = null;

			switch (operation) {
			case POST:
				final HttpPost method = new HttpPost(url.toString());
				// Turning off Expect: 100-continue sends the body at once instead of waiting for
				// the server's go-ahead.
				method.getParams().setParameter(
						CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
				method.addHeader(formEntity.getContentType());
				method.setEntity(formEntity);
				ensureClient();
				httpresponse = client.execute(method, context);
				// POST and PUT leave responseText null so the shared step below reads the entity
				// as plain text.
				responseText = null;
				break;

			case PUT:
				HttpPut method2 = new HttpPut(url.toString());
				method2.getParams().setParameter(
						CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
				method2.addHeader(formEntity.getContentType());
				method2.setEntity(formEntity);
				ensureClient();
				httpresponse = client.execute(method2, context);
				responseText = null;
				break;

			case GET:
				final HttpGet httpGet = new HttpGet(url.toString());
				ensureClient();
				httpGet.addHeader("Accept-Encoding", "gzip");
				httpresponse = client.execute(httpGet, context);
				// readEntity returns null when the response names no Content-Encoding, and the
				// fallback below then reads it plainly.
				responseText = readEntity(httpresponse.getEntity());
				break;

			default:
				responseText = null;
			}

			if (responseText == null) {
				responseText = EntityUtils.toString(httpresponse.getEntity());
			}

			final int statusCode = httpresponse.getStatusLine().getStatusCode();

			// Any status but 200, including other 2xx codes such as 201, is reported as an error,
			// with the body still kept in result.
			if (statusCode != HttpStatus.SC_OK) {
				result = new Bundle();
				result.putBoolean("error", true);
				result.putString("result", responseText);

			} else {
				result = new Bundle();
				result.putString("result", responseText);
			}

		} catch (IOException e) {
			// The failure is logged only when verbose logging is enabled for this tag; callers see
			// just the IO ERROR marker.
			if (Log.isLoggable("NetworkUtilities", Log.VERBOSE)) {
				Log.v("NetworkUtilities", "IOException when getting authtoken",
						e);
			}
			result = new Bundle();
			result.putBoolean("error", true);
			result.putString("result", "IO ERROR");
		}

		return result;
	}

	/**
	 * Sends data to the URL with the given parameters appended as a query
	 * string.
	 */
	public static Bundle sendRequestWithParams(URL url,
			HttpMethod operation, ArrayList params, String data) {
		Bundle result = null;
		HttpResponse httpresponse = null;

		try {
			// Example: parameters a=1 and b="x y" produce the query a=1&b=x+y, appended after '?'.
			// With an empty list the URL still ends in '?'.
			String paramString = URLEncodedUtils.format(params, "utf-8");
			String httpString = url.toString() + "?" + paramString;

			HttpEntity formEntity = new StringEntity(data.toString(), "UTF-8");

			String responseText = null;

			switch (operation) {
			case POST:
				final HttpPost method = new HttpPost(httpString);
				method.getParams().setParameter(
						CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
				method.addHeader(formEntity.getContentType());
				method.setEntity(formEntity);
				responseText = null;
				ensureClient();
				httpresponse = client.execute(method, context);
				break;

			case PUT:
				HttpPut method2 = new HttpPut(httpString);
				method2.getParams().setParameter(
						CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
				method2.addHeader(formEntity.getContentType());
				method2.setEntity(formEntity);
				responseText = null;
				ensureClient();
				httpresponse = client.execute(method2, context);
				break;

			case GET:
				final HttpGet httpGet = new HttpGet(httpString);
				ensureClient();
				httpGet.addHeader("Accept-Encoding", "gzip");
				httpresponse = client.execute(httpGet, context);
				responseText = readEntity(httpresponse.getEntity());
				break;

			default:
				responseText = null;
			}

			if (responseText == null) {
				responseText = EntityUtils.toString(httpresponse.getEntity());
			}

			final int statusCode = httpresponse.getStatusLine().getStatusCode();

			if (statusCode != HttpStatus.SC_OK) {
				result = new Bundle();
				// Unlike sendRequest, this method also returns the status code itself under
				// error_code.
				result.putInt("error_code", statusCode);
				result.putBoolean("error", true);
				result.putString("result", responseText);

			} else {
				result = new Bundle();
				result.putString("result", responseText);
			}

		} catch (IOException e) {
			if (Log.isLoggable("NetworkUtilities", Log.VERBOSE)) {
				Log.v("NetworkUtilities", "IOException when getting authtoken",
						e);
			}
			result = new Bundle();
			result.putBoolean("error", true);
			result.putString("result", "IO ERROR");

		} finally {
			// Consuming any leftover entity content returns the connection to the pool, even after
			// an error.
			try {
				if (httpresponse != null && httpresponse.getEntity() != null) {
					httpresponse.getEntity().consumeContent();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	private static String readEntity(HttpEntity entity) throws IOException {
		String result = null;
		// Only a response with a Content-Encoding header is read here; otherwise null is returned
		// and the caller reads the entity itself.
		Header contentEncoding = entity.getContentEncoding();
		if (contentEncoding != null) {
			// Any encoding containing gzip is unzipped; other declared encodings are read as plain
			// text by EntityUtils.
			if (contentEncoding.getValue().contains("gzip")) {
				InputStream st = entity.getContent();
				// A null content stream leaves result null, which sends the caller to its
				// plain-text fallback.
				if (st != null) {
					GZIPInputStream gz = new GZIPInputStream(st);
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(gz));
					StringBuilder builder = new StringBuilder();
					// read as characters, so the text keeps its line breaks
					char[] buffer = new char[BUFFER_SIZE];
					int read;
					while ((read = reader.read(buffer)) != -1) {
						builder.append(buffer, 0, read);
					}
					result = builder.toString();
				}
			} else {
				result = EntityUtils.toString(entity);
			}
		}

		return result;
	}

	private static void ensureClient() {
		// The first call builds all four static fields. Every later call only closes pooled
		// connections idle for more than 200 ms before the request goes out.
		if (client == null) {
			params = new BasicHttpParams();

			// Set connection parameters
			params.setParameter("http.conn-manager.max-total",
					MAX_TOTAL_CONNECTIONS);
			params.setParameter("http.conn-manager.max-per-route",
					new ConnPerRouteBean(MAX_CONNECTIONS_PER_HOST));
			params.setParameter("http.protocol.expect-continue",
					Boolean.valueOf(false));

			// Set timeout in milliseconds until a connection is established.
			HttpConnectionParams.setConnectionTimeout(params, CONN_TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);

			// Set the buffer size
			HttpConnectionParams.setSocketBufferSize(params, BUFFER_SIZE);

			// Don't handle stale connections
			HttpConnectionParams.setStaleCheckingEnabled(params, false);

			/*
			 * Support versions.
			 */
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "utf8");

			// A credentials provider for one host on any port is placed in the shared context, so
			// matching authentication challenges are answered with it.
			CredentialsProvider credProvider = new BasicCredentialsProvider();

			credProvider
					.setCredentials(
							new AuthScope("yourServerHere.com", AuthScope.ANY_PORT),
							new UsernamePasswordCredentials("YourUserNameHere",
									"UserPasswordHere"));

			/*
			 * Register for http and https requests.
			 */
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			// https goes through TlsSocketFactory on port 443, and plain http through the default
			// socket factory on port 80.
			schemeRegistry.register(new Scheme("https", new TlsSocketFactory(), 443));
			
			// The thread-safe manager lets several threads share the single client, within the
			// pool limits set above.
			connectionManager = new ThreadSafeClientConnManager(params,
					schemeRegistry);
			
			context = new BasicHttpContext();
			context.setAttribute(ClientContext.CREDS_PROVIDER, credProvider);
			client = new DefaultHttpClient(connectionManager, params);

		} else {
			connectionManager.closeIdleConnections(200, TimeUnit.MILLISECONDS);
		}
	}
}
