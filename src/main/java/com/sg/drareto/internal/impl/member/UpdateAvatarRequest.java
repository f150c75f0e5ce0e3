/*
 * Changes the given member's avatar by sending one avatar string to the profile avatar path. The
 * reply is read as a plain EntityWrapper, so no updated profile is parsed from it.
 */
package com.sg.drareto.internal.impl.member;

import com.alibaba.fastjson.JSON;
import com.sg.drareto.internal.AbstractBaseMemberRequest;
import com.sg.drareto.internal.AbstractRequestCallBack;
import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.model.member.MemberInfo;

public class UpdateAvatarRequest extends AbstractBaseMemberRequest {

    private String avatar;

    public UpdateAvatarRequest(AbstractRequestCallBack callBack, MemberInfo memberInfo) {
        super(callBack, memberInfo);
    }

    @Override
    public String getApiMethodName() {
        return "/api/v1/user/profile/avatar";
    }

    @Override
    protected void initTxtParams() {
        // Sent exactly as set, with no check; null is put if setAvatar was not called.
        txtParams.put("avatar", avatar);
    }

    @Override
    public EntityWrapper analysisResponseData(String responseBody) {
        return JSON.parseObject(responseBody, EntityWrapper.class);
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
