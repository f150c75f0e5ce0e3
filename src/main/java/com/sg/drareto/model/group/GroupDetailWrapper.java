/*
 * Extends EntityWrapper with a single GroupDetailInfo in data, read and replaced through its
 * getter and setter.
 */
package com.sg.drareto.model.group;

import com.sg.drareto.model.EntityWrapper;

public class GroupDetailWrapper extends EntityWrapper {
    private GroupDetailInfo data;

    public GroupDetailInfo getData() {
        return data;
    }

    public void setData(GroupDetailInfo data) {
        this.data = data;
    }
}
