/*
 * Plain bean for one square interaction notice, with three kind flags, the actor's name, an amount
 * or text, and post and comment ids. Only the two string getters hold logic: each turns null into
 * "".
 */
package com.live.voice_room.bussness.chat.data.bean.notice;

/**
 * A square interaction notice (from "money_admin"): someone rewarded, paid for or commented on a
 * post ([relationId]; a comment's [recordId]). [num] is the amount, or the comment text.
 */
public class SquareNotice {
    /**
     * Reward, pay and comment are separate flags, and nothing here keeps them mutually exclusive
     * or requires one to be set.
     */
    private boolean reward;
    private boolean pay;
    private boolean comment;
    private String nickName = "";
    /**
     * A String because it carries either an amount or a comment's text, depending on which flag is
     * set.
     */
    private String num = "";
    private long relationId;
    private long recordId;
    private long msgTime;

    public boolean isReward() {
        return reward;
    }

    public void setReward(boolean reward) {
        this.reward = reward;
    }

    public boolean isPay() {
        return pay;
    }

    public void setPay(boolean pay) {
        this.pay = pay;
    }

    public boolean isComment() {
        return comment;
    }

    public void setComment(boolean comment) {
        this.comment = comment;
    }

    public String getNickName() {
        // Substitutes "" for null so display code can use the name directly, even after
        // setNickName(null).
        return nickName == null ? "" : nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getNum() {
        // Substitutes "" for null, the same as getNickName.
        return num == null ? "" : num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public long getRelationId() {
        return relationId;
    }

    public void setRelationId(long relationId) {
        this.relationId = relationId;
    }

    public long getRecordId() {
        return recordId;
    }

    public void setRecordId(long recordId) {
        this.recordId = recordId;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }
}
