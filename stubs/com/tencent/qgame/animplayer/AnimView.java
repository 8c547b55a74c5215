// Stand-in for VAP's com.tencent.qgame.animplayer.AnimView (alpha-mp4 animation view). The real one
// decodes with MediaCodec and renders with OpenGL; this one decodes and draws nothing. startPlay
// checks the file, then reports config, start and completion (once per loop) to the listener on the
// main looper; stopPlay ends a running play with onVideoComplete and onVideoDestroy.
package com.tencent.qgame.animplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tencent.qgame.animplayer.inter.IAnimListener;
import com.tencent.qgame.animplayer.util.ScaleType;

import java.io.File;

public class AnimView extends FrameLayout {
    /** VAP's error type for a file that cannot be read. */
    public static final int REPORT_ERROR_TYPE_FILE_ERROR = 10007;
    public static final int REPORT_ERROR_TYPE_CONFIG_PLUGIN_FAILED = 10006;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private IAnimListener animListener;
    private ScaleType scaleType = ScaleType.FIT_XY;
    private int videoMode;
    private boolean version1;
    private int loop = 1;
    private volatile boolean running;
    private File playingFile;
    private int playId;

    public AnimView(Context context) {
        super(context);
    }

    public AnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAnimListener(IAnimListener listener) {
        animListener = listener;
    }

    public void setScaleType(ScaleType type) {
        scaleType = type;
    }

    public ScaleType getScaleType() {
        return scaleType;
    }

    public void setVideoMode(int mode) {
        videoMode = mode;
    }

    public void enableVersion1(boolean enable) {
        version1 = enable;
    }

    /** Number of times to play; values under 1 count as 1. */
    public void setLoop(int playLoop) {
        loop = Math.max(playLoop, 1);
    }

    public boolean isRunning() {
        return running;
    }

    public File getPlayingFile() {
        return playingFile;
    }

    /** May be called from any thread, as VAP allows. */
    public void startPlay(final File file) {
        final int id;
        synchronized (this) {
            id = ++playId;
        }
        mainHandler.post(() -> {
            if (id != playId) return;
            IAnimListener l = animListener;
            if (file == null || !file.isFile() || !file.canRead()) {
                if (l != null) {
                    l.onFailed(REPORT_ERROR_TYPE_FILE_ERROR, "file not found: " + file);
                    l.onVideoComplete();
                }
                return;
            }
            AnimConfig config = new AnimConfig();
            if (l != null && !l.onVideoConfigReady(config)) {
                l.onFailed(REPORT_ERROR_TYPE_CONFIG_PLUGIN_FAILED, "config refused by listener");
                return;
            }
            running = true;
            playingFile = file;
            if (l != null) l.onVideoStart();
            for (int i = 0; i < loop && id == playId; i++) {
                if (l != null) l.onVideoRender(config.totalFrames, config);
            }
            if (id == playId && running) {
                running = false;
                if (l != null) l.onVideoComplete();
            }
        });
    }

    public void stopPlay() {
        synchronized (this) {
            playId++;
        }
        if (running) {
            running = false;
            IAnimListener l = animListener;
            if (l != null) {
                l.onVideoComplete();
                l.onVideoDestroy();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopPlay();
    }
}
