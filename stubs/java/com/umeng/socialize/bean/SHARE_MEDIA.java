/*
 * Stand-in for the social share service's platform enum (com.umeng.socialize.bean.SHARE_MEDIA).
 * Names the platforms that the app signs in with or shares to; the lower-case name is the one used
 * in the system properties that the stand-in service reads (see UMSocialService).
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, QZONE, WEIXIN, WEIXIN_CIRCLE, SINA, TENCENT
}
