/*
 * Event carrying the id and name of the group to switch to. Both are fixed by the constructor, and
 * there are no setters.
 */
package com.sg.drareto.model.group;

/**
 * Switches the home page to a group.
 */
public class GroupActionEvent {
    private int groupId;

    private String groupName;

    public GroupActionEvent(int groupId, String groupName) {
        this.groupId = groupId;
        this.groupName = groupName;
    }

    public int getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }
}
