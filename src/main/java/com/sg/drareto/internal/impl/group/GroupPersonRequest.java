/*
 * Lists a group's members with a GET to /api/v1/group/members, sending groupId and parsing the
 * body into GroupPersonWrapper. The id must be set through setGroupId before initTxtParams copies
 * it into txtParams.
 */
package com.sg.drareto.internal.impl.group;

import com.alibaba.fastjson.JSON;
import com.sg.drareto.internal.AbstractBaseMemberRequest;
import com.sg.drareto.internal.AbstractRequestCallBack;
import com.sg.drareto.internal.BaseRequest;
import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.model.group.GroupPersonWrapper;
import com.sg.drareto.model.member.MemberInfo;

public class GroupPersonRequest extends AbstractBaseMemberRequest {

	public GroupPersonRequest(AbstractRequestCallBack callBack,
			MemberInfo memberInfo) {
		super(callBack, memberInfo);
	}

	private int groupId;

	@Override
	public String getApiMethodName() {
		return "/api/v1/group/members";
	}

	@Override
	protected void initTxtParams() {
		// An unset groupId goes out as 0, the default of the int field.
		txtParams.put("groupId", groupId);
	}

	@Override
	public BaseRequest.HttpMethod getRequestMethod() {
		return BaseRequest.HttpMethod.GET;
	}

	@Override
	public EntityWrapper analysisResponseData(String responseBody) {
		return JSON.parseObject(responseBody, GroupPersonWrapper.class);
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

}
