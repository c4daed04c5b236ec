/*
 * Holds one comment as read by Gson, with fallbacks that take the commenter's name and id from the
 * nested climber map when the flat fields are empty.
 */
package com.sollevik.sollevik.models;

import com.google.gson.annotations.SerializedName;

import app.grade.DateUtils;

import java.io.Serializable;
import java.util.Map;

/**
 * @jsdoc object
 * @name com.sollevik.sollevik.models.Comment
 * @property {int} id Comment id
 * @property {string} content Content of the comment
 * @property {string} commenter Name of the commenter.
 * @property {int} created_at Timestamp when comment was created
 */
public class Comment implements Serializable {
    public int id;
    public String commenter;
    public int commenterId;
    public String content;

    /**
     * A whole-number timestamp, passed unchanged to DateUtils.formatElapsed for the relative date.
     */
    @SerializedName("created_at")
    public int createdAt;

    public Map<String, String> climber;

    /**
     * Uses commenter unless it is null or empty; climber must then be non-null, and its first and
     * last names are joined with a space, so "A" and "B" give "A B".
     */
    public String getCommenter() {
        return (commenter == null || commenter.isEmpty())
                ? climber.get("first_name") + " " + climber.get("last_name") : commenter;
    }

    /**
     * A commenterId of 0 counts as unset: the id is parsed from climber's "id" string, so "42"
     * gives 42, and a non-numeric value throws NumberFormatException.
     */
    public int getCommenterId() {
        return commenterId == 0
                ? Integer.parseInt(climber.get("id")) : commenterId;
    }

    public String getContent() {
        return content;
    }

    public int getCreatedAt() {
        return createdAt;
    }

    public int getId() {
        return id;
    }

    public void setCommenter(String commenter) {
        this.commenter = commenter;
    }

    public void setCommenterId(int id) {
        this.commenterId = id;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreatedAt(int createdAt) {
        this.createdAt = createdAt;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Unlike the name and id fallbacks, this checks climber for null and returns null in that
     * case.
     */
    public String getPhotoUrl() {
        if (climber != null) {
            return climber.get("profile_photo_url");
        } else {
            return null;
        }
    }

    public String getRelativeDate() {
        return DateUtils.formatElapsed(createdAt, true);
    }
}
