/*
 * Fetches one page of the feeling timeline with a GET and parses the body into FeelingInfoWrapper.
 * Its parameters match ActionInfoRequest's except that there is no action filter. page, size and
 * rich are always sent, and the user and group filters only when they are positive.
 */
package com.sg.drareto.internal.impl.feeling;

import com.alibaba.fastjson.JSON;
import com.sg.drareto.internal.AbstractBaseMemberRequest;
import com.sg.drareto.internal.AbstractRequestCallBack;
import com.sg.drareto.internal.BaseRequest;
import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.model.feeling.FeelingInfoWrapper;
import com.sg.drareto.model.member.MemberInfo;

public class FeelingInfoRequest extends AbstractBaseMemberRequest {
	private int page;
	private int size;
	private boolean rich;
	private int userId;
	private int groupId;

	public FeelingInfoRequest(AbstractRequestCallBack callback, MemberInfo memberInfo) {
		super(callback, memberInfo);
	}

	@Override
	public String getApiMethodName() {
		return "/api/v1/feeling/timeline";
	}

	@Override
	protected void initTxtParams() {
		// page and size are sent unchecked, so unset values go out as 0, and no range is enforced
		// here.
		txtParams.put("page", page);
		txtParams.put("size", size);
		txtParams.put("rich", rich);
		// The default of 0, or any negative id, drops the key, so setting userId back to 0 removes
		// the filter.
		if (userId > 0) {
			txtParams.put("userId", userId);
		}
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
		return JSON.parseObject(responseBody, FeelingInfoWrapper.class);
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

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}
}
