/*
 * Shared base for API requests. It holds the callback, a text parameter map and a header map, and
 * defaults to POST with no file parts and no tag. Subclasses fill txtParams in initTxtParams,
 * which runs on every getTextParams call and writes into the same map each time, so repeated calls
 * must put the same values without other side effects.
 */
package com.sg.drareto.internal;

import com.sg.drareto.utils.MyHashMap;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractBaseRequest implements BaseRequest {

    private AbstractRequestCallBack callBack;

    protected Map<String, Object> txtParams = new HashMap<>();
    protected MyHashMap headerParams = new MyHashMap();

    public AbstractBaseRequest(AbstractRequestCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public AbstractRequestCallBack getRequestCallBack() {
        return callBack;
    }

    @Override
    public Map<String, Object> getTextParams() {
        initTxtParams();
        return txtParams;
    }

    @Override
    public Map<String, Object> getFileParams() {
        return null;
    }

    @Override
    public Object getTag() {
        return null;
    }

    @Override
    public HttpMethod getRequestMethod() {
        return HttpMethod.POST;
    }

    @Override
    public MyHashMap getHeaderParams() {
        return headerParams;
    }

    /**
     * 初始化请求参数
     */
    protected abstract void initTxtParams();
}
