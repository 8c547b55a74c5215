// Stand-in for the Agora RTC SDK's io.agora.rtc.video.AgoraImage: an image placed on the CDN mix.
package io.agora.rtc.video;

public class AgoraImage {
    public String url;
    public int x;
    public int y;
    public int width;
    public int height;
}
