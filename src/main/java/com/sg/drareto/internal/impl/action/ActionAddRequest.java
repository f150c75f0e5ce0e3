/*
 * Builds a member-scoped request that sends a new record to the welldoing path with an action
 * code, text, location and photo list, and parses the reply as a plain EntityWrapper. Callers set
 * the fields through the setters before the base class calls initTxtParams, because that method
 * copies the field values as they stand at that moment into txtParams. getRequestMethod is not
 * overridden, so the base class decides the HTTP method.
 */
package com.sg.drareto.internal.impl.action;

import com.alibaba.fastjson.JSON;
import com.sg.drareto.internal.AbstractBaseMemberRequest;
import com.sg.drareto.internal.AbstractRequestCallBack;
import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.model.member.MemberInfo;

import java.util.List;

public class ActionAddRequest extends AbstractBaseMemberRequest {
	private int action;
	private String content;
	private String location;
	private List<String> photos;

	public ActionAddRequest(AbstractRequestCallBack callback, MemberInfo memberInfo) {
		super(callback, memberInfo);
	}

	@Override
	public String getApiMethodName() {
		return "/api/v1/welldoing";
	}

	@Override
	protected void initTxtParams() {
		// Unset fields go in with their defaults: action as 0, and content, location and photos as
		// null.
		txtParams.put("action", action);
		txtParams.put("content", content);
		txtParams.put("location", location);
		txtParams.put("photos", photos);
	}

	@Override
	public EntityWrapper analysisResponseData(String responseBody) {
		return JSON.parseObject(responseBody, EntityWrapper.class);
	}

	public void setAction(int action) {
		this.action = action;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setPhotos(List<String> photos) {
		this.photos = photos;
	}
}
