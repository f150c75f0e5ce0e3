/*
 * Searches groups by keyword with a GET to /api/v1/group/search and parses the matches into
 * GroupWrapper, the same type the mine and user lookups return. The keyword is put into txtParams
 * unchanged, with no trimming or encoding in this class.
 */
package com.sg.drareto.internal.impl.group;

import com.alibaba.fastjson.JSON;
import com.sg.drareto.internal.AbstractBaseMemberRequest;
import com.sg.drareto.internal.AbstractRequestCallBack;
import com.sg.drareto.internal.BaseRequest;
import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.model.group.GroupWrapper;
import com.sg.drareto.model.member.MemberInfo;

/**
 * 根据关键字搜索亲友圈
 */
public class GroupSearchRequest extends AbstractBaseMemberRequest {

	public GroupSearchRequest(AbstractRequestCallBack callBack,
			MemberInfo memberInfo) {
		super(callBack, memberInfo);
	}

	private String keyword;

	@Override
	public String getApiMethodName() {
		return "/api/v1/group/search";
	}

	@Override
	protected void initTxtParams() {
		// If setKeyword has not been called, the keyword is put as null.
		txtParams.put("keyword", keyword);

	}

	@Override
	public BaseRequest.HttpMethod getRequestMethod() {
		return BaseRequest.HttpMethod.GET;
	}

	@Override
	public EntityWrapper analysisResponseData(String responseBody) {
		return JSON.parseObject(responseBody, GroupWrapper.class);
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

}
