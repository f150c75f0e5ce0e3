/*
 * Fetches one page of the welldoing timeline with a GET and parses the body into
 * ActionInfoWrapper. page, size, rich and the action filter are always sent. The user and group
 * filters are sent only when they hold a positive id. The setters must be called before the base
 * class invokes initTxtParams.
 */
package com.sg.drareto.internal.impl.action;

import com.alibaba.fastjson.JSON;
import com.sg.drareto.internal.AbstractBaseMemberRequest;
import com.sg.drareto.internal.AbstractRequestCallBack;
import com.sg.drareto.internal.BaseRequest;
import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.model.action.ActionInfoWrapper;
import com.sg.drareto.model.member.MemberInfo;

public class ActionInfoRequest extends AbstractBaseMemberRequest {
	private int page;
	private int size;
	private boolean rich;
	private int userId;
	private int actionId;
	private int groupId;

	public ActionInfoRequest(AbstractRequestCallBack callback, MemberInfo memberInfo) {
		super(callback, memberInfo);
	}

	@Override
	public String getApiMethodName() {
		return "/api/v1/welldoing/timeline";
	}

	@Override
	protected void initTxtParams() {
		txtParams.put("page", page);
		txtParams.put("size", size);
		txtParams.put("rich", rich);
		// A userId of 0, which is the default, or below leaves the key out entirely, so no userId
		// parameter is sent rather than a value of 0.
		if (userId > 0) {
			txtParams.put("userId", userId);
		}
		// Unlike userId and groupId, the action filter has no guard, so an unset actionId is sent
		// as 0.
		txtParams.put("action", actionId);
		if (groupId > 0) {
			txtParams.put("groupId", groupId);
		}
	}

	@Override
	public BaseRequest.HttpMethod getRequestMethod() {
		return BaseRequest.HttpMethod.GET;
	}

	@Override
	public EntityWrapper analysisResponseData(String responseBody) {
		return JSON.parseObject(responseBody, ActionInfoWrapper.class);
	}

	public void setPage(int page) {
		this.page = page;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void setRich(boolean rich) {
		this.rich = rich;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setActionId(int actionId) {
		this.actionId = actionId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}
}
