/*
 * Calls /api/v1/group/reject with three values (group id, application id and reason) and parses
 * the reply as a plain EntityWrapper. Compared with the accept request it also carries a reason,
 * and here groupId is an int rather than a String.
 */
package com.sg.drareto.internal.impl.group;

import com.alibaba.fastjson.JSON;
import com.sg.drareto.internal.AbstractBaseMemberRequest;
import com.sg.drareto.internal.AbstractRequestCallBack;
import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.model.member.MemberInfo;

public class GroupRejectRequest extends AbstractBaseMemberRequest {

	public GroupRejectRequest(AbstractRequestCallBack callBack,
			MemberInfo memberInfo) {
		super(callBack, memberInfo);
	}

	private int groupId;
	private int applyId;
	private String reason;

	@Override
	public String getApiMethodName() {
		return "/api/v1/group/reject";
	}

	@Override
	protected void initTxtParams() {
		txtParams.put("groupId", groupId);
		txtParams.put("applyId", applyId);
		// Each put is independent: an unset reason goes in as null and unset ids go in as 0.
		txtParams.put("reason", reason);
	}

	@Override
	public EntityWrapper analysisResponseData(String responseBody) {
		return JSON.parseObject(responseBody, EntityWrapper.class);
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public void setApplyId(int applyId) {
		this.applyId = applyId;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

}
