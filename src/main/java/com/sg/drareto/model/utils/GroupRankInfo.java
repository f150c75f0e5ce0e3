/*
 * Holds one group's entry in the home ranking: id, avatar URL, name and its action count. The
 * class has no comparison of its own, so the order of entries comes from wherever the list is
 * built.
 */
package com.sg.drareto.model.utils;

/**
 * A group in the home ranking.
 */
public class GroupRankInfo {
    private int groupId;

    private String avatar;

    private String groupName;

    /**
     * 行动数
     */
    private int welldoings;

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getWelldoings() {
        return welldoings;
    }

    public void setWelldoings(int welldoings) {
        this.welldoings = welldoings;
    }
}
