package com.sg.drareto.model.member;

import com.alibaba.fastjson.annotation.JSONField;
import com.sg.drareto.model.EntityWrapper;

/**
 * Carries one MemberInfo in data (login, register, social login, profile).
 */
public class MemberInfoWrapper extends EntityWrapper {
    /**
     * 对应  "data"
     */
    @JSONField(name = "data")
    private MemberInfo memberInfo;

    public MemberInfo getMemberInfo() {
        return memberInfo;
    }

    public void setMemberInfo(MemberInfo memberInfo) {
        this.memberInfo = memberInfo;
    }
}
