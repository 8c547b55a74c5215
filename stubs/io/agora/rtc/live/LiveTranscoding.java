// Stand-in for the Agora RTC SDK's io.agora.rtc.live.LiveTranscoding: the CDN mix layout the anchor
// hands to RtcEngine.setLiveTranscoding.
package io.agora.rtc.live;

import io.agora.rtc.video.AgoraImage;

import java.util.ArrayList;
import java.util.List;

public class LiveTranscoding {
    public int width = 360;
    public int height = 640;
    public int videoBitrate = 400;
    public int videoFramerate = 15;
    public AudioSampleRateType audioSampleRate = AudioSampleRateType.TYPE_44100;
    public int audioChannels = 1;
    public int audioBitrate = 48;
    public AudioCodecProfileType audioCodecProfile = AudioCodecProfileType.LC_AAC;
    public AgoraImage watermark;
    public AgoraImage backgroundImage;
    public String userConfigExtraInfo;
    private final ArrayList<TranscodingUser> users = new ArrayList<>();

    public void setUsers(List<TranscodingUser> users) {
        this.users.clear();
        if (users != null) this.users.addAll(users);
    }

    public ArrayList<TranscodingUser> getUsers() {
        return users;
    }

    /** One user's rectangle in the mix. */
    public static class TranscodingUser {
        public int uid;
        public int x;
        public int y;
        public int width;
        public int height;
        public int zOrder;
        public float alpha = 1f;
        public int audioChannel;
    }

    public enum AudioSampleRateType {
        TYPE_32000, TYPE_44100, TYPE_48000
    }

    public enum AudioCodecProfileType {
        LC_AAC, HE_AAC
    }
}
