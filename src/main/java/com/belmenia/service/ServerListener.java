package com.belmenia.service;

/**
 * Callback of ServerRequest: onSuccess gets the reply of a request that the server accepted,
 * onFailure the server's or the transport's message.
 */
public interface ServerListener {
    void onSuccess(Object response, RequestID requestID);

    void onFailure(String message, RequestID requestID);
}
