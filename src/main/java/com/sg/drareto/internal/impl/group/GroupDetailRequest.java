/*
 * Fetches one group's details with a GET to /api/v1/group/show, sending only groupId, and maps the
 * JSON body onto GroupDetailWrapper. setGroupId must run before initTxtParams, because that method
 * reads the field at the moment it runs. An unset id goes out as 0.
 */
package com.sg.drareto.internal.impl.group;

import com.alibaba.fastjson.JSON;
import com.sg.drareto.internal.AbstractBaseMemberRequest;
import com.sg.drareto.internal.AbstractRequestCallBack;
import com.sg.drareto.internal.BaseRequest;
import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.model.group.GroupDetailWrapper;
import com.sg.drareto.model.member.MemberInfo;

/**
 * 亲友圈详情
 */
public class GroupDetailRequest extends AbstractBaseMemberRequest {

	public GroupDetailRequest(AbstractRequestCallBack callBack,
			MemberInfo memberInfo) {
		super(callBack, memberInfo);
	}

	private int groupId;

	@Override
	public String getApiMethodName() {
		return "/api/v1/group/show";
	}

	@Override
	protected void initTxtParams() {
		txtParams.put("groupId", groupId);
	}

	@Override
	public BaseRequest.HttpMethod getRequestMethod() {
		return BaseRequest.HttpMethod.GET;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	/**
	 * fastjson binds the body to GroupDetailWrapper, which is returned under the EntityWrapper
	 * type that the overridden signature declares.
	 */
	@Override
	public EntityWrapper analysisResponseData(String responseBody) {
		return JSON.parseObject(responseBody, GroupDetailWrapper.class);
	}

}
