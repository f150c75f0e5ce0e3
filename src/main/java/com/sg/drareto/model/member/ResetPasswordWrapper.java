/*
 * Extends EntityWrapper with one AvatarInfo in data, exposed by a plain getter and setter.
 */
package com.sg.drareto.model.member;

import com.sg.drareto.model.EntityWrapper;

public class ResetPasswordWrapper extends EntityWrapper{

    private AvatarInfo data;

    public AvatarInfo getData() {
        return data;
    }

    public void setData(AvatarInfo data) {
        this.data = data;
    }
}
