/*
 * Sends one userId to the friendship follow path and parses the reply as a plain EntityWrapper.
 * The HTTP method is left to the base class.
 */
package com.sg.drareto.internal.impl.friendship;

import com.alibaba.fastjson.JSON;
import com.sg.drareto.internal.AbstractBaseMemberRequest;
import com.sg.drareto.internal.AbstractRequestCallBack;
import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.model.member.MemberInfo;

public class FriendShipFollowRequest extends AbstractBaseMemberRequest {
	private int userId;

	public FriendShipFollowRequest(AbstractRequestCallBack callback, MemberInfo memberInfo) {
		super(callback, memberInfo);
	}

	@Override
	public String getApiMethodName() {
		return "/api/v1/friendship/follow";
	}

	@Override
	protected void initTxtParams() {
		// Unlike the list requests, userId has no positive check here, so an unset id is sent as
		// 0.
		txtParams.put("userId", userId);
	}

	@Override
	public EntityWrapper analysisResponseData(String responseBody) {
		return JSON.parseObject(responseBody, EntityWrapper.class);
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}
}
