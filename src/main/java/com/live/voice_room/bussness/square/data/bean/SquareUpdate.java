package com.live.voice_room.bussness.square.data.bean;

/** The answer to a like, play, reward or claim. */
public class SquareUpdate {
    private int isOneGive;
    private long diamondBalance;

    /** 1 when this reward was the user's first one on the post. */
    public int getIsOneGive() {
        return isOneGive;
    }

    public void setIsOneGive(int isOneGive) {
        this.isOneGive = isOneGive;
    }

    /** The user's diamonds after a reward or claim. */
    public long getDiamondBalance() {
        return diamondBalance;
    }

    public void setDiamondBalance(long diamondBalance) {
        this.diamondBalance = diamondBalance;
    }
}
