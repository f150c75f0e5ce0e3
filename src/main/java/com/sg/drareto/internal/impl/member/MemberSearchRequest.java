/*
 * Searches users by keyword with a GET to the search path for the given member, sending keyword
 * and limit. The results are parsed into FriendShipSearchWrapper, a type from the friendship model
 * package rather than the member one.
 */
package com.sg.drareto.internal.impl.member;

import com.alibaba.fastjson.JSON;
import com.sg.drareto.internal.AbstractBaseMemberRequest;
import com.sg.drareto.internal.AbstractRequestCallBack;
import com.sg.drareto.internal.BaseRequest;
import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.model.friendship.FriendShipSearchWrapper;
import com.sg.drareto.model.member.MemberInfo;

public class MemberSearchRequest extends AbstractBaseMemberRequest {

    private String keyword;
    /**
     * An int defaulting to 0, so a request made without setLimit sends limit 0; no range check is
     * done here.
     */
    private int limit;

    public MemberSearchRequest(AbstractRequestCallBack callBack, MemberInfo memberInfo) {
        super(callBack, memberInfo);
    }

    @Override
    public String getApiMethodName() {
        return "/api/v1/user/search";
    }

    @Override
    protected void initTxtParams() {
        // Both fields are read when this runs, so the setters must be called before it; an unset
        // keyword goes in as null.
        txtParams.put("keyword", keyword);
        txtParams.put("limit", limit);
    }

    @Override
    public BaseRequest.HttpMethod getRequestMethod() {
        return BaseRequest.HttpMethod.GET;
    }

    @Override
    public EntityWrapper analysisResponseData(String responseBody) {
        return JSON.parseObject(responseBody, FriendShipSearchWrapper.class);
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }
}
