/*
 * Logs the given member out with a GET to the logout path, optionally sending a registration id,
 * and reads the reply as a plain EntityWrapper. It chooses GET by overriding getRequestMethod.
 */
package com.sg.drareto.internal.impl.member;

import com.alibaba.fastjson.JSON;
import com.sg.drareto.internal.AbstractBaseMemberRequest;
import com.sg.drareto.internal.AbstractRequestCallBack;
import com.sg.drareto.internal.BaseRequest;
import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.model.member.MemberInfo;

public class LogoutRequest extends AbstractBaseMemberRequest {

    private String registrationId;

    public LogoutRequest(AbstractRequestCallBack callBack, MemberInfo memberInfo) {
        super(callBack, memberInfo);
    }

    @Override
    public String getApiMethodName() {
        return "/api/v1/account/logout";
    }

    @Override
    protected void initTxtParams() {
        // The null check leaves the key out entirely, so a logout without a registration id sends
        // no registrationId key rather than one holding null.
        if (null != registrationId) {
            txtParams.put("registrationId", registrationId);
        }
    }

    @Override
    public BaseRequest.HttpMethod getRequestMethod() {
        return BaseRequest.HttpMethod.GET;
    }

    @Override
    public EntityWrapper analysisResponseData(String responseBody) {
        return JSON.parseObject(responseBody, EntityWrapper.class);
    }

    public void setRegistrationId(String registrationId) {
        this.registrationId = registrationId;
    }
}
