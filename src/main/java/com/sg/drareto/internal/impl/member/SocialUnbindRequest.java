/*
 * Removes the link between the given member and one third-party platform by sending only the
 * platform number to the unbind path. The reply is read as a plain EntityWrapper.
 */
package com.sg.drareto.internal.impl.member;

import com.alibaba.fastjson.JSON;
import com.sg.drareto.internal.AbstractBaseMemberRequest;
import com.sg.drareto.internal.AbstractRequestCallBack;
import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.model.member.MemberInfo;

public class SocialUnbindRequest extends AbstractBaseMemberRequest {

    /**
     * The same int platform as the bind and social login requests; it stays 0, and 0 is sent, if
     * setPlatform is never called.
     */
    private int platform;

    public SocialUnbindRequest(AbstractRequestCallBack callBack, MemberInfo memberInfo) {
        super(callBack, memberInfo);
    }

    @Override
    public String getApiMethodName() {
        return "/api/v1/user/social/unbind";
    }

    @Override
    protected void initTxtParams() {
        txtParams.put("platform", platform);
    }

    @Override
    public EntityWrapper analysisResponseData(String responseBody) {
        return JSON.parseObject(responseBody, EntityWrapper.class);
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }
}
