/*
 * Requests the index endpoint for a member with GET and parses the JSON reply into an
 * AppIndexWrapper. The member info goes to the AbstractBaseMemberRequest constructor, and the only
 * other input is an optional group id set through setGroupId.
 */
package com.sg.drareto.internal.impl.utils;

import com.alibaba.fastjson.JSON;
import com.sg.drareto.internal.AbstractBaseMemberRequest;
import com.sg.drareto.internal.AbstractRequestCallBack;
import com.sg.drareto.internal.BaseRequest;
import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.model.member.MemberInfo;
import com.sg.drareto.model.utils.AppIndexWrapper;

public class AppIndexRequest extends AbstractBaseMemberRequest {
    /**
     * Defaults to 0, which leaves the groupId parameter out.
     */
    private int groupId;

    public AppIndexRequest(AbstractRequestCallBack requestCallBack, MemberInfo memberInfo) {
        super(requestCallBack, memberInfo);
    }

    @Override
    public String getApiMethodName() {
        return "/api/v1/index";
    }

    @Override
    protected void initTxtParams() {
        // Only positive ids are sent: with 0 or -3 nothing is added, and with 7 the request
        // carries groupId=7.
        if (groupId > 0) {
            txtParams.put("groupId", groupId);
        }
    }

    @Override
    public BaseRequest.HttpMethod getRequestMethod() {
        return BaseRequest.HttpMethod.GET;
    }

    @Override
    public EntityWrapper analysisResponseData(String responseBody) {
        return JSON.parseObject(responseBody, AppIndexWrapper.class);
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }
}
