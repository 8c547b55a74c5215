/*
 * Plain getters and setters hold one gift event: who gave it, who received it, which gift, how
 * many, and the diamond total.
 */
package com.live.voice_room.bussness.square.data.bean;

/** The gift a gift post shows (parsed from its content2). */
public class Gift {
    /**
     * Ids are longs, so an id missing from the parsed data stays 0.
     */
    private long giveUserId;
    private String giveUserNickName;
    private String userHeadImg;
    private long receiveUserId;
    private String receiveUserNickName;
    private String receiveUserHeadImg;
    /**
     * Starts empty rather than null, so a gift with no name yields an empty string.
     */
    private String giftName = "";
    private String giftImg;
    /**
     * Kept as a string and defaults to "1" when the parsed data gives no count.
     */
    private String num = "1";
    /**
     * A long that stays 0 when the data gives no total.
     */
    private long diamondTotal;

    public long getGiveUserId() {
        return giveUserId;
    }

    public void setGiveUserId(long giveUserId) {
        this.giveUserId = giveUserId;
    }

    public String getGiveUserNickName() {
        return giveUserNickName;
    }

    public void setGiveUserNickName(String giveUserNickName) {
        this.giveUserNickName = giveUserNickName;
    }

    /** The giver's avatar. */
    public String getUserHeadImg() {
        return userHeadImg;
    }

    public void setUserHeadImg(String userHeadImg) {
        this.userHeadImg = userHeadImg;
    }

    public long getReceiveUserId() {
        return receiveUserId;
    }

    public void setReceiveUserId(long receiveUserId) {
        this.receiveUserId = receiveUserId;
    }

    public String getReceiveUserNickName() {
        return receiveUserNickName;
    }

    public void setReceiveUserNickName(String receiveUserNickName) {
        this.receiveUserNickName = receiveUserNickName;
    }

    public String getReceiveUserHeadImg() {
        return receiveUserHeadImg;
    }

    public void setReceiveUserHeadImg(String receiveUserHeadImg) {
        this.receiveUserHeadImg = receiveUserHeadImg;
    }

    public String getGiftName() {
        return giftName;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public String getGiftImg() {
        return giftImg;
    }

    public void setGiftImg(String giftImg) {
        this.giftImg = giftImg;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public long getDiamondTotal() {
        return diamondTotal;
    }

    public void setDiamondTotal(long diamondTotal) {
        this.diamondTotal = diamondTotal;
    }
}
