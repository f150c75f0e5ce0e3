/*
 * Creates an account from a mobile number, password, token and captcha, and parses the reply into
 * MemberInfoWrapper, the type the login requests also return. It is built with only a callback and
 * no MemberInfo, through AbstractBaseRequest.
 */
package com.sg.drareto.internal.impl.member;

import com.alibaba.fastjson.JSON;
import com.sg.drareto.internal.AbstractBaseRequest;
import com.sg.drareto.internal.AbstractRequestCallBack;
import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.model.member.MemberInfoWrapper;

public class RegisterRequest extends AbstractBaseRequest {

    private String mobile;
    private String password;
    private String token;
    private String captcha;

    public RegisterRequest(AbstractRequestCallBack callBack) {
        super(callBack);
    }

    @Override
    public String getApiMethodName() {
        return "/api/v1/account/register";
    }

    @Override
    protected void initTxtParams() {
        // Each value is read when this runs, so all four setters must be called first; unset
        // fields go in as null.
        txtParams.put("mobile", mobile);
        txtParams.put("password", password);
        txtParams.put("token", token);
        txtParams.put("captcha", captcha);
    }

    @Override
    public EntityWrapper analysisResponseData(String responseBody) {
        return JSON.parseObject(responseBody, MemberInfoWrapper.class);
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }
}
