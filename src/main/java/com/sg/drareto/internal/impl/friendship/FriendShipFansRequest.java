/*
 * Fetches one page of the list from the friendship follower path with a GET and parses the body
 * into FriendShipWrapper. The userId parameter is optional: a positive id is sent, and otherwise
 * the request carries only page and size.
 */
package com.sg.drareto.internal.impl.friendship;

import com.alibaba.fastjson.JSON;
import com.sg.drareto.internal.AbstractBaseMemberRequest;
import com.sg.drareto.internal.AbstractRequestCallBack;
import com.sg.drareto.internal.BaseRequest;
import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.model.friendship.FriendShipWrapper;
import com.sg.drareto.model.member.MemberInfo;

public class FriendShipFansRequest extends AbstractBaseMemberRequest {
	private int page;
	private int size;
	private int userId;

	public FriendShipFansRequest(AbstractRequestCallBack callback, MemberInfo memberInfo) {
		super(callback, memberInfo);
	}

	@Override
	public String getApiMethodName() {
		return "/api/v1/friendship/follower";
	}

	@Override
	protected void initTxtParams() {
		// page and size go out even when unset, as 0.
		txtParams.put("page", page);
		txtParams.put("size", size);
		// For example, setUserId(42) adds userId=42, while the default of 0 adds no key.
		if (userId > 0) {
			txtParams.put("userId", userId);
		}
	}

	@Override
	public BaseRequest.HttpMethod getRequestMethod() {
		return BaseRequest.HttpMethod.GET;
	}

	@Override
	public EntityWrapper analysisResponseData(String responseBody) {
		return JSON.parseObject(responseBody, FriendShipWrapper.class);
	}

	public void setPage(int page) {
		this.page = page;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}
}
