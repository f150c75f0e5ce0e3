/*
 * Requests the cities of one province with GET and parses the JSON reply into a RegionWrapper.
 * Provinces and districts are parsed into the same wrapper type.
 */
package com.sg.drareto.internal.impl.utils;

import com.alibaba.fastjson.JSON;
import com.sg.drareto.internal.AbstractBaseRequest;
import com.sg.drareto.internal.AbstractRequestCallBack;
import com.sg.drareto.internal.BaseRequest;
import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.model.utils.RegionWrapper;

/**
 *  获取所有市
 */

public class RegionCityRequest extends AbstractBaseRequest {
    public RegionCityRequest(AbstractRequestCallBack requestCallBack) {
        super(requestCallBack);
    }

    /**
     * Province id, sent on every request.
     */
    private int province;

    @Override
    public String getApiMethodName() {
        return "/api/v1/region/city";
    }

    @Override
    protected void initTxtParams() {
        // It is put without a check, so if setProvince was never called the request carries
        // province=0.
        txtParams.put("province",province);
    }

    @Override
    public BaseRequest.HttpMethod getRequestMethod() {
        return BaseRequest.HttpMethod.GET;
    }

    @Override
    public EntityWrapper analysisResponseData(String responseBody) {
        return JSON.parseObject(responseBody, RegionWrapper.class);
    }

    public void setProvince(int province) {
        this.province = province;
    }
}
