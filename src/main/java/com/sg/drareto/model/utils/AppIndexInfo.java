/*
 * Holds two int totals, users and welldoings, and three ranking lists: userRank of UserRankInfo,
 * welldoingRank of ActionInfo and groupRank of GroupRankInfo. Each has a plain getter and setter,
 * and nothing is computed here.
 */
package com.sg.drareto.model.utils;

import com.sg.drareto.model.action.ActionInfo;

import java.util.List;

public class AppIndexInfo {
    /**
     * 注册用户总数
     */
    private int users;

    /**
     * 做好事总数
     */
    private int welldoings;

    /**
     * The three lists are null until set, and the totals are zero. Each setter keeps the list it
     * is given rather than a copy, so later changes to that list show up here.
     */
    private List<UserRankInfo> userRank;
    private List<ActionInfo> welldoingRank;
    private List<GroupRankInfo> groupRank;

    public int getUsers() {
        return users;
    }

    public void setUsers(int users) {
        this.users = users;
    }

    public int getWelldoings() {
        return welldoings;
    }

    public void setWelldoings(int welldoings) {
        this.welldoings = welldoings;
    }

    public List<UserRankInfo> getUserRank() {
        return userRank;
    }

    public void setUserRank(List<UserRankInfo> userRank) {
        this.userRank = userRank;
    }

    public List<ActionInfo> getWelldoingRank() {
        return welldoingRank;
    }

    public void setWelldoingRank(List<ActionInfo> welldoingRank) {
        this.welldoingRank = welldoingRank;
    }

    public List<GroupRankInfo> getGroupRank() {
        return groupRank;
    }

    public void setGroupRank(List<GroupRankInfo> groupRank) {
        this.groupRank = groupRank;
    }
}
