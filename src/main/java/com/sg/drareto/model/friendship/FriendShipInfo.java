/*
 * Holds one listed member's id, nickname and avatar URL, plus whether the caller follows them.
 * Unlike MemberInfo it is not Serializable.
 */
package com.sg.drareto.model.friendship;

/**
 * A row of a fans/follow list or member search.
 */
public class FriendShipInfo {
    private int userId;

    private String nickname;

    private String avatar;

    /**
     * the caller follows this member
     */
    private boolean followed;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public boolean isFollowed() {
        return followed;
    }

    /**
     * Changes only this object, so a row shows a follow or unfollow only once this is set.
     */
    public void setFollowed(boolean followed) {
        this.followed = followed;
    }
}
