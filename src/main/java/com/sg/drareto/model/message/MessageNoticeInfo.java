package com.sg.drareto.model.message;

import java.util.Map;

/**
 * 通知. action 1 = a group application (id is the application id, senderId and
 * extra.groupId the group; state 1 pending, 2 accepted, 3 refused, 4 go and look at group senderId);
 * action 3 = something a member did to the caller, senderId that member.
 */
public class MessageNoticeInfo {
    private int id;

    private int senderId;

    private int action;

    private int state;

    private String title;

    private String content;

    private String avatar;

    /**
     * yyyy-MM-dd HH:mm:ss
     */
    private String createTime;

    private Map<String, Object> extra;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSenderId() {
        return senderId;
    }

    public void setSenderId(int senderId) {
        this.senderId = senderId;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public Map<String, Object> getExtra() {
        return extra;
    }

    public void setExtra(Map<String, Object> extra) {
        this.extra = extra;
    }
}
