/*
 * Sends a GET to /api/v1/group with no parameters and parses the reply into GroupWrapper. The
 * class has no fields or setters, so an instance is ready to send once it is constructed with its
 * callback and MemberInfo.
 */
package com.sg.drareto.internal.impl.group;

import com.alibaba.fastjson.JSON;
import com.sg.drareto.internal.AbstractBaseMemberRequest;
import com.sg.drareto.internal.AbstractRequestCallBack;
import com.sg.drareto.internal.BaseRequest;
import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.model.group.GroupWrapper;
import com.sg.drareto.model.member.MemberInfo;

/**
 * 我的亲友圈列表
 */
public class GroupMineRequest extends AbstractBaseMemberRequest {

	public GroupMineRequest(AbstractRequestCallBack callBack,
			MemberInfo memberInfo) {
		super(callBack, memberInfo);
	}

	@Override
	public String getApiMethodName() {
		return "/api/v1/group";
	}

	/**
	 * Empty: the request adds no values of its own to txtParams.
	 */
	@Override
	protected void initTxtParams() {
	}

	@Override
	public BaseRequest.HttpMethod getRequestMethod() {
		return BaseRequest.HttpMethod.GET;
	}

	@Override
	public EntityWrapper analysisResponseData(String responseBody) {
		return JSON.parseObject(responseBody, GroupWrapper.class);
	}
}
