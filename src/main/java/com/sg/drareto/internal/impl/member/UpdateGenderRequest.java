/*
 * Changes the given member's gender by sending a single int to the profile gender path, and reads
 * the reply as a plain EntityWrapper.
 */
package com.sg.drareto.internal.impl.member;

import com.alibaba.fastjson.JSON;
import com.sg.drareto.internal.AbstractBaseMemberRequest;
import com.sg.drareto.internal.AbstractRequestCallBack;
import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.model.member.MemberInfo;

public class UpdateGenderRequest extends AbstractBaseMemberRequest {

    /**
     * An int here, unlike the String gender in the social requests. It stays 0, and 0 is sent,
     * when setGender is not called, and no range check is made.
     */
    private int gender;

    public UpdateGenderRequest(AbstractRequestCallBack callBack, MemberInfo memberInfo) {
        super(callBack, memberInfo);
    }

    @Override
    public String getApiMethodName() {
        return "/api/v1/user/profile/gender";
    }

    @Override
    protected void initTxtParams() {
        txtParams.put("gender", gender);
    }

    @Override
    public EntityWrapper analysisResponseData(String responseBody) {
        return JSON.parseObject(responseBody, EntityWrapper.class);
    }

    public void setGender(int gender) {
        this.gender = gender;
    }
}
