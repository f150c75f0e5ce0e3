/*
 * Requests the list of action types with a GET to the data path and parses the body into
 * ActionTypeWrapper. It takes no member info, so it extends the plain base request instead of the
 * member one, and it adds no parameters.
 */
package com.sg.drareto.internal.impl.action;

import com.alibaba.fastjson.JSON;
import com.sg.drareto.internal.AbstractBaseRequest;
import com.sg.drareto.internal.AbstractRequestCallBack;
import com.sg.drareto.internal.BaseRequest;
import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.model.action.ActionTypeWrapper;

public class ActionTypeRequest extends AbstractBaseRequest {

	public ActionTypeRequest(AbstractRequestCallBack callback) {
		super(callback);
	}

	@Override
	public String getApiMethodName() {
		return "/api/v1/data/action";
	}

	@Override
	protected void initTxtParams() {

	}

	@Override
	public BaseRequest.HttpMethod getRequestMethod() {
		return BaseRequest.HttpMethod.GET;
	}

	@Override
	public EntityWrapper analysisResponseData(String responseBody) {
		return JSON.parseObject(responseBody, ActionTypeWrapper.class);
	}
}
