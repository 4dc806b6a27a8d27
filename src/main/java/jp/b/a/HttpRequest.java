/*
 * Runs GET requests on a shared cached thread pool and returns the parsed body. send builds an
 * HttpGet from getUrl with User-Agent and Accept-Language headers, gives a new DefaultHttpClient
 * its redirect and timeout settings, and submits a LoadTask; getResult then waits on that task's
 * Future. The task executes the request and passes the response to handleResponse, which parses it
 * only for an accepted status and shuts the client down afterwards. Subclasses supply getUrl and
 * override readContent or parseResponse to turn the body into T, and may override the status,
 * redirect and timeout hooks.
 */
package jp.b.a;

import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

abstract class HttpRequest<T> {

	private static PackageInfo packageInfo = null;
	/**
	 * Empty until setPackageInfo runs, so until then getUserAgent returns only the device part.
	 */
	private static String userAgentSuffix = "";                        
	private static String userAgent = String.format("Mrd/1.1.1 (Linux; U; Android %s; %s %s)", 
			Build.VERSION.RELEASE, 
			Build.BRAND, 
			Build.MODEL); 
	private static final String baseUrl = AppConfig.baseUrl;
	/**
	 * Shared by all instances; a cached pool starts a new thread when none is idle, so concurrent
	 * sends run side by side.
	 */
	private static ExecutorService executor = Executors.newCachedThreadPool();
	
	protected static void setPackageInfo(PackageInfo packageInfo) {
		// Only the first call takes effect; later calls leave the package name and version code
		// unchanged.
		if (HttpRequest.packageInfo == null) {
			HttpRequest.packageInfo = packageInfo;
			userAgentSuffix = " " + HttpRequest.packageInfo.packageName + "/" + HttpRequest.packageInfo.versionCode;
		}
	}

	protected static String getBaseUrl() {
		return baseUrl;
	}
	
	/**
	 * Runs one request off the calling thread; send fills all three fields before submitting, and
	 * the client serves this single request.
	 */
	private static class LoadTask<T> implements Callable<T> {

		protected HttpRequest<T> loader;
		protected HttpGet request;
		protected DefaultHttpClient client;

		@Override
		public T call() throws Exception {
			if (AppConfig.logLevel > 1) {
				Log.v("aid", " loader.call() ; parent:" + loader);
			}
			HttpResponse response;
			try {
				response = client.execute(request);
			} catch (Exception e) {
				// handleResponse, which shuts the client down, is not reached then
				client.getConnectionManager().shutdown();
				throw e;
			}
			if (AppConfig.logLevel > 0) {
				Log.v("aid", " loader.call() ; respoonse:" + response);
			}
			
			// handleResponse also shuts down this task's client, so the client is finished once
			// this returns.
			return loader.handleResponse(response, this);
		}
		
	}

	public abstract String getUrl();
	
	/**
	 * Accept-Language comes from the default locale with underscores turned into hyphens, e.g.
	 * en_US is sent as en-US.
	 */
	protected HttpGet createRequest() {
		HttpGet get = new HttpGet(getUrl());
		get.addHeader("User-Agent", getUserAgent());
		String locale = Locale.getDefault().toString();
		if (locale != null) {
			get.addHeader("Accept-Language", locale.replace('_', '-'));
		}
		return get;
	}
	
	protected boolean followRedirects() {
		return true;
	}
	
	protected String getUserAgent() {
		return userAgent + userAgentSuffix;
	}
	
	protected int getTimeoutMillis() {
		return 10000;
	}
	
	/**
	 * Only 200 counts; any other status, e.g. 204 or 404, leaves the result null unless isRedirect
	 * accepts it.
	 */
	protected boolean isSuccess(StatusLine line) {
		return (line.getStatusCode() == 200);
	}
	
	protected boolean isRedirect(StatusLine line) {
		return false;
	}
	
	protected T parseResponse(HttpResponse response) throws IllegalStateException, IOException {
		return readContent(response.getEntity().getContent());
	}
	protected T readContent(InputStream content) {
		return null;
	}
	/**
	 * Returns null for a rejected status or when reading the body throws IllegalStateException or
	 * IOException; the client is shut down in every case, and a runtime failure of that shutdown
	 * is only logged.
	 */
	protected T handleResponse(HttpResponse response, LoadTask<T> task) {
		
		T result = null;
		
		try {
			if (isSuccess(response.getStatusLine()) || isRedirect(response.getStatusLine())) {
				result = parseResponse(response);
			}
		} catch (IllegalStateException e) {
			logError(e);
		} catch (IOException e) {
			logError(e);
		} finally {
			try {
				task.client.getConnectionManager().shutdown();
			} catch (RuntimeException re) {
				if (AppConfig.logLevel > 0) {
					Log.v("aid", "Exception:" + re + "/" + Arrays.toString(re.getStackTrace()));
				}
			}
		}
		
		return result;
	}

	/**
	 * getResult waits on this, so send has to run before it.
	 */
	private Future<T> future = null;

	/**
	 * Each call builds a fresh client and replaces the stored Future, so getResult waits only for
	 * the latest send.
	 */
	public void send() {
		
		LoadTask<T> task = new LoadTask<T>();
		task.request = createRequest();
		task.loader = this;
		BasicHttpParams params = new BasicHttpParams();
		HttpClientParams.setRedirecting(params, followRedirects());
		int timeOut = getTimeoutMillis();
		// The same value bounds both connecting and each socket read.
		HttpConnectionParams.setSoTimeout(params, timeOut);
		HttpConnectionParams.setConnectionTimeout(params, timeOut);
		task.client = new DefaultHttpClient(params);
		future = executor.submit(task);
		
	}
	
	/**
	 * With the default 10000 the wait is 20001 ms; on interruption or timeout the task is
	 * cancelled and null is returned, and an exception thrown inside the task is logged and also
	 * yields null.
	 */
	public T getResult() {
		T result = null;
		try {
			// the connection and the reading each have the timeout
			result = future.get(getTimeoutMillis() * 2 + 1, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			future.cancel(true);
			// Sets the interrupt flag again, since it was cleared when InterruptedException was
			// thrown, so callers further up can still see it.
			Thread.currentThread().interrupt();
		} catch (ExecutionException e) {
			logError(e);
		} catch (TimeoutException e) {
			future.cancel(true);
			logError(e);
		}
		return result;
	}
	
	/**
	 * Logs only when AppConfig.logLevel is above 0, naming the URL and the exception message.
	 */
	private void logError(Exception e) {
		if (AppConfig.logLevel > 0) {
			Log.w("aid", "Exception on load:" + getUrl() + " ;" + e.getMessage());
			e.printStackTrace();
		}
	}
}
