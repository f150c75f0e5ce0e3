package com.sg.drareto.model.utils;

import com.sg.drareto.model.EntityWrapper;

import java.util.List;

/**
 * Carries a list of regions (provinces, cities or districts).
 */
public class RegionWrapper extends EntityWrapper {
    private List<RegionInfo> data;

    public List<RegionInfo> getData() {
        return data;
    }

    public void setData(List<RegionInfo> data) {
        this.data = data;
    }
}
