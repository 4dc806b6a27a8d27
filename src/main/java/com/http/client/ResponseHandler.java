/*
 * Contract a request runner uses to report one HTTP exchange back to its caller. It covers
 * lifecycle notices from start through retries to finish or cancellation, failure details with the
 * status, headers, raw body and cause, and hooks that receive response metadata or write the
 * response to a file. isFinished and isCancelled let the runner query the handler's own state.
 */
package com.http.client;

import java.io.FileNotFoundException;
import java.net.URI;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

/**
 * Callbacks of an HTTP response handler.
 */
public interface ResponseHandler {

    public void onStart();

    public void onFinish();

    /**
     * retryNo is the number of the retry attempt being reported.
     */
    public void onRetry(int retryNo);

    public abstract void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error);

    /**
     * Attach and detach both receive the handler and the response.
     */
    public void attachRequest(ResponseHandler handler, HttpResponse response);

    public void detachRequest(ResponseHandler handler, HttpResponse response);

    public abstract void onCancel();

    void setResponseHeaders(Header[] headers);

    void setRequestUri(URI requestUri);

    public abstract boolean isFinished();

    public abstract boolean isCancelled();

    void handleFileResponse(HttpResponse response) throws FileNotFoundException;
}
