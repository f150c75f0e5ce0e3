/*
 * Resets the password for a mobile number by sending mobile, the new password, captcha and token
 * to the reset path, and parses the reply into ResetPasswordWrapper. Like login and register it
 * extends AbstractBaseRequest and takes only a callback, with no MemberInfo.
 */
package com.sg.drareto.internal.impl.member;

import com.alibaba.fastjson.JSON;
import com.sg.drareto.internal.AbstractBaseRequest;
import com.sg.drareto.internal.AbstractRequestCallBack;
import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.model.member.ResetPasswordWrapper;

public class ResetPasswordRequest extends AbstractBaseRequest {

    private String mobile;
    private String password;
    private String captcha;
    private String token;

    public ResetPasswordRequest(
            AbstractRequestCallBack callBack) {
        super(callBack);
    }

    @Override
    public String getApiMethodName() {
        return "/api/v1/account/reset/password";
    }

    @Override
    protected void initTxtParams() {
        // Uses the same four keys as RegisterRequest in a different order. Each value is read when
        // this runs, so set all of them first, or the missing ones go in as null.
        txtParams.put("mobile", mobile);
        txtParams.put("password", password);
        txtParams.put("captcha", captcha);
        txtParams.put("token", token);
    }

    @Override
    public EntityWrapper analysisResponseData(String responseBody) {
        return JSON.parseObject(responseBody, ResetPasswordWrapper.class);
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
