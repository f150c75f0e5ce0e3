/*
 * Sends a DELETE to the feeling path, the same path FeelingAddRequest uses, with only the feeling
 * id, and parses the reply as a plain EntityWrapper.
 */
package com.sg.drareto.internal.impl.feeling;

import com.alibaba.fastjson.JSON;
import com.sg.drareto.internal.AbstractBaseMemberRequest;
import com.sg.drareto.internal.AbstractRequestCallBack;
import com.sg.drareto.internal.BaseRequest;
import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.model.member.MemberInfo;

public class FeelingDeleteRequest extends AbstractBaseMemberRequest {
	private int id;

	public FeelingDeleteRequest(AbstractRequestCallBack callback, MemberInfo memberInfo) {
		super(callback, memberInfo);
	}

	@Override
	public String getApiMethodName() {
		return "/api/v1/feeling";
	}

	@Override
	protected void initTxtParams() {
		// An id never set through setId goes out as 0.
		txtParams.put("id", id);
	}

	@Override
	public BaseRequest.HttpMethod getRequestMethod() {
		return BaseRequest.HttpMethod.DELETE;
	}

	@Override
	public EntityWrapper analysisResponseData(String responseBody) {
		return JSON.parseObject(responseBody, EntityWrapper.class);
	}

	public void setId(int id) {
		this.id = id;
	}
}
