/*
 * Stand-in for the social share service's configuration (com.umeng.socialize.bean.SocializeConfig).
 * Each service has its own config, holding the share listeners that the app registers for it and
 * dropping them on cleanListeners. getSocializeConfig() is the process-wide one.
 * The stand-in signs in without starting any platform activity, so no SSO handler is ever waiting
 * for an activity result: getSsoHandler always answers null.
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.List;

public class SocializeConfig {

    private static final SocializeConfig GLOBAL = new SocializeConfig();

    private final List<SocializeListeners.SnsPostListener> postListeners = new ArrayList<>();

    public static SocializeConfig getSocializeConfig() {
        return GLOBAL;
    }

    public UMSsoHandler getSsoHandler(int requestCode) {
        return null;
    }

    public void registerListener(SocializeListeners.SnsPostListener listener) {
        if (listener != null && !postListeners.contains(listener)) {
            postListeners.add(listener);
        }
    }

    public List<SocializeListeners.SnsPostListener> getListeners() {
        return new ArrayList<>(postListeners);
    }

    public void cleanListeners() {
        postListeners.clear();
    }
}
