// Stand-in for GSYVideoPlayer's com.shuyu.gsyvideoplayer.GSYVideoManager: the one shared player.
// The real one decodes with IJK/ExoPlayer; this one decodes nothing. It remembers the URL, the tag
// and list position of the view that plays, and reports prepared/pause/resume/stop to that view
// (prepared on the main looper).
package com.shuyu.gsyvideoplayer;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.shuyu.gsyvideoplayer.listener.GSYMediaPlayerListener;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoViewBridge;

public class GSYVideoManager implements GSYVideoViewBridge {
    private static GSYVideoManager videoManager;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;
    private GSYMediaPlayerListener listener;
    private GSYMediaPlayerListener lastListener;
    private String playTag = "";
    private int playPosition = -22;
    private String playUrl;
    private boolean looping;
    private boolean prepared;
    private boolean playing;
    private int prepareId;

    public static synchronized GSYVideoManager instance() {
        if (videoManager == null) videoManager = new GSYVideoManager();
        return videoManager;
    }

    public void initContext(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Leaves a fullscreen player of this activity if there is one; true when it did. */
    public static boolean backFromWindowFull(Context context) {
        Activity activity = CommonUtil.scanForActivity(context);
        if (activity == null) return false;
        ViewGroup vp = activity.findViewById(Window.ID_ANDROID_CONTENT);
        View full = vp == null ? null : vp.findViewById(GSYBaseVideoPlayer.FULLSCREEN_ID);
        if (full == null) return false;
        GSYMediaPlayerListener back = instance().lastListener() != null ? instance().lastListener() : instance().listener();
        if (back != null) back.onBackFullscreen();
        return true;
    }

    /** Stops whatever plays and forgets its view. */
    public static void releaseAllVideos() {
        GSYVideoManager m = instance();
        GSYMediaPlayerListener l = m.listener;
        m.lastListener = null;
        m.listener = null;
        if (l != null) l.onCompletion();
        m.releaseMediaPlayer();
    }

    public static void onPause() {
        GSYMediaPlayerListener l = instance().listener;
        if (l != null) l.onVideoPause();
    }

    public static void onResume() {
        GSYMediaPlayerListener l = instance().listener;
        if (l != null) l.onVideoResume();
    }

    @Override
    public GSYMediaPlayerListener listener() {
        return listener;
    }

    @Override
    public GSYMediaPlayerListener lastListener() {
        return lastListener;
    }

    @Override
    public void setListener(GSYMediaPlayerListener listener) {
        this.listener = listener;
    }

    @Override
    public void setLastListener(GSYMediaPlayerListener lastListener) {
        this.lastListener = lastListener;
    }

    @Override
    public String getPlayTag() {
        return playTag;
    }

    @Override
    public void setPlayTag(String playTag) {
        this.playTag = playTag;
    }

    @Override
    public int getPlayPosition() {
        return playPosition;
    }

    @Override
    public void setPlayPosition(int playPosition) {
        this.playPosition = playPosition;
    }

    /** The listener hears onPrepared on the main looper, unless something else was prepared first. */
    @Override
    public void prepare(String url, boolean looping) {
        // Nothing is opened or buffered for url here, unlike the library, which loads the stream
        // before it reports onPrepared; this stub only stores the URL and looping flag and posts
        // onPrepared at once.
        final int id = ++prepareId;
        playUrl = url;
        this.looping = looping;
        prepared = false;
        playing = false;
        mainHandler.post(() -> {
            if (id != prepareId || playUrl == null) return;
            prepared = true;
            if (listener != null) listener.onPrepared();
        });
    }

    @Override
    public void start() {
        // Only a flag changes here, while the library starts its media player, so isPlaying turns
        // true though nothing plays.
        if (prepared) playing = true;
    }

    @Override
    public void pause() {
        playing = false;
    }

    @Override
    public void releaseMediaPlayer() {
        prepareId++;
        playUrl = null;
        prepared = false;
        playing = false;
        playTag = "";
        playPosition = -22;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public String getPlayUrl() {
        return playUrl;
    }

    public boolean isLooping() {
        return looping;
    }

    /** Nothing is decoded, so the position never moves. */
    @Override
    public long getCurrentPosition() {
        return 0;
    }

    /** Unknown without decoding. */
    @Override
    public long getDuration() {
        return 0;
    }
}
