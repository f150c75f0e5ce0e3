/*
 * Plain holder for one ranking entry: a member's id, avatar, nickname and action count, each read
 * and written through its own accessor pair with no checks.
 */
package com.sg.drareto.model.utils;

/**
 * A member in the home ranking.
 */
public class UserRankInfo {
    /**
     * A primitive int, so an id that is never set reads as 0.
     */
    private int userId;

    private String avatar;

    private String nickname;

    /**
     * 行动数
     */
    private int welldoings;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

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

    public int getWelldoings() {
        return welldoings;
    }

    public void setWelldoings(int welldoings) {
        this.welldoings = welldoings;
    }
}
