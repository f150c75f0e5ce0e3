/*
 * Extends EntityWrapper with a ListDataInfo of MessageNoticeInfo in data; it has the same shape as
 * MessageSystemWrapper and differs only in item type.
 */
package com.sg.drareto.model.message;

import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.model.ListDataInfo;

public class MessageNoticeWrapper extends EntityWrapper{

    private ListDataInfo<MessageNoticeInfo> data;

    public ListDataInfo<MessageNoticeInfo> getData() {
        return data;
    }

    public void setData(ListDataInfo<MessageNoticeInfo> data) {
        this.data = data;
    }
}
