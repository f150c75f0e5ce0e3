/*
 * Holds a group's detail view: identity, region names, creation time, member count, the caller's
 * membership state, the owner, a first batch of members and counts of the three post kinds. Unlike
 * GroupInfo it carries region names but no province or city ids.
 */
package com.sg.drareto.model.group;

import java.util.List;

/**
 * 群组详情 as seen by the caller.
 */
public class GroupDetailInfo {
    private int groupId;

    private String groupName;

    private String avatar;

    /**
     * 成员数
     */
    private int memberCount;

    /**
     * Display names only; no ids for them are kept in this class.
     */
    private String province;

    private String city;

    /**
     * 创建时间 yyyy-MM-dd HH:mm:ss
     */
    private String createTime;

    private String description;

    /**
     * 2 member (the owner too), 1 applied, 0 none
     */
    private int joined;

    /**
     * 群主
     */
    private GroupPersonInfo master;

    /**
     * the first members
     */
    private List<GroupPersonInfo> members;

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

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * Total number of members. getMembers may hold fewer, since it lists only the first ones.
     */
    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Compare against 2, 1 and 0 rather than treating this as a boolean. An owner also reads 2, so
     * this value alone does not tell the owner apart from an ordinary member.
     */
    public int getJoined() {
        return joined;
    }

    public void setJoined(int joined) {
        this.joined = joined;
    }

    public GroupPersonInfo getMaster() {
        return master;
    }

    public void setMaster(GroupPersonInfo master) {
        this.master = master;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<GroupPersonInfo> getMembers() {
        return members;
    }

    public void setMembers(List<GroupPersonInfo> members) {
        this.members = members;
    }

    /**
     * The three post counts are separate fields set from the reply. GroupRankInfo carries its own
     * welldoings count for a group in the ranking.
     */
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
}
