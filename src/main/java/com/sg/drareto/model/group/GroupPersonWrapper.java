/*
 * Extends EntityWrapper with a List of GroupPersonInfo in data; the setter stores the given list
 * itself, without copying it.
 */
package com.sg.drareto.model.group;

import com.sg.drareto.model.EntityWrapper;

import java.util.List;

public class GroupPersonWrapper extends EntityWrapper{
    private List<GroupPersonInfo> data;

    public List<GroupPersonInfo> getData() {
        return data;
    }

    public void setData(List<GroupPersonInfo> data) {
        this.data = data;
    }
}
