/*
 * Deletes one moment by id. The caller sets id, initTxtParams adds it to txtParams,
 * getRequestMethod selects DELETE on the shared moment path, and the reply is parsed as a plain
 * EntityWrapper.
 */
package com.sg.drareto.internal.impl.moment;

import com.alibaba.fastjson.JSON;
import com.sg.drareto.internal.AbstractBaseMemberRequest;
import com.sg.drareto.internal.AbstractRequestCallBack;
import com.sg.drareto.internal.BaseRequest;
import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.model.member.MemberInfo;

public class MomentDeleteRequest extends AbstractBaseMemberRequest {

    private int id;

    public MomentDeleteRequest(AbstractRequestCallBack callBack, MemberInfo memberInfo) {
        super(callBack, memberInfo);
    }

    @Override
    public String getApiMethodName() {
        return "/api/v1/moment";
    }

    @Override
    protected void initTxtParams() {
        // The key here is id, while MomentDetailRequest sends momentId to the same path. Without a
        // call to setId, the id sent is 0.
        txtParams.put("id", id);
    }

    @Override
    public BaseRequest.HttpMethod getRequestMethod() {
        return BaseRequest.HttpMethod.DELETE;
    }

    @Override
    public EntityWrapper analysisResponseData(String body) {
        return JSON.parseObject(body, EntityWrapper.class);
    }

    public void setId(int id) {
        this.id = id;
    }
}
