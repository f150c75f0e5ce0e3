/*
 * Sends a GET to /api/v1/group/user with a userId and parses the reply into the same GroupWrapper
 * type that the mine and search requests use. Unlike most requests in this package, it is keyed on
 * a user rather than a group.
 */
package com.sg.drareto.internal.impl.group;

import com.alibaba.fastjson.JSON;
import com.sg.drareto.internal.AbstractBaseMemberRequest;
import com.sg.drareto.internal.AbstractRequestCallBack;
import com.sg.drareto.internal.BaseRequest;
import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.model.group.GroupWrapper;
import com.sg.drareto.model.member.MemberInfo;

public class GroupHisRequest extends AbstractBaseMemberRequest {

	public GroupHisRequest(AbstractRequestCallBack callBack,
			MemberInfo memberInfo) {
		super(callBack, memberInfo);
	}

	private int userId;

	@Override
	public String getApiMethodName() {
		return "/api/v1/group/user";
	}

	@Override
	protected void initTxtParams() {
		// userId is 0 if setUserId has not been called.
		txtParams.put("userId", userId);
	}

	@Override
	public BaseRequest.HttpMethod getRequestMethod() {
		return BaseRequest.HttpMethod.GET;
	}

	@Override
	public EntityWrapper analysisResponseData(String responseBody) {
		return JSON.parseObject(responseBody, GroupWrapper.class);
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

}
