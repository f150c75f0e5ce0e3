/*
 * Stand-in for the map service's error (com.amap.api.services.core.AMapException): an error code
 * (0 means success) and its message. Also the error that a stand-in location fix carries.
 */
package com.amap.api.services.core;

public class AMapException extends Exception {

    private final int errorCode;

    public AMapException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
