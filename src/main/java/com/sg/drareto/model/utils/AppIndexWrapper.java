/*
 * Extends EntityWrapper with one AppIndexInfo in data, returned as stored by getData.
 */
package com.sg.drareto.model.utils;

import com.sg.drareto.model.EntityWrapper;

public class AppIndexWrapper extends EntityWrapper{
    private AppIndexInfo data;

    public AppIndexInfo getData() {
        return data;
    }

    public void setData(AppIndexInfo data) {
        this.data = data;
    }
}
