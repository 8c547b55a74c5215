package com.live.voice_room.bussness.live;

import com.live.voice_room.bussness.live.data.bean.LiveRoomInfo;

import java.io.Serializable;

/** What a room is entered with: the room id, the password of a locked room and the role. */
public class LiveStartConfigBuilder implements Serializable {

    private long roomId;
    private String password;

    /** 1 anchor, 2 audience. */
    private int role = 2;

    /** What to do once in the room: 0 nothing, 4 open the gift panel with {@link #openGiftExt}. */
    private int action;

    /** The room as already known (the user is in it, or the enter answer). */
    private LiveRoomInfo roomInfo;

    /** Ask for the room's password before entering. */
    private boolean showPasswordDialog;

    /** Close the web page the room was opened from. */
    private boolean closeH5Page;

    private OpenGiftExt openGiftExt;

    public long getRoomId() {
        return roomId;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public LiveRoomInfo getRoomInfo() {
        return roomInfo;
    }

    public void setRoomInfo(LiveRoomInfo roomInfo) {
        this.roomInfo = roomInfo;
    }

    public boolean isShowPasswordDialog() {
        return showPasswordDialog;
    }

    public void setShowPasswordDialog(boolean showPasswordDialog) {
        this.showPasswordDialog = showPasswordDialog;
    }

    public boolean isCloseH5Page() {
        return closeH5Page;
    }

    public void setCloseH5Page(boolean closeH5Page) {
        this.closeH5Page = closeH5Page;
    }

    public OpenGiftExt getOpenGiftExt() {
        return openGiftExt;
    }

    public void setOpenGiftExt(OpenGiftExt openGiftExt) {
        this.openGiftExt = openGiftExt;
    }

    /** The gift panel to open in the room: the gift and the user it goes to. */
    public static class OpenGiftExt implements Serializable {
        public final int giftId;
        public final long userId;
        public final String userName;
        public final String userHead;

        public OpenGiftExt(int giftId, long userId, String userName, String userHead) {
            this.giftId = giftId;
            this.userId = userId;
            this.userName = userName;
            this.userHead = userHead;
        }
    }
}
