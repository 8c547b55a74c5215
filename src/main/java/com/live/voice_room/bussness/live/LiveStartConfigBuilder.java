package com.live.voice_room.bussness.live;

/** What a room is entered with: the room id, the password of a locked room and the role. */
public class LiveStartConfigBuilder {

    private long roomId;
    private String password;

    /** 1 anchor, 2 audience. */
    private int role = 2;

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
}
