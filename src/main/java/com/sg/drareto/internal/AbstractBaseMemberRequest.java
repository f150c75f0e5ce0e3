/*
 * Base for requests made on behalf of a member. When member info is given, its token goes into the
 * shared header map under "token"; with null member info, no token header is sent.
 */
package com.sg.drareto.internal;

import com.sg.drareto.model.member.MemberInfo;

public abstract class AbstractBaseMemberRequest extends AbstractBaseRequest {

    private static final String TOKEN = "token";                // 接入凭证

    public AbstractBaseMemberRequest(AbstractRequestCallBack requestCallBack, MemberInfo memberInfo) {
        super(requestCallBack);
        if (memberInfo != null) {
            headerParams.put(TOKEN, memberInfo.getToken());
        }
    }
}
