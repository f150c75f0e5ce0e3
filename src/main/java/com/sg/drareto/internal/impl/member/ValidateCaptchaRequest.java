/*
 * Sends a captcha and its token for the given member to the validate path and reads the reply as a
 * plain EntityWrapper, so the outcome is judged only from the common wrapper fields.
 */
package com.sg.drareto.internal.impl.member;

import com.alibaba.fastjson.JSON;
import com.sg.drareto.internal.AbstractBaseMemberRequest;
import com.sg.drareto.internal.AbstractRequestCallBack;
import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.model.member.MemberInfo;

public class ValidateCaptchaRequest extends AbstractBaseMemberRequest {

    private String captcha;
    private String token;

    public ValidateCaptchaRequest(AbstractRequestCallBack callBack, MemberInfo memberInfo) {
        super(callBack, memberInfo);
    }

    @Override
    public String getApiMethodName() {
        return "/api/v1/user/validate";
    }

    @Override
    protected void initTxtParams() {
        // Uses the same captcha and token keys as register, bind and reset; both are read when
        // this runs and go in as null if unset.
        txtParams.put("captcha", captcha);
        txtParams.put("token", token);
    }

    @Override
    public EntityWrapper analysisResponseData(String responseBody) {
        return JSON.parseObject(responseBody, EntityWrapper.class);
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
