/*
 * A MemberInfo with one extra int, groups, which is zero until set.
 */
package com.sg.drareto.model.member;

public class MemberHisInfo extends MemberInfo {
    private int groups;

    public int getGroups() {
        return groups;
    }

    public void setGroups(int groups) {
        this.groups = groups;
    }
}
