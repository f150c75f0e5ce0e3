/*
 * Stand-in for the WeChat SDK's response base type (com.tencent.mm.sdk.modelbase.BaseResp): WeChat's
 * answer to a request of the app. The stand-in WeChat never sends one.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
}
