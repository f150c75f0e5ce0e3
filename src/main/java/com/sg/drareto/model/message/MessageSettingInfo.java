/*
 * Holds the caller's three notification switches. Each is false unless the reply or a setter turns
 * it on, and the setters change only this object.
 */
package com.sg.drareto.model.message;

/**
 * 消息设置: the caller's switches.
 */
public class MessageSettingInfo {
    /**
     * 消息提醒
     */
    private boolean push;

    /**
     * 群组提醒
     */
    private boolean group;

    /**
     * 粉丝提醒
     */
    private boolean friend;

    public boolean isPush() {
        return push;
    }

    public void setPush(boolean push) {
        this.push = push;
    }

    public boolean isGroup() {
        return group;
    }

    public void setGroup(boolean group) {
        this.group = group;
    }

    public boolean isFriend() {
        return friend;
    }

    public void setFriend(boolean friend) {
        this.friend = friend;
    }
}
