/*
 * Extends EntityWrapper with one MemberHisInfo; fastjson's JSONField annotation maps it to the
 * JSON key data, even though the Java property is memberInfo.
 */
package com.sg.drareto.model.member;

import com.alibaba.fastjson.annotation.JSONField;
import com.sg.drareto.model.EntityWrapper;

public class MemberHisInfoWrapper extends EntityWrapper {

    @JSONField(name = "data")
    private MemberHisInfo memberInfo;

    public MemberHisInfo getMemberInfo() {
        return memberInfo;
    }

    public void setMemberInfo(MemberHisInfo memberInfo) {
        this.memberInfo = memberInfo;
    }
}
