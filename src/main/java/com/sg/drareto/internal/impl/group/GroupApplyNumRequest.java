/*
 * Issues a GET to /api/v1/group/status with no parameters of its own and parses the JSON reply
 * into a GroupApplyNumWrapper, returned under its EntityWrapper supertype. The only per-call input
 * is the callback and MemberInfo passed to the base constructor.
 */
package com.sg.drareto.internal.impl.group;

import com.alibaba.fastjson.JSON;
import com.sg.drareto.internal.AbstractBaseMemberRequest;
import com.sg.drareto.internal.AbstractRequestCallBack;
import com.sg.drareto.internal.BaseRequest;
import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.model.group.GroupApplyNumWrapper;
import com.sg.drareto.model.member.MemberInfo;

public class GroupApplyNumRequest extends AbstractBaseMemberRequest {

	public GroupApplyNumRequest(AbstractRequestCallBack callBack,
			MemberInfo memberInfo) {
		super(callBack, memberInfo);
	}

	@Override
	public String getApiMethodName() {
		return "/api/v1/group/status";
	}

	/**
	 * Empty: this request adds nothing to txtParams.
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
		return JSON.parseObject(responseBody, GroupApplyNumWrapper.class);
	}

}
