package com.dallero.sdk.a.network;

/**
 * Receives the result code of an asynchronous check, e.g. 5001, 5002 or 5003 from InternetChecker.
 */
public interface AdCallback {
    /**
     * The code is the only thing passed; no error object comes with it.
     */
    void onResult(int result);
}
