/*
 * Plain bean for one friend request in the helper conversation: the requester's id, name, avatar
 * and time.
 */
package com.live.voice_room.bussness.chat.data.bean.notice;

/** A friend request shown in the helper conversation: who asked, and when (ms). */
public class AddFriendNotice {
    private long userId;
    /**
     * Both strings default to "" so absent fields read empty, but their setters accept and store
     * null.
     */
    private String nickname = "";
    private String headimgUrl = "";
    private long operateTime;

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

    public String getHeadimgUrl() {
        return headimgUrl;
    }

    public void setHeadimgUrl(String headimgUrl) {
        this.headimgUrl = headimgUrl;
    }

    public long getOperateTime() {
        return operateTime;
    }

    public void setOperateTime(long operateTime) {
        this.operateTime = operateTime;
    }
}
