/*
 * Changes the given member's mobile number. Two captcha and token pairs plus the new number go to
 * the profile mobile path, and the reply is parsed into UpdateMobileWrapper. Fields numbered 1 and
 * 2 map onto keys ending in 0 and onto keys with no suffix.
 */
package com.sg.drareto.internal.impl.member;

import com.alibaba.fastjson.JSON;
import com.sg.drareto.internal.AbstractBaseMemberRequest;
import com.sg.drareto.internal.AbstractRequestCallBack;
import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.model.member.MemberInfo;
import com.sg.drareto.model.member.UpdateMobileWrapper;

public class UpdateMobileRequest extends AbstractBaseMemberRequest {

    private String captcha1;
    private String captcha2;
    private String token1;
    private String token2;
    private String mobile;

    public UpdateMobileRequest(AbstractRequestCallBack callBack, MemberInfo memberInfo) {
        super(callBack, memberInfo);
    }

    @Override
    public String getApiMethodName() {
        return "/api/v1/user/profile/mobile";
    }

    @Override
    protected void initTxtParams() {
        // The first pair goes out under captcha0 and token0, the second under plain captcha and
        // token. For example, a value given to setCaptcha1 lands under captcha0, so swapping the
        // setters swaps which key each value reaches.
        txtParams.put("captcha0", captcha1);
        txtParams.put("captcha", captcha2);
        txtParams.put("token0", token1);
        txtParams.put("token", token2);
        // All five keys are always put, with null for any setter that was not called.
        txtParams.put("mobile", mobile);
    }

    @Override
    public EntityWrapper analysisResponseData(String responseBody) {
        return JSON.parseObject(responseBody, UpdateMobileWrapper.class);
    }

    public void setCaptcha1(String captcha1) {
        this.captcha1 = captcha1;
    }

    public void setCaptcha2(String captcha2) {
        this.captcha2 = captcha2;
    }

    public void setToken1(String token1) {
        this.token1 = token1;
    }

    public void setToken2(String token2) {
        this.token2 = token2;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
