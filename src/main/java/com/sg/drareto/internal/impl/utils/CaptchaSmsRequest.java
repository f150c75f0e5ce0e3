/*
 * Asks the SMS captcha endpoint to send a code and parses the JSON reply into a CaptchaSmsWrapper.
 * It sends the mobile number, a fixed check flag and the needExist flag.
 */
package com.sg.drareto.internal.impl.utils;

import com.alibaba.fastjson.JSON;
import com.sg.drareto.internal.AbstractBaseRequest;
import com.sg.drareto.internal.AbstractRequestCallBack;
import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.model.utils.CaptchaSmsWrapper;

public class CaptchaSmsRequest extends AbstractBaseRequest {
    private String mobile;
    private boolean needExist;

    public CaptchaSmsRequest(AbstractRequestCallBack requestCallBack) {
        super(requestCallBack);
    }

    @Override
    public String getApiMethodName() {
        return "/api/v1/captcha/sms";
    }

    @Override
    protected void initTxtParams() {
        // Both fields are put without checks, so unset fields go in as their defaults, a null
        // mobile and false needExist.
        txtParams.put("mobile", mobile);
        // check is always true for this request, and no setter can change it.
        txtParams.put("check", true);
        txtParams.put("needExist", needExist);
    }

    @Override
    public EntityWrapper analysisResponseData(String responseBody) {
        return JSON.parseObject(responseBody, CaptchaSmsWrapper.class);
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setNeedExist(boolean needExist) {
        this.needExist = needExist;
    }
}
