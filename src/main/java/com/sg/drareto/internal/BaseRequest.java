package com.sg.drareto.internal;

import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.utils.MyHashMap;

import java.util.Map;

/**
 * A request that OkHttpClientManager can send: where it goes, how, with what, and how its reply is
 * parsed.
 */
public interface BaseRequest {

    enum HttpMethod {
        GET, POST, DELETE
    }

    /**
     * 接口路径, appended to OkHttpClientManager.BASE_URL, so it begins with a slash
     */
    String getApiMethodName();

    HttpMethod getRequestMethod();

    /**
     * 文本参数
     */
    Map<String, Object> getTextParams();

    /**
     * 文件参数; null when the request sends no file
     */
    Map<String, Object> getFileParams();

    /**
     * 请求头参数
     */
    MyHashMap getHeaderParams();

    /**
     * Tag that OkHttpClientManager.cancelWithTag matches; null for none
     */
    Object getTag();

    AbstractRequestCallBack getRequestCallBack();

    /**
     * 解析响应数据
     */
    EntityWrapper analysisResponseData(String responseBody);
}
