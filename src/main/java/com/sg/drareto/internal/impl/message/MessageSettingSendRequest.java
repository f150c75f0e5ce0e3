/*
 * Sends a member's three message preferences to the setting path. The setters fill push, group and
 * friend, initTxtParams puts all three into txtParams, and the reply is parsed as a plain
 * EntityWrapper. It shares its path with MessageSettingShowRequest but has no getRequestMethod
 * override, so its HTTP method comes from the superclass.
 */
package com.sg.drareto.internal.impl.message;

import com.alibaba.fastjson.JSON;
import com.sg.drareto.internal.AbstractBaseMemberRequest;
import com.sg.drareto.internal.AbstractRequestCallBack;
import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.model.member.MemberInfo;

public class MessageSettingSendRequest extends AbstractBaseMemberRequest {

    /**
     * 是否推送消息:true:推送；false:不推送。
     */
    private boolean push;
    /**
     * 是否接收新的组队信息:true:接收；false:不接收。
     */
    private boolean group;
    /**
     * 是否接收新的队友信息:true:接收；false:不接收。
     */
    private boolean friend;

    public MessageSettingSendRequest(AbstractRequestCallBack callBack, MemberInfo memberInfo) {
        super(callBack, memberInfo);
    }

    @Override
    public String getApiMethodName() {
        return "/api/v1/message/setting";
    }

    @Override
    protected void initTxtParams() {
        // Every flag is sent on each request, and one whose setter was never called goes as false.
        // A caller changing a single preference should therefore also set the other two to their
        // current values.
        txtParams.put("push", push);
        txtParams.put("group", group);
        txtParams.put("friend", friend);
    }

    @Override
    public EntityWrapper analysisResponseData(String body) {
        return JSON.parseObject(body, EntityWrapper.class);
    }

    public void setPush(boolean push) {
        this.push = push;
    }

    public void setGroup(boolean group) {
        this.group = group;
    }

    public void setFriend(boolean friend) {
        this.friend = friend;
    }
}
