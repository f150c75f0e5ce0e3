/*
 * Calls /api/v1/group/dismiss with a group id and a captcha string, and reads the result as a
 * plain EntityWrapper. initTxtParams copies both values into txtParams, so they must be set
 * beforehand. The HTTP method comes from the base class.
 */
package com.sg.drareto.internal.impl.group;

import com.alibaba.fastjson.JSON;
import com.sg.drareto.internal.AbstractBaseMemberRequest;
import com.sg.drareto.internal.AbstractRequestCallBack;
import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.model.member.MemberInfo;

public class GroupDismissRequest extends AbstractBaseMemberRequest {

	public GroupDismissRequest(AbstractRequestCallBack callBack,
			MemberInfo memberInfo) {
		super(callBack, memberInfo);
	}

	private int groupId;
	private String captcha;

	@Override
	public String getApiMethodName() {
		return "/api/v1/group/dismiss";
	}

	@Override
	protected void initTxtParams() {
		txtParams.put("groupId", groupId);
		// The captcha is passed through unchanged; this class does no checking on it.
		txtParams.put("captcha", captcha);
	}

	@Override
	public EntityWrapper analysisResponseData(String responseBody) {
		return JSON.parseObject(responseBody, EntityWrapper.class);
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public void setCaptcha(String captcha) {
		this.captcha = captcha;
	}

}
