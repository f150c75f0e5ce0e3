/*
 * Sends a GET to /api/v1/group/profile for one group id and parses the answer into
 * GroupInfoDetailWrapper. The flow matches the other GET requests here: set the id, let
 * initTxtParams put it in txtParams, then let analysisResponseData turn the response body into the
 * wrapper.
 */
package com.sg.drareto.internal.impl.group;

import com.alibaba.fastjson.JSON;
import com.sg.drareto.internal.AbstractBaseMemberRequest;
import com.sg.drareto.internal.AbstractRequestCallBack;
import com.sg.drareto.internal.BaseRequest;
import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.model.group.GroupInfoDetailWrapper;
import com.sg.drareto.model.member.MemberInfo;

/**
 * 获取亲友圈个人信息
 */
public class GroupProfileShowRequest extends AbstractBaseMemberRequest {

	public GroupProfileShowRequest(AbstractRequestCallBack callBack,
			MemberInfo memberInfo) {
		super(callBack, memberInfo);
	}

	private int groupId;

	@Override
	public String getApiMethodName() {
		return "/api/v1/group/profile";
	}

	@Override
	protected void initTxtParams() {
		txtParams.put("groupId", groupId);
	}

	@Override
	public BaseRequest.HttpMethod getRequestMethod() {
		return BaseRequest.HttpMethod.GET;
	}

	@Override
	public EntityWrapper analysisResponseData(String responseBody) {
		// Malformed JSON makes fastjson throw, and nothing in this method catches it.
		return JSON.parseObject(responseBody, GroupInfoDetailWrapper.class);
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

}
