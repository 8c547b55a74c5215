// Stand-in for the Agora media player's io.agora.mediaplayer.Constants: player states, errors and events.
package io.agora.mediaplayer;

public class Constants {

    public enum MediaPlayerState {
        PLAYER_STATE_IDLE(0),
        PLAYER_STATE_OPENING(1),
        PLAYER_STATE_OPEN_COMPLETED(2),
        PLAYER_STATE_PLAYING(3),
        PLAYER_STATE_PAUSED(4),
        PLAYER_STATE_PLAYBACK_COMPLETED(5),
        PLAYER_STATE_STOPPED(6),
        PLAYER_STATE_FAILED(100);

        private final int value;

        MediaPlayerState(int value) {
            this.value = value;
        }

        public static int getValue(MediaPlayerState state) {
            return state.value;
        }

        public static MediaPlayerState getStateByValue(int value) {
            for (MediaPlayerState s : values()) if (s.value == value) return s;
            return PLAYER_STATE_IDLE;
        }
    }

    /** The player's errors (constants of a class, as the SDK gives them; callers test some of them). */
    public static final class MediaPlayerError {
        public static final MediaPlayerError PLAYER_ERROR_NONE = new MediaPlayerError("PLAYER_ERROR_NONE");
        public static final MediaPlayerError PLAYER_ERROR_INVALID_ARGUMENTS = new MediaPlayerError("PLAYER_ERROR_INVALID_ARGUMENTS");
        public static final MediaPlayerError PLAYER_ERROR_INVALID_STATE = new MediaPlayerError("PLAYER_ERROR_INVALID_STATE");
        public static final MediaPlayerError PLAYER_ERROR_INVALID_MEDIA_SOURCE = new MediaPlayerError("PLAYER_ERROR_INVALID_MEDIA_SOURCE");
        public static final MediaPlayerError PLAY_ERROR_SRC_BUFFER_UNDERFLOW = new MediaPlayerError("PLAY_ERROR_SRC_BUFFER_UNDERFLOW");

        private final String name;

        private MediaPlayerError(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    public enum MediaPlayerEvent {
        PLAYER_EVENT_SEEK_BEGIN,
        PLAYER_EVENT_SEEK_COMPLETE,
        PLAYER_EVENT_BUFFER_LOW,
        PLAYER_EVENT_BUFFER_RECOVER
    }

    public enum MediaPlayerMetadataType {
        PLAYER_METADATA_TYPE_UNKNOWN,
        PLAYER_METADATA_TYPE_SEI
    }

    public enum MediaPlayerPreloadEvent {
        PLAYER_PRELOAD_EVENT_BEGIN,
        PLAYER_PRELOAD_EVENT_COMPLETE,
        PLAYER_PRELOAD_EVENT_ERROR
    }
}
