package com.http.client;

import android.os.SystemClock;

import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.HashSet;

import javax.net.ssl.SSLException;

/**
 * Retry handler to determine whether or not to retry HTTP requests.
 */
class RetryHandler implements HttpRequestRetryHandler {

	/**
	 * Retrying is allowed while executionCount <= maxRetries, e.g. with 5 a failure on the 6th
	 * execution is not retried.
	 */
	private final int maxRetries;
	private final int retryInterval;
	/**
	 * Static, so both lists are shared by every RetryHandler; addRetriableClass affects all
	 * instances.
	 */
	private final static HashSet<Class<?>> retriableClasses = new HashSet<Class<?>>();
	static{
		retriableClasses.add(NoHttpResponseException.class);
		retriableClasses.add(UnknownHostException.class);
		retriableClasses.add(SocketException.class);
	}

    private final static HashSet<Class<?>> nonRetriableClasses = new HashSet<Class<?>>();
    static{
        nonRetriableClasses.add(InterruptedIOException.class);
        nonRetriableClasses.add(SSLException.class);
    }

    public RetryHandler(int maxRetries, int retryInterval) {
		this.maxRetries = maxRetries;
        this.retryInterval = retryInterval;
	}

    /**
     * Adds class to list of retriable classes. An exception of this kind is
     * retried even if it is also a subclass of one of the non-retriable classes.
     *
     * @param clazz retriable class
     */
    static void addRetriableClass(Class<?> clazz) {
        retriableClasses.add(clazz);
    }

    @Override
	public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
		boolean sent = false;
		Boolean b = (Boolean) context.getAttribute("http.request_sent");
		if(b != null && b)
			sent = true;

        boolean retry = true;
        if(executionCount > maxRetries)
            retry = false;
        else if(!isExceptionIn(retriableClasses, exception) && isExceptionIn(nonRetriableClasses, exception))
            retry = false;

        if(retry) {
            // Only retry while the original request is still in the context
            HttpUriRequest currentRequest = (HttpUriRequest) context.getAttribute("http.request");
            // Without a request in the context there is nothing to resend, so no retry and no
            // sleep.
            if (currentRequest == null) {
                return false;
            }
        }

        if(retry) {
            // Blocks the calling thread for retryInterval milliseconds before the retry.
            SystemClock.sleep(retryInterval);
        } else {
            exception.printStackTrace();
        }

		return retry;
	}

    protected boolean isExceptionIn(HashSet<Class<?>> retryClasses, Throwable exception) {
        for(Class<?> classes : retryClasses) {
            // isInstance also matches subclasses of each listed class.
            if(classes.isInstance(exception)) {
                return true;
            }
        }
        return false;
    }
}
