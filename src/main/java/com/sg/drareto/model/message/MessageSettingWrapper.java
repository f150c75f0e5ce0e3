/*
 * Extends EntityWrapper with one MessageSettingInfo in data, stored as given and returned by
 * getData.
 */
package com.sg.drareto.model.message;

import com.sg.drareto.model.EntityWrapper;

public class MessageSettingWrapper extends EntityWrapper {
    private MessageSettingInfo data;

    public MessageSettingInfo getData() {
        return data;
    }

    public void setData(MessageSettingInfo data) {
        this.data = data;
    }
}
