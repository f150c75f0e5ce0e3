/*
 * Holds one group as lists and the create and profile replies deliver it; GroupWrapper and
 * GroupInfoDetailWrapper carry it. Fields a given reply lacks keep their defaults: null strings, 0
 * numbers and false for master.
 */
package com.sg.drareto.model.group;

/**
 * 群组. The profile reply (for editing) also carries provinceId, cityId and description.
 * A GroupInfo made from a name alone is a list entry with no group behind it (id 0).
 */
public class GroupInfo {
    private int groupId;

    private String groupName;

    private String avatar;

    /**
     * 成员数
     */
    private int memberCount;

    private String province;

    private String city;

    /**
     * These ids match the GroupCreateRequest and GroupUpdateRequest parameters of the same names,
     * so an edit screen can refill them. province and city are the matching display names.
     */
    private int provinceId;

    private int cityId;

    private String description;

    /**
     * the caller owns this group
     */
    private boolean master;

    /**
     * Declared explicitly because the String constructor below would otherwise remove the default
     * one, which any no-argument construction depends on.
     */
    public GroupInfo() {
    }

    /**
     * Sets only the name, so groupId stays 0 and every other field keeps its default.
     */
    public GroupInfo(String groupName) {
        this.groupName = groupName;
    }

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

    public int getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(int provinceId) {
        this.provinceId = provinceId;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isMaster() {
        return master;
    }

    public void setMaster(boolean master) {
        this.master = master;
    }
}
