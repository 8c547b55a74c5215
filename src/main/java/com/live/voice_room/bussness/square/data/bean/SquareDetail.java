/*
 * Wraps the post from the info call, which nests it under userSquareInfo rather than at the top
 * level.
 */
package com.live.voice_room.bussness.square.data.bean;

/** One post, for the detail screen. */
public class SquareDetail {
    private Square userSquareInfo;

    public Square getUserSquareInfo() {
        return userSquareInfo;
    }

    public void setUserSquareInfo(Square userSquareInfo) {
        this.userSquareInfo = userSquareInfo;
    }
}
