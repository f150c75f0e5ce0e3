package com.sg.drareto.internal.impl.group;

import com.alibaba.fastjson.JSON;
import com.sg.drareto.internal.AbstractRequestCallBack;
import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.model.member.MemberInfo;

/**
 * 修改群组资料 (owner only): the fields of GroupCreateRequest plus the groupId. POST (the base
 * default), on the same path that GroupProfileShowRequest reads with GET.
 */
public class GroupUpdateRequest extends GroupCreateRequest {

	public GroupUpdateRequest(AbstractRequestCallBack callBack,
			MemberInfo memberInfo) {
		super(callBack, memberInfo);
	}

	private int groupId;

	@Override
	public String getApiMethodName() {
		return "/api/v1/group/profile";
	}

	@Override
	protected void initTxtParams() {
		super.initTxtParams();
		txtParams.put("groupId", groupId);
	}

	@Override
	public EntityWrapper analysisResponseData(String responseBody) {
		return JSON.parseObject(responseBody, EntityWrapper.class);
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

}
