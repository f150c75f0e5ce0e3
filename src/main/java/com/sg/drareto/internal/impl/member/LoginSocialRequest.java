/*
 * Logs in through a third-party account. Six fields filled by the setters are copied into
 * txtParams and sent to the social login path, and the reply is parsed into MemberInfoWrapper, the
 * same type the password login returns. Only the callback is needed, and no MemberInfo is passed
 * to the base class.
 */
package com.sg.drareto.internal.impl.member;

import com.alibaba.fastjson.JSON;
import com.sg.drareto.internal.AbstractBaseRequest;
import com.sg.drareto.internal.AbstractRequestCallBack;
import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.model.member.MemberInfoWrapper;

public class LoginSocialRequest extends AbstractBaseRequest {

    /**
     * A primitive int, so it defaults to 0, and 0 is sent when setPlatform is never called.
     */
    private int platform;
    private String uid;
    private String accessToken;
    private String gender;
    private String avatar;
    private String screenName;

    public LoginSocialRequest(AbstractRequestCallBack callBack) {
        super(callBack);
    }

    @Override
    public String getApiMethodName() {
        return "/api/v1/account/login/social";
    }

    @Override
    protected void initTxtParams() {
        // Each key matches its field name, and any String field that was never set goes in as
        // null.
        txtParams.put("platform", platform);
        txtParams.put("uid", uid);
        txtParams.put("gender", gender);
        txtParams.put("avatar", avatar);
        txtParams.put("screenName", screenName);
        txtParams.put("accessToken", accessToken);
    }

    @Override
    public EntityWrapper analysisResponseData(String responseBody) {
        return JSON.parseObject(responseBody, MemberInfoWrapper.class);
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }
}
