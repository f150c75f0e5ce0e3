/*
 * Asks the user SMS endpoint to send a code for the member given at construction. It parses the
 * JSON reply into the CaptchaSmsWrapper type that the captcha requests also use.
 */
package com.sg.drareto.internal.impl.utils;

import com.alibaba.fastjson.JSON;
import com.sg.drareto.internal.AbstractBaseMemberRequest;
import com.sg.drareto.internal.AbstractRequestCallBack;
import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.model.member.MemberInfo;
import com.sg.drareto.model.utils.CaptchaSmsWrapper;

/**
 * 发送短信验证码
 */

public class UserSmsRequest extends AbstractBaseMemberRequest {

    public UserSmsRequest(AbstractRequestCallBack requestCallBack, MemberInfo memberInfo) {
        super(requestCallBack, memberInfo);
    }

    @Override
    public String getApiMethodName() {
        return "/api/v1/user/sms";
    }

    /**
     * Unlike CaptchaSmsRequest, no mobile number is put here. The only input this class takes is
     * the MemberInfo handed to its superclass.
     */
    @Override
    protected void initTxtParams() {

    }

    @Override
    public EntityWrapper analysisResponseData(String responseBody) {
        return JSON.parseObject(responseBody, CaptchaSmsWrapper.class);
    }
}
