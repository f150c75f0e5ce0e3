/*
 * Carries a post id and an isAdd flag. Both are set in the constructor and can be changed later
 * through setters.
 */
package com.sg.drareto.model.action;

public class ZanActionEvent {
    private int postId;
    private boolean isAdd;

    public ZanActionEvent(int postId, boolean isAdd) {
        this.postId = postId;
        this.isAdd = isAdd;
    }

    public int getPostId() {
        return postId;
    }

    public void setPostId(int postId) {
        this.postId = postId;
    }

    public boolean isAdd() {
        return isAdd;
    }

    /**
     * This is the setter for the flag that isAdd() returns.
     */
    public void setIsAdd(boolean add) {
        isAdd = add;
    }
}
