/*
 * Stand-in for the social sign-in and share service (com.umeng.socialize.controller.UMSocialService).
 * No platform is contacted. All callbacks are posted to the main looper, as the platforms give them.
 *
 * Sign-in completes for the account that system properties name, per platform (the lower-case
 * SHARE_MEDIA name, e.g. umeng.qq.uid, umeng.weixin.uid, umeng.sina.uid), each falling back to the
 * plain property:
 *   umeng.<platform>.uid / umeng.uid             account id; when unset, sign-in reports onCancel
 *   umeng.<platform>.token / umeng.token         access token (default: a new random token)
 *   umeng.<platform>.nickname / umeng.nickname   screen name (default "")
 *   umeng.<platform>.gender / umeng.gender       "1" male, "2" female (default "0", unknown);
 *                                                QQ reports it as 男/女
 *   umeng.<platform>.avatar / umeng.avatar       avatar URL (default "")
 * Sharing always succeeds: each share is logged and appended to SHARED (newest last), then the
 * listeners registered on the service's config get onComplete with STATUS_OK.
 */
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.common.SocializeConstants;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class UMSocialService {

    private static final String TAG = "UMSocialStandIn";

    /** One share as it was handed to the service. */
    public static class SharedContent {
        public final SHARE_MEDIA platform;
        public final String title;
        public final String text;
        public final String image;

        SharedContent(SHARE_MEDIA platform, String title, String text, String image) {
            this.platform = platform;
            this.title = title;
            this.text = text;
            this.image = image;
        }

        @Override
        public String toString() {
            return platform + " title=" + title + " text=" + text + " image=" + image;
        }
    }

    /** Every share made in this process, newest last. */
    public static final List<SharedContent> SHARED = Collections.synchronizedList(new ArrayList<SharedContent>());

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final SocializeEntity entity;
    private final SocializeConfig config = new SocializeConfig();

    UMSocialService(String descriptor) {
        this.entity = new SocializeEntity(descriptor);
    }

    public SocializeConfig getConfig() {
        return config;
    }

    public void doOauthVerify(Context context, final SHARE_MEDIA platform, final SocializeListeners.UMAuthListener listener) {
        final String uid = setting(platform, "uid", null);
        final String token = setting(platform, "token", UUID.randomUUID().toString().replace("-", ""));
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                if (uid == null) {
                    Log.i(TAG, "sign-in cancelled: no account set for " + platform);
                    listener.onCancel(platform);
                } else {
                    Bundle value = new Bundle();
                    value.putString("uid", uid);
                    value.putString("access_token", token);
                    Log.i(TAG, "signed in to " + platform + " as " + uid);
                    listener.onComplete(value, platform);
                }
            }
        });
    }

    /** Reports the signed-in account under the keys that each platform uses. */
    public void getPlatformInfo(Context context, final SHARE_MEDIA platform, final SocializeListeners.UMDataListener listener) {
        final String uid = setting(platform, "uid", null);
        final Map<String, Object> info;
        if (uid == null) {
            info = null;
        } else {
            info = new HashMap<>();
            String nickname = setting(platform, "nickname", "");
            String gender = setting(platform, "gender", "0");
            String avatar = setting(platform, "avatar", "");
            info.put("uid", uid);
            if (platform == SHARE_MEDIA.WEIXIN) {
                info.put("openid", uid);
                info.put("nickname", nickname);
                info.put("sex", gender);
                info.put("headimgurl", avatar);
            } else {
                info.put("screen_name", nickname);
                info.put("gender", platform == SHARE_MEDIA.QQ ? ("1".equals(gender) ? "男" : "女") : gender);
                info.put("profile_image_url", avatar);
            }
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
                if (info == null) {
                    failure("no account set for " + platform, 0);
                }
                listener.onComplete(info == null ? 0 : SocializeConstants.STATUS_OK, info);
            }
        });
    }

    public void deleteOauth(Context context, final SHARE_MEDIA platform, final SocializeListeners.SocializeClientListener listener) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
                Log.i(TAG, "signed out of " + platform);
                listener.onComplete(SocializeConstants.STATUS_OK, entity);
            }
        });
    }

    /** Shares title, text and an image (a local path or URL, may be null) to the platform. */
    public void postShare(Context context, final SHARE_MEDIA platform, String title, String text, String image) {
        SharedContent shared = new SharedContent(platform, title, text, image);
        SHARED.add(shared);
        Log.i(TAG, "shared " + shared);
        final List<SocializeListeners.SnsPostListener> listeners = config.getListeners();
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                for (SocializeListeners.SnsPostListener l : listeners) {
                    l.onStart();
                    l.onComplete(platform, SocializeConstants.STATUS_OK, entity);
                }
            }
        });
    }

    private static void failure(String message, int status) {
        Log.w(TAG, SocializeConstants.SHOW_ERROR_CODE ? message + " (status " + status + ")" : message);
    }

    private static String setting(SHARE_MEDIA platform, String name, String fallback) {
        String value = System.getProperty("umeng." + platform.name().toLowerCase(Locale.ROOT) + "." + name);
        if (value == null || value.isEmpty()) {
            value = System.getProperty("umeng." + name);
        }
        return value == null || value.isEmpty() ? fallback : value;
    }
}
