/*
 * Requests one page of the moment timeline by GET, optionally narrowed to one user or one group,
 * and parses the body into a MomentInfoWrapper. initTxtParams reads the fields when it runs, so
 * the setters must be called before that. It always sends page, size and rich, but adds userId and
 * groupId only when they are positive.
 */
package com.sg.drareto.internal.impl.moment;

import com.alibaba.fastjson.JSON;
import com.sg.drareto.internal.AbstractBaseMemberRequest;
import com.sg.drareto.internal.AbstractRequestCallBack;
import com.sg.drareto.internal.BaseRequest;
import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.model.member.MemberInfo;
import com.sg.drareto.model.moment.MomentInfoWrapper;

public class MomentInfoRequest extends AbstractBaseMemberRequest {

    /**
     * 页码
     */
    private int page;
    /**
     * 页大小
     */
    private int size;
    /**
     * 是否富文本返回:true:带用户信息；false:只返回用户ID，不带用户信息。
     */
    private boolean rich;
    /**
     * 用户ID。将只查询对应用户的个人的动态
     */
    private int userId;
    /**
     * Group filter; like userId, it is sent only when its value is above 0.
     */
    private int groupId;

    public MomentInfoRequest(AbstractRequestCallBack callBack, MemberInfo memberInfo) {
        super(callBack, memberInfo);
    }

    @Override
    public String getApiMethodName() {
        return "/api/v1/moment/timeline";
    }

    @Override
    protected void initTxtParams() {
        txtParams.put("page", page);
        txtParams.put("size", size);
        txtParams.put("rich", rich);
        // A value of 0 or less means no filter. With the default userId of 0, no userId key is
        // put, while setUserId(42) puts userId=42. Both filters are sent together when both are
        // positive.
        if (userId > 0) {
            txtParams.put("userId", userId);
        }
        if (groupId > 0) {
            txtParams.put("groupId", groupId);
        }
    }

    @Override
    public BaseRequest.HttpMethod getRequestMethod() {
        return BaseRequest.HttpMethod.GET;
    }

    @Override
    public EntityWrapper analysisResponseData(String body) {
        return JSON.parseObject(body, MomentInfoWrapper.class);
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setRich(boolean rich) {
        this.rich = rich;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }
}
