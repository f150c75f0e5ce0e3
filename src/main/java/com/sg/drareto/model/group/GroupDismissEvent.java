/*
 * Event carrying only the id of a dismissed group, set once by the constructor.
 */
package com.sg.drareto.model.group;

/**
 * 群组解散事件
 */
public class GroupDismissEvent {
    private int groupId;

    public GroupDismissEvent(int groupId) {
        this.groupId = groupId;
    }

    public int getGroupId() {
        return groupId;
    }
}
