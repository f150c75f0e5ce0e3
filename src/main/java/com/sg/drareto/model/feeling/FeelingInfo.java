/*
 * Holds one feeling post from the server: post and author ids, the author's display fields, post
 * time, text and like state. Unlike ActionInfo and MomentInfo it has no location or photos. It is
 * not Serializable, so it cannot be passed as a serialized extra the way they can.
 */
package com.sg.drareto.model.feeling;

import com.sg.drareto.model.action.AuthorInfo;

/**
 * 感悟. favors and favorited change on the client when the caller likes it.
 */
public class FeelingInfo {
    private int postId;

    /**
     * 作者ID
     */
    private int userId;

    private AuthorInfo author;

    /**
     * 发表时间 yyyy-MM-dd HH:mm:ss
     */
    private String postTime;

    private String content;

    /**
     * 点赞数
     */
    private int favors;

    /**
     * the caller likes it
     */
    private boolean favorited;

    public int getPostId() {
        return postId;
    }

    public void setPostId(int postId) {
        this.postId = postId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public AuthorInfo getAuthor() {
        return author;
    }

    public void setAuthor(AuthorInfo author) {
        this.author = author;
    }

    public String getPostTime() {
        return postTime;
    }

    public void setPostTime(String postTime) {
        this.postTime = postTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getFavors() {
        return favors;
    }

    /**
     * Stores the count without checking it against favorited; keep the two consistent when a like
     * is toggled.
     */
    public void setFavors(int favors) {
        this.favors = favors;
    }

    public boolean isFavorited() {
        return favorited;
    }

    public void setFavorited(boolean favorited) {
        this.favorited = favorited;
    }
}
