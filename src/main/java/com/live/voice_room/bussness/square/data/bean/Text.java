/*
 * A comment or reply row of the detail list: the constructor fixes its view type to 6, the fields
 * carry what the server sends, and getTime turns the creation time into a label relative to now.
 */
package com.live.voice_room.bussness.square.data.bean;

import android.content.Context;
import app.time.TimeFormatter;

/** A comment on a post, or a reply to a comment. */
public class Text extends SquareItem {
    private long id;
    private long squareId;
    private long userId;
    private String userNickName;
    private String userHeadImg;
    private String content;
    /**
     * Defaults to "1", so a row without a type counts as a top-level comment.
     */
    private String type = "1";
    /**
     * Empty rather than null, so a reply without a receiver gives an empty name.
     */
    private String receiveUserNickName = "";
    private int replyNum;
    private int goodNum;
    /**
     * A string flag that defaults to "0", meaning not liked.
     */
    private String goodstatus = "0";
    /**
     * Epoch milliseconds, which getTime compares with the device clock.
     */
    private long createTime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getSquareId() {
        return squareId;
    }

    public void setSquareId(long squareId) {
        this.squareId = squareId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUserNickName() {
        return userNickName;
    }

    public void setUserNickName(String userNickName) {
        this.userNickName = userNickName;
    }

    public String getUserHeadImg() {
        return userHeadImg;
    }

    public void setUserHeadImg(String userHeadImg) {
        this.userHeadImg = userHeadImg;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /** 1 a comment, 2 a reply to it, 3 a reply to a reply. */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /** Whom a reply of type 3 answers. */
    public String getReceiveUserNickName() {
        return receiveUserNickName;
    }

    public void setReceiveUserNickName(String receiveUserNickName) {
        this.receiveUserNickName = receiveUserNickName;
    }

    public int getReplyNum() {
        return replyNum;
    }

    public void setReplyNum(int replyNum) {
        this.replyNum = replyNum;
    }

    public int getGoodNum() {
        return goodNum;
    }

    public void setGoodNum(int goodNum) {
        this.goodNum = goodNum;
    }

    /** "1" when the user has liked it. */
    public String getGoodstatus() {
        return goodstatus;
    }

    public void setGoodstatus(String goodstatus) {
        this.goodstatus = goodstatus;
    }

    /** Milliseconds. */
    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public Text() {
        // Six is this row's view type in the square lists; getItemType in SquareItem returns it to
        // the adapter.
        setItem_type(6);
    }

    /** When it was written, relative to now. */
    public String getTime(Context context) {
        // The gap is measured against System.currentTimeMillis at each call, so the same comment
        // gets a new label later, and a wrong device clock shifts it.
        return TimeFormatter.INSTANCE.formatPublishTime(createTime, System.currentTimeMillis());
    }
}
