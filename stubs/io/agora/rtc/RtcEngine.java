// Stand-in for the Agora RTC SDK's io.agora.rtc.RtcEngine. The real engine needs native libraries
// and Agora's servers; this one keeps the channel, client role, mute and volume settings in memory,
// lets engines of this process that join the same channel see each other as hosts, captures and
// plays no audio, and calls the event handler back on the main looper.
package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.agora.rtc.live.LiveTranscoding;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class RtcEngine {
    private static final int ERR_JOIN_CHANNEL_REJECTED = -17;
    /** channel name -> engines of this process in it. */
    private static final Map<String, List<RtcEngine>> channels = new HashMap<>();
    private static final Random random = new Random();
    private static RtcEngine current;

    private final Context context;
    private final String appId;
    private final IRtcEngineEventHandler handler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private int channelProfile = Constants.CHANNEL_PROFILE_COMMUNICATION;
    private int clientRole = Constants.CLIENT_ROLE_BROADCASTER;
    private int audioProfile;
    private int audioScenario;
    private String channelName;
    private int uid;
    private long joinTime;
    private boolean localAudioMuted;
    private boolean localAudioEnabled = true;
    private boolean allRemoteAudioMuted;
    private final Set<Integer> mutedRemoteUids = new HashSet<>();
    private int recordingSignalVolume = 100;
    private int playbackSignalVolume = 100;
    private int volumeIndicationInterval;
    private boolean videoEnabled;
    private VideoEncoderConfiguration videoEncoderConfiguration;
    private LiveTranscoding liveTranscoding;
    private final List<String> publishStreamUrls = new ArrayList<>();

    private RtcEngine(Context context, String appId, IRtcEngineEventHandler handler) {
        this.context = context;
        this.appId = appId;
        this.handler = handler;
    }

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        if (appId == null || appId.isEmpty()) throw new IllegalArgumentException("appId is empty");
        current = new RtcEngine(context, appId, handler);
        return current;
    }

    /** Leaves the channel of the engine last created and drops it. */
    public static synchronized void destroy() {
        if (current != null) {
            current.leaveChannel();
            current = null;
        }
    }

    /**
     * Every handler call is queued on the main looper and so runs after the calling method has
     * returned; the SDK calls back on a thread of its own.
     */
    private void post(Runnable r) {
        mainHandler.post(r);
    }

    private boolean isHost() {
        return channelProfile == Constants.CHANNEL_PROFILE_COMMUNICATION
                || clientRole == Constants.CLIENT_ROLE_BROADCASTER;
    }

    private List<RtcEngine> others() {
        List<RtcEngine> list = new ArrayList<>();
        List<RtcEngine> in = channelName == null ? null : channels.get(channelName);
        if (in != null) for (RtcEngine e : in) if (e != this) list.add(e);
        return list;
    }

    public int setChannelProfile(int profile) {
        if (channelName != null) return Constants.ERR_REFUSED;
        channelProfile = profile;
        if (profile == Constants.CHANNEL_PROFILE_LIVE_BROADCASTING) clientRole = Constants.CLIENT_ROLE_AUDIENCE;
        return Constants.ERR_OK;
    }

    /** A host is seen by the others of the channel; an audience member is not. */
    public int setClientRole(final int role) {
        if (role != Constants.CLIENT_ROLE_BROADCASTER && role != Constants.CLIENT_ROLE_AUDIENCE) {
            return Constants.ERR_INVALID_ARGUMENT;
        }
        final int oldRole = clientRole;
        if (oldRole == role) return Constants.ERR_OK;
        boolean wasHost = isHost();
        clientRole = role;
        if (channelName != null) {
            post(() -> handler.onClientRoleChanged(oldRole, role));
            boolean host = isHost();
            final int myUid = uid;
            for (final RtcEngine e : others()) {
                if (host && !wasHost) e.post(() -> e.handler.onUserJoined(myUid, 0));
                if (!host && wasHost) {
                    e.post(() -> e.handler.onUserOffline(myUid, Constants.USER_OFFLINE_BECOME_AUDIENCE));
                }
            }
            reportVolume();
        }
        return Constants.ERR_OK;
    }

    /**
     * The audio profile and scenario, like the video settings below, are only stored; nothing is
     * captured, encoded or sent.
     */
    public int setAudioProfile(int profile, int scenario) {
        audioProfile = profile;
        audioScenario = scenario;
        return Constants.ERR_OK;
    }

    public int enableVideo() {
        videoEnabled = true;
        return Constants.ERR_OK;
    }

    public int disableVideo() {
        videoEnabled = false;
        return Constants.ERR_OK;
    }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
        videoEncoderConfiguration = config;
        return Constants.ERR_OK;
    }

    /**
     * Joins channelName with optionalUid (a random uid when 0). The handler hears
     * onJoinChannelSuccess and onUserJoined for each host already there; those hosts hear of this one.
     */
    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        if (channelName == null || channelName.isEmpty()) return Constants.ERR_INVALID_ARGUMENT;
        if (this.channelName != null) return ERR_JOIN_CHANNEL_REJECTED;
        this.channelName = channelName;
        // A uid of 0 gets a random one from 1 to 2147483646 drawn here, where the SDK has its
        // server assign one.
        uid = optionalUid != 0 ? optionalUid : 1 + random.nextInt(Integer.MAX_VALUE - 1);
        joinTime = System.currentTimeMillis();
        List<RtcEngine> in = channels.get(channelName);
        if (in == null) {
            in = new ArrayList<>();
            channels.put(channelName, in);
        }
        in.add(this);
        final String channel = channelName;
        final int myUid = uid;
        // Elapsed times are always 0 here, where the SDK reports the milliseconds since the join
        // call.
        post(() -> handler.onJoinChannelSuccess(channel, myUid, 0));
        for (final RtcEngine e : others()) {
            final int otherUid = e.uid;
            if (e.isHost()) post(() -> handler.onUserJoined(otherUid, 0));
            if (isHost()) e.post(() -> e.handler.onUserJoined(myUid, 0));
        }
        reportVolume();
        return Constants.ERR_OK;
    }

    public int leaveChannel() {
        if (channelName == null) return Constants.ERR_OK;
        final int myUid = uid;
        boolean host = isHost();
        List<RtcEngine> others = others();
        List<RtcEngine> in = channels.get(channelName);
        in.remove(this);
        if (in.isEmpty()) channels.remove(channelName);
        for (final RtcEngine e : others) {
            if (host) e.post(() -> e.handler.onUserOffline(myUid, Constants.USER_OFFLINE_QUIT));
        }
        final IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
        stats.totalDuration = (int) ((System.currentTimeMillis() - joinTime) / 1000);
        stats.users = others.size() + 1;
        channelName = null;
        publishStreamUrls.clear();
        post(() -> handler.onLeaveChannel(stats));
        return Constants.ERR_OK;
    }

    public int enableLocalAudio(boolean enabled) {
        localAudioEnabled = enabled;
        reportVolume();
        return Constants.ERR_OK;
    }

    public int muteLocalAudioStream(boolean muted) {
        localAudioMuted = muted;
        reportVolume();
        return Constants.ERR_OK;
    }

    public int muteAllRemoteAudioStreams(boolean muted) {
        allRemoteAudioMuted = muted;
        return Constants.ERR_OK;
    }

    public int muteRemoteAudioStream(int uid, boolean muted) {
        if (muted) mutedRemoteUids.add(uid); else mutedRemoteUids.remove(uid);
        return Constants.ERR_OK;
    }

    /** @param volume 0..400, 100 is the original level */
    public int adjustRecordingSignalVolume(int volume) {
        if (volume < 0 || volume > 400) return Constants.ERR_INVALID_ARGUMENT;
        // The level is only stored for the getter; no audio is captured or played, so it changes
        // nothing heard.
        recordingSignalVolume = volume;
        return Constants.ERR_OK;
    }

    /** @param volume 0..400, 100 is the original level */
    public int adjustPlaybackSignalVolume(int volume) {
        if (volume < 0 || volume > 400) return Constants.ERR_INVALID_ARGUMENT;
        playbackSignalVolume = volume;
        return Constants.ERR_OK;
    }

    /** interval <= 0 turns the indication off. */
    public int enableAudioVolumeIndication(int interval, int smooth, boolean reportVad) {
        volumeIndicationInterval = interval;
        reportVolume();
        return Constants.ERR_OK;
    }

    /**
     * One volume indication for the hosts of the channel (uid 0 = local). Nothing is captured or
     * received here, so every volume is 0. Sent when the indication is on and the state changes.
     */
    private void reportVolume() {
        // Only the sign of the interval is used; no timer repeats the report every interval
        // milliseconds as the SDK does.
        if (channelName == null || volumeIndicationInterval <= 0) return;
        List<IRtcEngineEventHandler.AudioVolumeInfo> list = new ArrayList<>();
        if (isHost() && localAudioEnabled) {
            IRtcEngineEventHandler.AudioVolumeInfo me = new IRtcEngineEventHandler.AudioVolumeInfo();
            me.uid = 0;
            me.channelId = channelName;
            list.add(me);
        }
        for (RtcEngine e : others()) {
            if (!e.isHost()) continue;
            IRtcEngineEventHandler.AudioVolumeInfo info = new IRtcEngineEventHandler.AudioVolumeInfo();
            info.uid = e.uid;
            info.channelId = channelName;
            list.add(info);
        }
        final IRtcEngineEventHandler.AudioVolumeInfo[] speakers = list.toArray(new IRtcEngineEventHandler.AudioVolumeInfo[0]);
        post(() -> handler.onAudioVolumeIndication(speakers, 0));
    }

    public int setLiveTranscoding(LiveTranscoding transcoding) {
        if (transcoding == null) return Constants.ERR_INVALID_ARGUMENT;
        liveTranscoding = transcoding;
        if (channelName != null) post(handler::onTranscodingUpdated);
        return Constants.ERR_OK;
    }

    /** Only a host in a channel can push; the URL is kept, nothing is sent anywhere. */
    public int addPublishStreamUrl(final String url, boolean transcodingEnabled) {
        if (url == null || url.isEmpty()) return Constants.ERR_INVALID_ARGUMENT;
        if (channelName == null || !isHost()) return Constants.ERR_REFUSED;
        if (!publishStreamUrls.contains(url)) publishStreamUrls.add(url);
        // The state goes straight to RUNNING with no CONNECTING step as in the SDK, and
        // transcodingEnabled is ignored, so the stored LiveTranscoding is never applied to the
        // URL.
        post(() -> handler.onRtmpStreamingStateChanged(url, Constants.RTMP_STREAM_PUBLISH_STATE_RUNNING, 0));
        return Constants.ERR_OK;
    }

    public int removePublishStreamUrl(final String url) {
        if (publishStreamUrls.remove(url)) {
            post(() -> handler.onRtmpStreamingStateChanged(url, Constants.RTMP_STREAM_PUBLISH_STATE_IDLE, 0));
        }
        return Constants.ERR_OK;
    }

    // Read-back of the recorded state (the stand-in's own getters).

    public String getChannelName() {
        return channelName;
    }

    public int getUid() {
        return uid;
    }

    public int getClientRole() {
        return clientRole;
    }

    public int getAudioProfile() {
        return audioProfile;
    }

    public int getAudioScenario() {
        return audioScenario;
    }

    public boolean isLocalAudioMuted() {
        return localAudioMuted;
    }

    public boolean isAllRemoteAudioMuted() {
        return allRemoteAudioMuted;
    }

    public boolean isRemoteAudioMuted(int uid) {
        return allRemoteAudioMuted || mutedRemoteUids.contains(uid);
    }

    public int getRecordingSignalVolume() {
        return recordingSignalVolume;
    }

    public int getPlaybackSignalVolume() {
        return playbackSignalVolume;
    }

    public LiveTranscoding getLiveTranscoding() {
        return liveTranscoding;
    }

    public List<String> getPublishStreamUrls() {
        return new ArrayList<>(publishStreamUrls);
    }

    private final IAudioEffectManager audioEffectManager = new IAudioEffectManager();

    public IAudioEffectManager getAudioEffectManager() {
        return audioEffectManager;
    }
}
