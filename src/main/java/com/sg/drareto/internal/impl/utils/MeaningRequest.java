/*
 * Fetches the meaning data endpoint with GET and sends no parameters. Unlike the other requests
 * here, it does no JSON parsing and wraps the raw response body in a MeaningWrapper.
 */
package com.sg.drareto.internal.impl.utils;

import com.sg.drareto.internal.AbstractBaseRequest;
import com.sg.drareto.internal.AbstractRequestCallBack;
import com.sg.drareto.internal.BaseRequest;
import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.model.utils.MeaningWrapper;

public class MeaningRequest extends AbstractBaseRequest {
    public MeaningRequest(AbstractRequestCallBack requestCallBack) {
        super(requestCallBack);
    }

    @Override
    public String getApiMethodName() {
        return "/api/v1/data/meaning";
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
        // The body string goes to setData unchanged, so any parsing of it happens wherever that
        // data is read.
        MeaningWrapper meaningWrapper = new MeaningWrapper();
        meaningWrapper.setData(responseBody);
        return meaningWrapper;
    }
}
