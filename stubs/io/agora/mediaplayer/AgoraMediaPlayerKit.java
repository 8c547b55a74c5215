// Stand-in for the Agora media player io.agora.mediaplayer.AgoraMediaPlayerKit (pull-stream player).
// The real one needs native libraries; this one decodes nothing. It records the opened URL, mute
// and volume, and reports open/play/pause/stop state changes to its observers on the main looper.
package io.agora.mediaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AgoraMediaPlayerKit {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<MediaPlayerObserver> observers = new CopyOnWriteArrayList<>();
    private final Map<String, Integer> options = new HashMap<>();
    private Constants.MediaPlayerState state = Constants.MediaPlayerState.PLAYER_STATE_IDLE;
    private String url;
    private long startPosition;
    private boolean muted;
    private int playoutVolume = 100;
    private int logFilter;

    /**
     * The context is ignored and no native player is created, unlike the SDK's kit, which builds
     * one from its native libraries.
     */
    public AgoraMediaPlayerKit(Context context) {
    }

    /**
     * The state is set at once and only the notice is posted, so play() right after open() already
     * finds OPEN_COMPLETED; no other observer method is ever called here, so there are no position
     * updates and no PLAYBACK_COMPLETED, unlike the real player during playback.
     */
    private void changeState(final Constants.MediaPlayerState newState, final Constants.MediaPlayerError error) {
        state = newState;
        mainHandler.post(() -> {
            for (MediaPlayerObserver o : observers) o.onPlayerStateChanged(newState, error);
        });
    }

    public int registerPlayerObserver(MediaPlayerObserver observer) {
        if (observer != null && !observers.contains(observer)) observers.add(observer);
        return 0;
    }

    public int unregisterPlayerObserver(MediaPlayerObserver observer) {
        observers.remove(observer);
        return 0;
    }

    /** Opening moves through OPENING to OPEN_COMPLETED; an empty URL fails as an invalid source. */
    public int open(String url, long startPos) {
        this.url = url;
        this.startPosition = startPos;
        changeState(Constants.MediaPlayerState.PLAYER_STATE_OPENING, Constants.MediaPlayerError.PLAYER_ERROR_NONE);
        if (url == null || url.isEmpty()) {
            changeState(Constants.MediaPlayerState.PLAYER_STATE_FAILED,
                    Constants.MediaPlayerError.PLAYER_ERROR_INVALID_MEDIA_SOURCE);
            return -1;
        }
        changeState(Constants.MediaPlayerState.PLAYER_STATE_OPEN_COMPLETED, Constants.MediaPlayerError.PLAYER_ERROR_NONE);
        return 0;
    }

    public int play() {
        if (state != Constants.MediaPlayerState.PLAYER_STATE_OPEN_COMPLETED
                && state != Constants.MediaPlayerState.PLAYER_STATE_PAUSED
                && state != Constants.MediaPlayerState.PLAYER_STATE_PLAYBACK_COMPLETED) {
            return -1;
        }
        changeState(Constants.MediaPlayerState.PLAYER_STATE_PLAYING, Constants.MediaPlayerError.PLAYER_ERROR_NONE);
        return 0;
    }

    public int pause() {
        if (state != Constants.MediaPlayerState.PLAYER_STATE_PLAYING) return -1;
        changeState(Constants.MediaPlayerState.PLAYER_STATE_PAUSED, Constants.MediaPlayerError.PLAYER_ERROR_NONE);
        return 0;
    }

    public int stop() {
        if (state == Constants.MediaPlayerState.PLAYER_STATE_IDLE) return 0;
        changeState(Constants.MediaPlayerState.PLAYER_STATE_STOPPED, Constants.MediaPlayerError.PLAYER_ERROR_NONE);
        return 0;
    }

    public int mute(boolean muted) {
        // Mute and volume are only stored for the getters below; no audio is played, so they
        // change nothing heard.
        this.muted = muted;
        return 0;
    }

    /** @param volume 0..400 */
    public int adjustPlayoutVolume(int volume) {
        if (volume < 0 || volume > 400) return -1;
        playoutVolume = volume;
        return 0;
    }

    public int getState() {
        return Constants.MediaPlayerState.getValue(state);
    }

    public int setPlayerOption(String key, int value) {
        options.put(key, value);
        return 0;
    }

    public int setLogFilter(int filter) {
        logFilter = filter;
        return 0;
    }

    /** Drops the source and the observers. */
    public int destroy() {
        url = null;
        state = Constants.MediaPlayerState.PLAYER_STATE_IDLE;
        observers.clear();
        return 0;
    }

    // Read-back of the recorded state (the stand-in's own getters).

    public String getPlayUrl() {
        return url;
    }

    public long getStartPosition() {
        return startPosition;
    }

    public boolean isMuted() {
        return muted;
    }

    public int getPlayoutVolume() {
        return playoutVolume;
    }

    public Integer getPlayerOption(String key) {
        return options.get(key);
    }
}
