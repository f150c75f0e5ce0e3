/*
 * Stand-in for the share service's WeChat callback screen
 * (com.umeng.socialize.weixin.view.WXCallbackActivity). WeChat starts it to hand back a request or
 * response; the stand-in WeChat never sends either, so the screen logs the intent it was opened
 * with and closes.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXCallbackActivity extends Activity {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWXHandler();
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    protected void initWXHandler() {
        api = WXAPIFactory.createWXAPI(this, null, false);
    }

    protected IWXAPI getWXApi() {
        return api;
    }

    /** Nothing from WeChat can be in the intent, so the screen just closes. */
    protected void handleIntent(Intent intent) {
        Log.i("WXCallbackStandIn", "opened with " + intent);
        finish();
    }

    public void onReq(BaseReq req) {
        finish();
    }

    public void onResp(BaseResp resp) {
        finish();
    }
}
