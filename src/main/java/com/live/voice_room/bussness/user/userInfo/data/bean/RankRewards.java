/*
 * A plain bean with a getter and setter for each field. The strings stay null until set, and the
 * id and amount start at 0.
 */
package com.live.voice_room.bussness.user.userInfo.data.bean;

/** A user who rewarded a post, and how much. */
public class RankRewards {
    private long userId;
    private String nickname;
    private String userHeadImg;
    /**
     * money is a long, so amounts above Integer.MAX_VALUE (about 2.1 billion) still fit.
     */
    private long money;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getUserHeadImg() {
        return userHeadImg;
    }

    public void setUserHeadImg(String userHeadImg) {
        this.userHeadImg = userHeadImg;
    }

    public long getMoney() {
        return money;
    }

    public void setMoney(long money) {
        this.money = money;
    }
}
