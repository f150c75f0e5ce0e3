/*
 * Sends a mobile number and password to the account login path and parses the reply into
 * MemberInfoWrapper. It extends AbstractBaseRequest, so it is built with only the callback and no
 * MemberInfo.
 */
package com.sg.drareto.internal.impl.member;

import com.alibaba.fastjson.JSON;
import com.sg.drareto.internal.AbstractBaseRequest;
import com.sg.drareto.internal.AbstractRequestCallBack;
import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.model.member.MemberInfoWrapper;

public class LoginRequest extends AbstractBaseRequest {

    private String mobile;
    private String password;

    public LoginRequest(AbstractRequestCallBack callBack) {
        super(callBack);
    }

    @Override
    public String getApiMethodName() {
        return "/api/v1/account/login";
    }

    @Override
    protected void initTxtParams() {
        // Both values are copied as they stand when this runs, so setMobile and setPassword must
        // be called first; an unset field puts null.
        txtParams.put("mobile", mobile);
        txtParams.put("password", password);
    }

    @Override
    public EntityWrapper analysisResponseData(String responseBody) {
        // MemberInfoWrapper is returned as an EntityWrapper, which compiles only because it is
        // assignable to that type.
        return JSON.parseObject(responseBody, MemberInfoWrapper.class);
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
