package com.sg.drareto.model.member;

/**
 * Data of the reset-password reply: the member's avatar.
 */
public class AvatarInfo {
    /**
     * 头像地址
     */
    private String avatar;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
