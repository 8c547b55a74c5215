/*
 * Holds a post's ext values. Each constructor fills one use, either the media width and height or
 * a voice background colour, and leaves the other fields at their defaults.
 */
package com.live.voice_room.bussness.square.data.bean;

/** A post's ext: the media size, or the background colour of a voice post. */
public class VideoExt {
    /**
     * Sizes are strings that default to "0", so an ext without a size still gives a value.
     */
    private String videoWidth = "0";
    private String videoHeight = "0";
    private String bgColor;

    public String getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(String videoWidth) {
        this.videoWidth = videoWidth;
    }

    public String getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(String videoHeight) {
        this.videoHeight = videoHeight;
    }

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    /**
     * Leaves both sizes at "0" and the colour null.
     */
    public VideoExt() {
    }

    public VideoExt(String bgColor) {
        this.bgColor = bgColor;
    }

    public VideoExt(String videoWidth, String videoHeight) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
    }
}
