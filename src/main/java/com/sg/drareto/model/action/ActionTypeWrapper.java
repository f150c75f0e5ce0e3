package com.sg.drareto.model.action;

import com.alibaba.fastjson.annotation.JSONField;
import com.sg.drareto.model.EntityWrapper;

import java.util.List;

/**
 * Parses a reply whose data field is a JSON array into a list of ActionTypeInfo.
 */
public class ActionTypeWrapper extends EntityWrapper {
    /**
     * 对应  "data"
     */
    @JSONField(name = "data")
    private List<ActionTypeInfo> typeList;

    /**
     * The Java name is typeList, but the JSONField annotation keeps the JSON key as data.
     */
    public List<ActionTypeInfo> getTypeList() {
        return typeList;
    }

    public void setTypeList(List<ActionTypeInfo> typeList) {
        this.typeList = typeList;
    }
}
