package com.sg.drareto.model.group;

import com.sg.drareto.model.EntityWrapper;

import java.util.Map;

/**
 * Data {joined, available}: how many groups the caller is in, and may still join.
 */
public class GroupApplyNumWrapper extends EntityWrapper {
    private Map<String, Integer> data;

    public Map<String, Integer> getData() {
        return data;
    }

    public void setData(Map<String, Integer> data) {
        this.data = data;
    }
}
