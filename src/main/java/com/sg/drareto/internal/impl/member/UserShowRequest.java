/*
 * Fetches one user's details by numeric id with a GET to the show path on behalf of the given
 * member. The details are parsed into MemberHisInfoWrapper rather than MemberInfoWrapper.
 */
package com.sg.drareto.internal.impl.member;

import com.alibaba.fastjson.JSON;
import com.sg.drareto.internal.AbstractBaseMemberRequest;
import com.sg.drareto.internal.AbstractRequestCallBack;
import com.sg.drareto.internal.BaseRequest;
import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.model.member.MemberHisInfoWrapper;
import com.sg.drareto.model.member.MemberInfo;

public class UserShowRequest extends AbstractBaseMemberRequest {

    /**
     * An int defaulting to 0, so calling without setUserId sends userId 0; no check for a positive
     * id is made.
     */
    private int userId;

    public UserShowRequest(AbstractRequestCallBack callBack, MemberInfo memberInfo) {
        super(callBack, memberInfo);
    }

    @Override
    public String getApiMethodName() {
        return "/api/v1/user/show";
    }

    @Override
    protected void initTxtParams() {
        // The id is read when this runs, so setUserId must be called before it.
        txtParams.put("userId", userId);
    }

    @Override
    public BaseRequest.HttpMethod getRequestMethod() {
        return BaseRequest.HttpMethod.GET;
    }

    @Override
    public EntityWrapper analysisResponseData(String responseBody) {
        return JSON.parseObject(responseBody, MemberHisInfoWrapper.class);
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
