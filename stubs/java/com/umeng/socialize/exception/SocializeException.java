/*
 * Stand-in for the social share service's error (com.umeng.socialize.exception.SocializeException),
 * the type that UMAuthListener.onError receives.
 */
package com.umeng.socialize.exception;

public class SocializeException extends RuntimeException {

    public SocializeException(String message) {
        super(message);
    }
}
