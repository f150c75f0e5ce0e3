/*
 * Turns a tapped JPush notification into a MainActivity launch that carries "push" and, when the
 * extras JSON has a "type", also "pushType"; other broadcasts are ignored.
 */
package com.sg.drareto.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * 推送通知被点击时打开首页, 首页再转到消息页面 (extras "push" and "pushType", read by MainActivity).
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            return;
        }
        Intent mainIntent = new Intent(context, MainActivity.class);
        mainIntent.putExtra("push", "1");
        String extra = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
        // Only text starting with "{" is parsed; otherwise pushType stays unset.
        if (extra != null && extra.startsWith("{")) {
            JSONObject extraJson = JSON.parseObject(extra);
            if (extraJson.get("type") != null) {
                mainIntent.putExtra("pushType", extraJson.getString("type"));
            }
        }
        // A receiver's context needs NEW_TASK to start an activity; CLEAR_TOP removes the screens
        // above an existing MainActivity.
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(mainIntent);
    }
}
