/*
 * Binds a mobile number to the given member by sending mobile, password, token and captcha to the
 * user bind path, and parses the reply into UpdateMobileWrapper, the same type UpdateMobileRequest
 * uses. Its four fields and keys match RegisterRequest, but this one carries a MemberInfo and
 * targets a user path instead of an account path.
 */
package com.sg.drareto.internal.impl.member;

import com.alibaba.fastjson.JSON;
import com.sg.drareto.internal.AbstractBaseMemberRequest;
import com.sg.drareto.internal.AbstractRequestCallBack;
import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.model.member.MemberInfo;
import com.sg.drareto.model.member.UpdateMobileWrapper;

public class MobileBindRequest extends AbstractBaseMemberRequest {

    private String mobile;
    private String password;
    private String token;
    private String captcha;

    public MobileBindRequest(AbstractRequestCallBack callBack, MemberInfo memberInfo) {
        super(callBack, memberInfo);
    }

    @Override
    public String getApiMethodName() {
        return "/api/v1/user/bind/mobile";
    }

    @Override
    protected void initTxtParams() {
        // Keys equal the field names; none are checked for null, so any setter left uncalled sends
        // null.
        txtParams.put("mobile", mobile);
        txtParams.put("password", password);
        txtParams.put("token", token);
        txtParams.put("captcha", captcha);
    }

    @Override
    public EntityWrapper analysisResponseData(String responseBody) {
        return JSON.parseObject(responseBody, UpdateMobileWrapper.class);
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
