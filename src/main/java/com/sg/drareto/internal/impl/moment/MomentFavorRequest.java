/*
 * Sends a favor action on a target to the moment favor path, with targetId and action supplied by
 * the caller. The HTTP method is left to the superclass. The body is parsed into a
 * MemberInfoWrapper and returned under the EntityWrapper type.
 */
package com.sg.drareto.internal.impl.moment;

import com.alibaba.fastjson.JSON;
import com.sg.drareto.internal.AbstractBaseMemberRequest;
import com.sg.drareto.internal.AbstractRequestCallBack;
import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.model.member.MemberInfo;
import com.sg.drareto.model.member.MemberInfoWrapper;

public class MomentFavorRequest extends AbstractBaseMemberRequest {

    private int targetId;
    private int action;

    public MomentFavorRequest(AbstractRequestCallBack callBack, MemberInfo memberInfo) {
        super(callBack, memberInfo);
    }

    @Override
    public String getApiMethodName() {
        return "/api/v1/moment/favor";
    }

    @Override
    protected void initTxtParams() {
        // Both ints go out unchecked, and this class does not define what each action value means.
        txtParams.put("targetId", targetId);
        txtParams.put("action", action);
    }

    @Override
    public EntityWrapper analysisResponseData(String body) {
        return JSON.parseObject(body, MemberInfoWrapper.class);
    }

    public void setTargetId(int targetId) {
        this.targetId = targetId;
    }

    public void setAction(int action) {
        this.action = action;
    }
}
