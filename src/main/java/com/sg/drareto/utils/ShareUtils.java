package com.sg.drareto.utils;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.common.SocializeConstants;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

/**
 * Sharing through the social share service. Each share passes a title, a text and an image (a
 * local file path or URL, may be null) to one platform. configPlatforms registers the listener
 * that tells the user how a share ended; screens drop it with getConfig().cleanListeners() in
 * onDestroy.
 */
public class ShareUtils {

    public static void configPlatforms(UMSocialService controller, final Activity activity) {
        controller.getConfig().registerListener(new SocializeListeners.SnsPostListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int status, SocializeEntity entity) {
                MyDialogUtils.showToast(activity, status == SocializeConstants.STATUS_OK ? "分享成功" : "分享失败");
            }
        });
    }

    public static void shareWeiBo(UMSocialService controller, Activity activity, String title, String content, String image) {
        controller.postShare(activity, SHARE_MEDIA.SINA, title, content, image);
    }

    public static void shareWeixin(UMSocialService controller, Activity activity, String title, String content, String image) {
        controller.postShare(activity, SHARE_MEDIA.WEIXIN, title, content, image);
    }

    public static void shareWeixinCircle(UMSocialService controller, Activity activity, String title, String content, String image) {
        controller.postShare(activity, SHARE_MEDIA.WEIXIN_CIRCLE, title, content, image);
    }

    public static void shareQQ(UMSocialService controller, Activity activity, String title, String content, String image) {
        controller.postShare(activity, SHARE_MEDIA.QQ, title, content, image);
    }

    public static void shareQzone(UMSocialService controller, Activity activity, String title, String content, String image) {
        controller.postShare(activity, SHARE_MEDIA.QZONE, title, content, image);
    }

    public static void shareQQWeibo(UMSocialService controller, Activity activity, String title, String content, String image) {
        controller.postShare(activity, SHARE_MEDIA.TENCENT, title, content, image);
    }
}
