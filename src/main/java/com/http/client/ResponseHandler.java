package com.http.client;

import b.a.a.a.e_2;
import b.a.a.a.s;

import java.io.FileNotFoundException;
import java.net.URI;

/**
 * Callbacks of an HTTP response handler.
 */
public interface ResponseHandler {

    public void onStart();

    public void onFinish();

    public void onRetry(int retryNo);

    /**
     * Receives the status code, response headers, raw body bytes and the cause of the failure.
     */
    public abstract void onFailure(int statusCode, e_2[] headers, byte[] responseBody, Throwable error);

    /**
     * Attach and detach both receive the handler and the request handle.
     */
    public void attachRequest(ResponseHandler handler, s reqHandle);

    public void detachRequest(ResponseHandler handler, s reqHandle);

    public abstract void onCancel();

    void setResponseHeaders(e_2[] headers);

    void setRequestUri(URI requestUri);

    public abstract boolean isFinished();

    public abstract boolean isCancelled();

    void handleFileResponse(s requestHandle) throws FileNotFoundException;
}
