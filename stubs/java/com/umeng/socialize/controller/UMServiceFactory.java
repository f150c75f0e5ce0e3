/*
 * Stand-in for the social share service's factory (com.umeng.socialize.controller.UMServiceFactory).
 * Each call gives a new stand-in service, so the share listeners that one screen registers (and
 * cleans in onDestroy) are its own.
 */
package com.umeng.socialize.controller;

public class UMServiceFactory {

    public static UMSocialService getUMSocialService(String descriptor) {
        return new UMSocialService(descriptor);
    }
}
