package com.sg.drareto.model.utils;

import com.sg.drareto.model.EntityWrapper;

/**
 * Holds the raw page text that MeaningRequest receives (not JSON).
 */
public class MeaningWrapper extends EntityWrapper {
    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
