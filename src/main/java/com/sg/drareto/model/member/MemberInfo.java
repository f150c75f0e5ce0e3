/*
 * Holds a member as login, register and profile replies deliver it, inside MemberInfoWrapper's
 * data field. The same class serves the signed-in member's own record, which holds the token, and
 * other members as the caller sees them, where followed applies. No serialVersionUID is declared,
 * so Java derives one from the class shape. Adding, removing or retyping a field therefore makes
 * an earlier saved copy unreadable.
 */
package com.sg.drareto.model.member;

import java.io.Serializable;

/**
 * 会员信息, as the server sends it (login, register, profile). Kept in preferences by Java
 * serialization under "member_info"; the token goes back to the server in the header.
 */
public class MemberInfo implements Serializable {
    /**
     * 会员ID
     */
    private int userId;

    /**
     * 接入凭证
     */
    private String token;

    /**
     * 手机号码
     */
    private String mobile;

    /**
     * 昵称
     */
    private String nickname;

    /**
     * 头像地址
     */
    private String avatar;

    /**
     * 性别: 1 男, 2 女
     */
    private int gender;

    /**
     * 关注数
     */
    private int follows;

    /**
     * 粉丝数
     */
    private int fans;

    /**
     * 行动数
     */
    private int welldoings;

    /**
     * 感悟数
     */
    private int feelings;

    /**
     * 瞬间数
     */
    private int moments;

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

    public String getToken() {
        return token;
    }

    /**
     * Changes only this object. The copy saved under member_info keeps the old token until it is
     * saved again.
     */
    public void setToken(String token) {
        this.token = token;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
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

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    /**
     * These counts are stored as the server sent them. They change only when a caller sets them.
     */
    public int getFollows() {
        return follows;
    }

    public void setFollows(int follows) {
        this.follows = follows;
    }

    public int getFans() {
        return fans;
    }

    public void setFans(int fans) {
        this.fans = fans;
    }

    public int getWelldoings() {
        return welldoings;
    }

    public void setWelldoings(int welldoings) {
        this.welldoings = welldoings;
    }

    public int getFeelings() {
        return feelings;
    }

    public void setFeelings(int feelings) {
        this.feelings = feelings;
    }

    public int getMoments() {
        return moments;
    }

    public void setMoments(int moments) {
        this.moments = moments;
    }

    /**
     * Describes the caller's relation to this member, not a property of the member itself.
     */
    public boolean isFollowed() {
        return followed;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }
}
