/*
 * Calls /api/v1/group/apply with a target group id and a free-text reason, and parses the reply as
 * a plain EntityWrapper. getRequestMethod is not overridden, so the base class's default HTTP
 * method applies.
 */
package com.sg.drareto.internal.impl.group;

import com.alibaba.fastjson.JSON;
import com.sg.drareto.internal.AbstractBaseMemberRequest;
import com.sg.drareto.internal.AbstractRequestCallBack;
import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.model.member.MemberInfo;

public class GroupApplyRequest extends AbstractBaseMemberRequest {

	public GroupApplyRequest(AbstractRequestCallBack callBack,
			MemberInfo memberInfo) {
		super(callBack, memberInfo);
	}

	private int groupId;
	private String reason;

	@Override
	public String getApiMethodName() {
		return "/api/v1/group/apply";
	}

	@Override
	protected void initTxtParams() {
		txtParams.put("groupId", groupId);
		// reason is put as it stands, so an unset reason goes in as null.
		txtParams.put("reason", reason);
	}

	@Override
	public EntityWrapper analysisResponseData(String responseBody) {
		return JSON.parseObject(responseBody, EntityWrapper.class);
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

}
