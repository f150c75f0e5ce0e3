/*
 * Requests the districts of one city with GET and parses the JSON reply into a RegionWrapper. This
 * is the same wrapper type the province and city requests use.
 */
package com.sg.drareto.internal.impl.utils;

import com.alibaba.fastjson.JSON;
import com.sg.drareto.internal.AbstractBaseRequest;
import com.sg.drareto.internal.AbstractRequestCallBack;
import com.sg.drareto.internal.BaseRequest;
import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.model.utils.RegionWrapper;

/**
 *  获取所有区县
 */

public class RegionDistrictRequest extends AbstractBaseRequest {
    public RegionDistrictRequest(AbstractRequestCallBack requestCallBack) {
        super(requestCallBack);
    }
    /**
     * City id, sent on every request.
     */
    private int city;

    @Override
    public String getApiMethodName() {
        return "/api/v1/region/district";
    }

    @Override
    protected void initTxtParams() {
        // It is put without a check, so if setCity was never called the request carries city=0.
        txtParams.put("city",city);
    }

    @Override
    public BaseRequest.HttpMethod getRequestMethod() {
        return BaseRequest.HttpMethod.GET;
    }

    @Override
    public EntityWrapper analysisResponseData(String responseBody) {
        return JSON.parseObject(responseBody, RegionWrapper.class);
    }

    public void setCity(int city) {
        this.city = city;
    }
}
