/*
 * Requests the full province list with GET and parses the JSON reply into a RegionWrapper. The
 * province id from one entry then goes to RegionCityRequest.setProvince.
 */
package com.sg.drareto.internal.impl.utils;

import com.alibaba.fastjson.JSON;
import com.sg.drareto.internal.AbstractBaseRequest;
import com.sg.drareto.internal.AbstractRequestCallBack;
import com.sg.drareto.internal.BaseRequest;
import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.model.utils.RegionWrapper;

/**
 *  获取所有省份
 */
public class RegionProvinceRequest extends AbstractBaseRequest{


    public RegionProvinceRequest(AbstractRequestCallBack requestCallBack) {
        super(requestCallBack);
    }

    @Override
    public String getApiMethodName() {
        return "/api/v1/region/province";
    }

    /**
     * Nothing is sent because the province list takes no filter.
     */
    @Override
    protected void initTxtParams() {

    }

    @Override
    public BaseRequest.HttpMethod getRequestMethod() {
        return BaseRequest.HttpMethod.GET;
    }

    @Override
    public EntityWrapper analysisResponseData(String responseBody) {
        return JSON.parseObject(responseBody, RegionWrapper.class);
    }
}
