/*
 * Holds the postId of a deleted action. It is set once by the constructor and has no setter.
 */
package com.sg.drareto.model.action;

/**
 * 删除行动事件
 */
public class ActionDeleteEvent {
    private int postId;

    public ActionDeleteEvent(int postId) {
        this.postId = postId;
    }

    public int getPostId() {
        return postId;
    }
}
