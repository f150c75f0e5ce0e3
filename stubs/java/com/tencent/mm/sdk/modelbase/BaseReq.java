/*
 * Stand-in for the WeChat SDK's request base type (com.tencent.mm.sdk.modelbase.BaseReq): a request
 * that WeChat sends to the app. The stand-in WeChat never sends one.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
