/*
 * Sends a target entry id and an action code to the welldoing favor path and parses the reply as a
 * plain EntityWrapper. getRequestMethod is not overridden, so the HTTP method comes from the base
 * class.
 */
package com.sg.drareto.internal.impl.action;

import com.alibaba.fastjson.JSON;
import com.sg.drareto.internal.AbstractBaseMemberRequest;
import com.sg.drareto.internal.AbstractRequestCallBack;
import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.model.member.MemberInfo;

public class ActionFavorRequest extends AbstractBaseMemberRequest {
	private int action;
	private int targetId;

	public ActionFavorRequest(AbstractRequestCallBack callback, MemberInfo memberInfo) {
		super(callback, memberInfo);
	}

	@Override
	public String getApiMethodName() {
		return "/api/v1/welldoing/favor";
	}

	@Override
	protected void initTxtParams() {
		// Both values are ints that default to 0, so an unset action or targetId is sent as 0.
		txtParams.put("action", action);
		txtParams.put("targetId", targetId);
	}

	@Override
	public EntityWrapper analysisResponseData(String responseBody) {
		return JSON.parseObject(responseBody, EntityWrapper.class);
	}

	public void setTargetId(int targetId) {
		this.targetId = targetId;
	}

	public void setAction(int action) {
		this.action = action;
	}
}
