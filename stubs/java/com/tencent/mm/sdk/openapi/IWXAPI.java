/*
 * Stand-in for the WeChat SDK's API handle (com.tencent.mm.sdk.openapi.IWXAPI).
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

    /** True only when the system property wechat.installed is "true". */
    boolean isWXAppInstalled();
}
