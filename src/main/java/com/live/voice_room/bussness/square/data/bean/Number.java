package com.live.voice_room.bussness.square.data.bean;

/** The comment count row of the detail screen. */
public class Number extends SquareItem {
    private int number;

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }
}
