/*
 * Holds the display fields of a post's author: avatar URL and nickname. It is Serializable because
 * ActionInfo and MomentInfo, both Serializable, each hold one.
 */
package com.sg.drareto.model.action;

import java.io.Serializable;

/**
 * 作者 of a post.
 */
public class AuthorInfo implements Serializable {
    private String avatar;

    private String nickname;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
