package com.alrarex.qbeacon.sweden2014.android.ws.response;

/**
 * The answer every backend call gives.
 */
public class BackendResponse {
    /**
     * An answer without this field leaves the Java default, false.
     */
    private boolean success;

    public boolean isSuccess() {
        return success;
    }
}
