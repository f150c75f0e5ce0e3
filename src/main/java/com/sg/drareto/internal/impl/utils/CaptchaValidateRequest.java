/*
 * Sends a mobile number, a token and a captcha to the captcha validation endpoint. The JSON reply
 * is parsed into the same CaptchaSmsWrapper that CaptchaSmsRequest uses, so callers read both
 * replies through one type.
 */
package com.sg.drareto.internal.impl.utils;

import com.alibaba.fastjson.JSON;
import com.sg.drareto.internal.AbstractBaseRequest;
import com.sg.drareto.internal.AbstractRequestCallBack;
import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.model.utils.CaptchaSmsWrapper;

public class CaptchaValidateRequest extends AbstractBaseRequest {
    private String mobile;
    private String token;
    private String captcha;

    public CaptchaValidateRequest(AbstractRequestCallBack requestCallBack) {
        super(requestCallBack);
    }

    @Override
    public String getApiMethodName() {
        return "/api/v1/captcha/validate";
    }

    @Override
    protected void initTxtParams() {
        // All three values are put unconditionally, so a field whose setter was never called is
        // put as null.
        txtParams.put("mobile", mobile);
        txtParams.put("token", token);
        txtParams.put("captcha", captcha);
    }

    @Override
    public EntityWrapper analysisResponseData(String responseBody) {
        return JSON.parseObject(responseBody, CaptchaSmsWrapper.class);
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }
}
