/*
 * Subclasses the Umeng WeChat callback activity so each callback step writes its name to the log
 * at error level, while the parent class does all of the actual handling.
 */
package com.sg.drareto.ui.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
    /**
     * Logs each new instance before onCreate runs.
     */
    public WXEntryActivity() {
        Log.e("WXEntryActivity","WXEntryActivity");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("WXEntryActivity","onCreate");
    }

    @Override
    protected void initWXHandler() {
        super.initWXHandler();
        Log.e("WXEntryActivity", "initWXHandler");
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        Log.e("WXEntryActivity", "handleIntent");
    }

    @Override
    protected IWXAPI getWXApi() {
        // This method and onResp and onReq log before calling the parent, while the other
        // overrides log after it.
        Log.e("WXEntryActivity", "getWXApi");
        return super.getWXApi();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.e("WXEntryActivity","onResp");
        super.onResp(baseResp);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Log.e("WXEntryActivity","onReq");
        super.onReq(baseReq);
    }
}
