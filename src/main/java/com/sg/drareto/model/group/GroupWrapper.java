package com.sg.drareto.model.group;

import com.sg.drareto.model.EntityWrapper;

import java.util.List;

/**
 * Carries an unpaged list of GroupInfo (mine, someone's, search results).
 */
public class GroupWrapper extends EntityWrapper {
    private List<GroupInfo> data;

    public List<GroupInfo> getData() {
        return data;
    }

    public void setData(List<GroupInfo> data) {
        this.data = data;
    }
}
