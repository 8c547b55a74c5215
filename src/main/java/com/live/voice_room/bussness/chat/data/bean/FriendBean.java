package com.live.voice_room.bussness.chat.data.bean;

/** One friend of the session's user. */
public class FriendBean {
    private long userId;
    private long numId;
    private String nickname = "";
    private String headimgUrl;
    private int sex;
    private int age;
    /** The id of the room the friend is in, 0 when in none. */
    private long userFollowTag;
    /** Set by the share list once the room was shared to this friend. */
    private boolean share;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getNumId() {
        return numId;
    }

    public void setNumId(long numId) {
        this.numId = numId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadimgUrl() {
        return headimgUrl;
    }

    public void setHeadimgUrl(String headimgUrl) {
        this.headimgUrl = headimgUrl;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public long getUserFollowTag() {
        return userFollowTag;
    }

    public void setUserFollowTag(long userFollowTag) {
        this.userFollowTag = userFollowTag;
    }

    public boolean isShare() {
        return share;
    }

    public void setShare(boolean share) {
        this.share = share;
    }
}
