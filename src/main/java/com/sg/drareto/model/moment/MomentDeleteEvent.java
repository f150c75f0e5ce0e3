/*
 * Holds a deleted moment's postId, set once by the constructor; there is no setter.
 */
package com.sg.drareto.model.moment;

/**
 * 删除瞬间事件
 */
public class MomentDeleteEvent {
    private int postId;

    public MomentDeleteEvent(int postId) {
        this.postId = postId;
    }

    public int getPostId() {
        return postId;
    }
}
