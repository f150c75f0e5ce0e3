/*
 * Plain holder of a region's numeric code and display name; RegionWrapper carries lists of these.
 */
package com.sg.drareto.model.utils;

/**
 * 省/市/区
 */
public class RegionInfo {
    private int code;

    private String name;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
