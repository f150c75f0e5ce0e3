/*
 * Calls /api/v1/group/accept with a group id and an application id, and reads the reply back as a
 * plain EntityWrapper. Callers set both values through the setters before initTxtParams copies
 * them into the inherited txtParams. The HTTP method is whatever the base class returns.
 */
package com.sg.drareto.internal.impl.group;

import com.alibaba.fastjson.JSON;
import com.sg.drareto.internal.AbstractBaseMemberRequest;
import com.sg.drareto.internal.AbstractRequestCallBack;
import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.model.member.MemberInfo;

public class GroupAcceptRequest extends AbstractBaseMemberRequest {

	public GroupAcceptRequest(AbstractRequestCallBack callBack,
			MemberInfo memberInfo) {
		super(callBack, memberInfo);
	}

	private String groupId;
	private int applyId;

	@Override
	public String getApiMethodName() {
		return "/api/v1/group/accept";
	}

	@Override
	protected void initTxtParams() {
		txtParams.put("groupId", groupId);
		// applyId is an int, so the request carries 0 if setApplyId is never called.
		txtParams.put("applyId", applyId);
	}

	@Override
	public EntityWrapper analysisResponseData(String responseBody) {
		return JSON.parseObject(responseBody, EntityWrapper.class);
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setApplyId(int applyId) {
		this.applyId = applyId;
	}

}
