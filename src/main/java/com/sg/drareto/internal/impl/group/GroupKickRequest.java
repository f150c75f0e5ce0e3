/*
 * Calls /api/v1/group/kick with a group id and the user id to act on, and parses the reply as a
 * plain EntityWrapper. initTxtParams copies both int ids into txtParams, so each is 0 if its
 * setter is skipped. The HTTP method is inherited from the base class.
 */
package com.sg.drareto.internal.impl.group;

import com.alibaba.fastjson.JSON;
import com.sg.drareto.internal.AbstractBaseMemberRequest;
import com.sg.drareto.internal.AbstractRequestCallBack;
import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.model.member.MemberInfo;

public class GroupKickRequest extends AbstractBaseMemberRequest {

	public GroupKickRequest(AbstractRequestCallBack callBack,
			MemberInfo memberInfo) {
		super(callBack, memberInfo);
	}

	private int groupId;
	private int userId;

	@Override
	public String getApiMethodName() {
		return "/api/v1/group/kick";
	}

	@Override
	protected void initTxtParams() {
		txtParams.put("groupId", groupId);
		txtParams.put("userId", userId);
	}

	@Override
	public EntityWrapper analysisResponseData(String responseBody) {
		return JSON.parseObject(responseBody, EntityWrapper.class);
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

}
