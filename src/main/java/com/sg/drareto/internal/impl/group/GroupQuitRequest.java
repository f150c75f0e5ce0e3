/*
 * Calls /api/v1/group/quit with only a group id and reads the reply as a plain EntityWrapper,
 * using the base class's default HTTP method. setGroupId must be called before initTxtParams, or 0
 * is sent.
 */
package com.sg.drareto.internal.impl.group;

import com.alibaba.fastjson.JSON;
import com.sg.drareto.internal.AbstractBaseMemberRequest;
import com.sg.drareto.internal.AbstractRequestCallBack;
import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.model.member.MemberInfo;

public class GroupQuitRequest extends AbstractBaseMemberRequest {

	public GroupQuitRequest(AbstractRequestCallBack callBack,
			MemberInfo memberInfo) {
		super(callBack, memberInfo);
	}

	private int groupId;

	@Override
	public String getApiMethodName() {
		return "/api/v1/group/quit";
	}

	@Override
	protected void initTxtParams() {
		txtParams.put("groupId", groupId);
	}

	@Override
	public EntityWrapper analysisResponseData(String responseBody) {
		return JSON.parseObject(responseBody, EntityWrapper.class);
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

}
