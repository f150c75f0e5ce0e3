/*
 * Extends EntityWrapper with a plain List of SocialInfo in data, not the ListDataInfo used by the
 * notice and system wrappers.
 */
package com.sg.drareto.model.message;

import com.sg.drareto.model.EntityWrapper;

import java.util.List;

public class SocialWrapper extends EntityWrapper{

    private List<SocialInfo> data;

    public List<SocialInfo> getData() {
        return data;
    }

    public void setData(List<SocialInfo> data) {
        this.data = data;
    }
}
