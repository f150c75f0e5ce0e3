/*
 * Sends a feeling's text content to the feeling path and parses the reply into MemberInfoWrapper,
 * which is returned through the EntityWrapper return type. The HTTP method is left to the base
 * class.
 */
package com.sg.drareto.internal.impl.feeling;

import com.alibaba.fastjson.JSON;
import com.sg.drareto.internal.AbstractBaseMemberRequest;
import com.sg.drareto.internal.AbstractRequestCallBack;
import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.model.member.MemberInfo;
import com.sg.drareto.model.member.MemberInfoWrapper;

public class FeelingAddRequest extends AbstractBaseMemberRequest {
	private String content;

	public FeelingAddRequest(AbstractRequestCallBack callback, MemberInfo memberInfo) {
		super(callback, memberInfo);
	}

	@Override
	public String getApiMethodName() {
		return "/api/v1/feeling";
	}

	@Override
	protected void initTxtParams() {
		// Content left unset is sent as null.
		txtParams.put("content", content);
	}

	@Override
	public EntityWrapper analysisResponseData(String responseBody) {
		return JSON.parseObject(responseBody, MemberInfoWrapper.class);
	}

	public void setContent(String content) {
		this.content = content;
	}
}
