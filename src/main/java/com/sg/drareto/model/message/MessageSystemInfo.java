/*
 * Holds one system message: a sender id, an action code that decides what opening it leads to, a
 * title, HTML text and the creation time.
 */
package com.sg.drareto.model.message;

/**
 * 系统消息. action below 4 = an announcement, 4 = a link home, 5 = a link to group senderId
 * named by title.
 */
public class MessageSystemInfo {
    /**
     * Read as a group id only when action is 5; for the other action codes it has no meaning here.
     */
    private int senderId;

    private int action;

    private String title;

    /**
     * HTML
     */
    private String text;

    /**
     * yyyy-MM-dd HH:mm:ss
     */
    private String createTime;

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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns markup, so it needs HTML rendering rather than plain-text display.
     */
    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
