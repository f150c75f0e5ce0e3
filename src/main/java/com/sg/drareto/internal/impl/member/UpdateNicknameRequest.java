/*
 * Changes the given member's nickname by sending it to the profile nickname path, and reads the
 * reply as a plain EntityWrapper.
 */
package com.sg.drareto.internal.impl.member;

import com.alibaba.fastjson.JSON;
import com.sg.drareto.internal.AbstractBaseMemberRequest;
import com.sg.drareto.internal.AbstractRequestCallBack;
import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.model.member.MemberInfo;

public class UpdateNicknameRequest extends AbstractBaseMemberRequest {

    private String nickname;

    public UpdateNicknameRequest(AbstractRequestCallBack callBack, MemberInfo memberInfo) {
        super(callBack, memberInfo);
    }

    @Override
    public String getApiMethodName() {
        return "/api/v1/user/profile/nickname";
    }

    @Override
    protected void initTxtParams() {
        // The nickname is sent as set, with no trimming, length or null check here, so an unset
        // field puts null.
        txtParams.put("nickname", nickname);
    }

    @Override
    public EntityWrapper analysisResponseData(String responseBody) {
        return JSON.parseObject(responseBody, EntityWrapper.class);
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
