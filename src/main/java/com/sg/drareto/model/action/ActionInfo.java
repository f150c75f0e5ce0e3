/*
 * Holds one action post as read from the server: ids, author, post time, text, an optional
 * location, photo URLs and like state. It is Serializable, so it can be stored or passed as a
 * serialized object; AuthorInfo is Serializable too, which serializing an ActionInfo needs.
 */
package com.sg.drareto.model.action;

import java.io.Serializable;
import java.util.List;

/**
 * 行动 (welldoing). favors and favorited change on the client when the caller likes it.
 */
public class ActionInfo implements Serializable {
    private int postId;

    /**
     * 作者ID
     */
    private int userId;

    /**
     * Carries only the author's display fields; userId holds the author's id.
     */
    private AuthorInfo author;

    /**
     * 发表时间 yyyy-MM-dd HH:mm:ss
     */
    private String postTime;

    private String content;

    /**
     * 地址, may be empty
     */
    private String location;

    /**
     * 图片地址
     */
    private List<String> photos;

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

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller's changes to it show in this object.
     */
    public List<String> getPhotos() {
        return photos;
    }

    public void setPhotos(List<String> photos) {
        this.photos = photos;
    }

    public int getFavors() {
        return favors;
    }

    /**
     * Stores the count without checking it against favorited. When a like is toggled, update both
     * so the count and the flag agree.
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
