/*
 * Holds one member of a group for display: id, avatar URL, name, gender code and owner flag.
 * GroupDetailInfo holds one of these as master and a list of them as members.
 */
package com.sg.drareto.model.group;

/**
 * 群成员
 */
public class GroupPersonInfo {
    private int userId;

    private String avatar;

    private String name;

    /**
     * 1 male, 2 female
     */
    private int gender;

    /**
     * this member owns the group
     */
    private boolean master;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the raw code. Any value other than 1 or 2, including 0 when the reply omits it,
     * matches neither gender.
     */
    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public boolean isMaster() {
        return master;
    }

    public void setMaster(boolean master) {
        this.master = master;
    }
}
