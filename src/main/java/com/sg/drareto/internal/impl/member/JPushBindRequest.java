/*
 * Binds a registration id to the given member by sending it to the push bind path, and reads the
 * reply as a plain EntityWrapper. The id must be set before initTxtParams runs, because that
 * method copies the field into txtParams when it is called.
 */
package com.sg.drareto.internal.impl.member;

import com.alibaba.fastjson.JSON;
import com.sg.drareto.internal.AbstractBaseMemberRequest;
import com.sg.drareto.internal.AbstractRequestCallBack;
import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.model.member.MemberInfo;

public class JPushBindRequest extends AbstractBaseMemberRequest {

    /**
     * Stays null until setRegistrationId is called, and a null value is still put into txtParams.
     */
    private String registrationId;

    public JPushBindRequest(AbstractRequestCallBack callBack, MemberInfo memberInfo) {
        super(callBack, memberInfo);
    }

    @Override
    public String getApiMethodName() {
        return "/api/v1/user/push/bind";
    }

    @Override
    protected void initTxtParams() {
        txtParams.put("registrationId", registrationId);
    }

    @Override
    public EntityWrapper analysisResponseData(String responseBody) {
        return JSON.parseObject(responseBody, EntityWrapper.class);
    }

    public void setRegistrationId(String registrationId) {
        this.registrationId = registrationId;
    }
}
