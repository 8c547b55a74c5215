/*
 * Plain bean for one noble notice, whose only logic is a getter that turns a null text into "".
 */
package com.live.voice_room.bussness.chat.data.bean.notice;

/**
 * A noble notice (from "noble_admin"): [type] 1-3 noble opened / renewed / expiring, 10 a vip
 * notice; [mess] the text; [msgTime] in seconds.
 */
public class NobleNotice {
    private int type;
    private String mess = "";
    /**
     * Unlike the millisecond times of other notices, this is seconds, so 1,700 here means
     * 1,700,000 ms.
     */
    private long msgTime;
    private long userId;
    private int nobleType;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMess() {
        // Returns "" rather than null, so callers never get null back even after setMess(null).
        return mess == null ? "" : mess;
    }

    public void setMess(String mess) {
        this.mess = mess;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getNobleType() {
        return nobleType;
    }

    public void setNobleType(int nobleType) {
        this.nobleType = nobleType;
    }
}
