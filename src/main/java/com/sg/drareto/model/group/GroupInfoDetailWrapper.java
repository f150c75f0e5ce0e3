package com.sg.drareto.model.group;

import com.sg.drareto.model.EntityWrapper;

/**
 * Carries one GroupInfo: the new group on create, the editable profile on show.
 */
public class GroupInfoDetailWrapper extends EntityWrapper {
    private GroupInfo data;

    public GroupInfo getData() {
        return data;
    }

    public void setData(GroupInfo data) {
        this.data = data;
    }
}
