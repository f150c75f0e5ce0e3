package com.sg.drareto.model.group;

/**
 * 群组变更事件 (created, edited, a member removed).
 */
public class GroupUpdateEvent {
    private int groupId;

    public GroupUpdateEvent(int groupId) {
        this.groupId = groupId;
    }

    public int getGroupId() {
        return groupId;
    }
}
