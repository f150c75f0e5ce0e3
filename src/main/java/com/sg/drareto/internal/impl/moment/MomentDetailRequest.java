/*
 * Loads one moment's detail with a GET on the moment path, sending the chosen momentId and parsing
 * the body into a MomentDetailWrapper. Only the HTTP method and the parameter name set it apart
 * from the add and delete requests that share this path.
 */
package com.sg.drareto.internal.impl.moment;

import com.alibaba.fastjson.JSON;
import com.sg.drareto.internal.AbstractBaseMemberRequest;
import com.sg.drareto.internal.AbstractRequestCallBack;
import com.sg.drareto.internal.BaseRequest;
import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.model.member.MemberInfo;
import com.sg.drareto.model.moment.MomentDetailWrapper;

public class MomentDetailRequest extends AbstractBaseMemberRequest {

    private int momentId;

    public MomentDetailRequest(AbstractRequestCallBack callBack, MemberInfo memberInfo) {
        super(callBack, memberInfo);
    }

    @Override
    public String getApiMethodName() {
        return "/api/v1/moment";
    }

    @Override
    protected void initTxtParams() {
        // momentId defaults to 0 when setMomentId is skipped, and that 0 is still sent.
        txtParams.put("momentId", momentId);
    }

    @Override
    public BaseRequest.HttpMethod getRequestMethod() {
        return BaseRequest.HttpMethod.GET;
    }

    @Override
    public EntityWrapper analysisResponseData(String body) {
        return JSON.parseObject(body, MomentDetailWrapper.class);
    }

    public void setMomentId(int momentId) {
        this.momentId = momentId;
    }
}
