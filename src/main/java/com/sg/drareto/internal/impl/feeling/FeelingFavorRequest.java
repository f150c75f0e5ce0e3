/*
 * Sends a target feeling id and an action code to the feeling favor path and parses the reply into
 * MemberInfoWrapper. getRequestMethod is not overridden, so, as with ActionFavorRequest, the HTTP
 * method comes from the base class.
 */
package com.sg.drareto.internal.impl.feeling;

import com.alibaba.fastjson.JSON;
import com.sg.drareto.internal.AbstractBaseMemberRequest;
import com.sg.drareto.internal.AbstractRequestCallBack;
import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.model.member.MemberInfo;
import com.sg.drareto.model.member.MemberInfoWrapper;

public class FeelingFavorRequest extends AbstractBaseMemberRequest {
	private int targetId;
	private int action;

	public FeelingFavorRequest(AbstractRequestCallBack callback, MemberInfo memberInfo) {
		super(callback, memberInfo);
	}

	@Override
	public String getApiMethodName() {
		return "/api/v1/feeling/favor";
	}

	@Override
	protected void initTxtParams() {
		// Both values are ints that default to 0, so an unset target or action is sent as 0.
		txtParams.put("targetId", targetId);
		txtParams.put("action", action);
	}

	@Override
	public EntityWrapper analysisResponseData(String responseBody) {
		return JSON.parseObject(responseBody, MemberInfoWrapper.class);
	}

	public void setTargetId(int targetId) {
		this.targetId = targetId;
	}

	public void setAction(int action) {
		this.action = action;
	}
}
