// Stand-in for the Agora RTC SDK's io.agora.rtc.IAudioEffectManager (sound effects mixed into the
// channel). It plays no audio: it keeps which effect ids are playing, from which file, until stopped.
package io.agora.rtc;

import java.util.LinkedHashMap;
import java.util.Map;

public class IAudioEffectManager {
    private final Map<Integer, String> playing = new LinkedHashMap<>();

    /** Starts effect [soundId] from [filePath]; 0 on success, -2 for a missing path. */
    public synchronized int playEffect(int soundId, String filePath, int loopCount, double pitch, double pan, double gain, boolean publish) {
        if (filePath == null || filePath.isEmpty()) return -2;
        playing.put(soundId, filePath);
        return 0;
    }

    public synchronized int stopEffect(int soundId) {
        playing.remove(soundId);
        return 0;
    }

    public synchronized int stopAllEffects() {
        playing.clear();
        return 0;
    }

    /** The stand-in's read-back: effect id -> file of the effects playing now. */
    public synchronized Map<Integer, String> getPlayingEffects() {
        return new LinkedHashMap<>(playing);
    }
}
