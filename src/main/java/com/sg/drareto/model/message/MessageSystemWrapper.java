/*
 * Extends EntityWrapper with a ListDataInfo of MessageSystemInfo in data, read and replaced
 * through getData and setData without checks.
 */
package com.sg.drareto.model.message;

import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.model.ListDataInfo;

public class MessageSystemWrapper extends EntityWrapper{

    private ListDataInfo<MessageSystemInfo> data;

    public ListDataInfo<MessageSystemInfo> getData() {
        return data;
    }

    public void setData(ListDataInfo<MessageSystemInfo> data) {
        this.data = data;
    }
}
