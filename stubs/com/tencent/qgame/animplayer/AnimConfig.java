// Stand-in for VAP's com.tencent.qgame.animplayer.AnimConfig: the animation's size and frame count.
// Nothing is decoded here, so they stay 0 (unknown).
package com.tencent.qgame.animplayer;

public class AnimConfig {
    public int width;
    public int height;
    public int totalFrames;
    public int fps;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getTotalFrames() {
        return totalFrames;
    }
}
