package com.sg.drareto.model.message;

/**
 * A platform linked to the member: 1 QQ, 2 Weibo, 3 WeChat.
 */
public class SocialInfo {
    private int platform;

    public int getPlatform() {
        return platform;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }
}
