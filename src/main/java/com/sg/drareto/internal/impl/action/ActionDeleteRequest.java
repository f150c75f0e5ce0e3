/*
 * Sends a DELETE to the same welldoing path that ActionAddRequest uses, carrying only the record
 * id, and parses the reply as a plain EntityWrapper. setId must run before initTxtParams reads the
 * field.
 */
package com.sg.drareto.internal.impl.action;

import com.alibaba.fastjson.JSON;
import com.sg.drareto.internal.AbstractBaseMemberRequest;
import com.sg.drareto.internal.AbstractRequestCallBack;
import com.sg.drareto.internal.BaseRequest;
import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.model.member.MemberInfo;

public class ActionDeleteRequest extends AbstractBaseMemberRequest {
	private int id;

	public ActionDeleteRequest(AbstractRequestCallBack callback, MemberInfo memberInfo) {
		super(callback, memberInfo);
	}

	@Override
	public String getApiMethodName() {
		return "/api/v1/welldoing";
	}

	@Override
	protected void initTxtParams() {
		// If setId was never called, the id sent is 0.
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
