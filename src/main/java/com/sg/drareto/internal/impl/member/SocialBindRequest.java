/*
 * Links a third-party account to the given member by sending platform, uid, gender, avatar and
 * screen name to the social bind path, and reads the reply as a plain EntityWrapper. It carries
 * the same profile fields as LoginSocialRequest but no accessToken, and it takes a MemberInfo.
 */
package com.sg.drareto.internal.impl.member;

import com.alibaba.fastjson.JSON;
import com.sg.drareto.internal.AbstractBaseMemberRequest;
import com.sg.drareto.internal.AbstractRequestCallBack;
import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.model.member.MemberInfo;

public class SocialBindRequest extends AbstractBaseMemberRequest {

    /**
     * Defaults to 0 when setPlatform is not called, and 0 is then sent.
     */
    private int platform;
    private String uid;
    /**
     * gender is a String here, while UpdateGenderRequest sends gender as an int.
     */
    private String gender;
    private String avatar;
    private String screenName;

    public SocialBindRequest(AbstractRequestCallBack callBack, MemberInfo memberInfo) {
        super(callBack, memberInfo);
    }

    @Override
    public String getApiMethodName() {
        return "/api/v1/user/social/bind";
    }

    @Override
    protected void initTxtParams() {
        // All five keys are always put, with null for any string that was never set.
        txtParams.put("platform", platform);
        txtParams.put("uid", uid);
        txtParams.put("gender", gender);
        txtParams.put("avatar", avatar);
        txtParams.put("screenName", screenName);
    }

    @Override
    public EntityWrapper analysisResponseData(String responseBody) {
        return JSON.parseObject(responseBody, EntityWrapper.class);
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public void setUid(String uid) {
        this.uid = uid;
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
