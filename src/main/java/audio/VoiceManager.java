/*
 * Wraps one shared MediaPlayer and one MediaRecorder behind a process-wide instance that plays a
 * given audio file, records microphone audio to an auto-named .m4a file, and reports the end of
 * each through a FinishCallback. Playing and recording both write the same filePath field, so
 * getFilePath and getDuration refer to whichever file was last played or recorded. Each end path
 * releases the native object first and then calls finishPlayback or finishRecording, which run the
 * callback and drop the reference; the stop methods then clear the callback. A Handler timer ends
 * a recording on its own, and releaseRecorder cancels that timer.
 */
package audio;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.text.TextUtils;

import com.fengyou.books.R;
import com.live.voice_room.bussness.chat.ChatConstant;

import we.ToastUtils;

public class VoiceManager {
    public static VoiceManager instance = new VoiceManager();
    /**
     * Last path played or recorded; startPlayback and startRecording both overwrite it.
     */
    public String filePath;
    public MediaPlayer player;
    public MediaRecorder recorder;
    public FinishCallback playCallback;
    public FinishCallback recordCallback;
    /**
     * Recordings are named with this prefix, the start time in milliseconds and .m4a, so each
     * start makes a new file name.
     */
    public static String autoFilePrefix = ChatConstant.Storage.INSTANCE.getAudioDir() + "auto_";
    public static int paddingMs = 500;
    public static int minDurationMs = 1000;

    public Handler handler = new Handler();

    public static VoiceManager getInstance() {
        return instance;
    }

    /**
     * 获取文件播放时长
     */
    public int getDuration() {
        int duration = 0;
        if (TextUtils.isEmpty(filePath)) {
            return 0;
        }
        MediaPlayer mediaPlayer = null;
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.prepare();
            duration = mediaPlayer.getDuration();
            // Clips shorter than minDurationMs count as 0, and longer ones gain paddingMs: 800 ms
            // gives 0, and 3000 ms gives 3500.
            if (duration < minDurationMs) {
                duration = 0;
            } else {
                duration += paddingMs;
            }
        } catch (Exception e) {
        } finally {
            // A missing or unreadable file lands here with duration still 0; the probe player is
            // released either way.
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
        }
        if (duration < 0) {
            duration = 0;
        }
        return duration;
    }

    /**
     * 获取文件路径
     */
    public String getFilePath() {
        return filePath;
    }

    /**
     * 播放器当前是否正在播放
     */
    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    /**
     * 通知播放器回调结束
     */
    public final void finishPlayback(boolean next) {
        if (playCallback != null) {
            playCallback.onFinish(next);
        }
        // Only drops the reference; callers release the player before calling this.
        player = null;
    }

    /**
     * 通知录音器回调结束
     */
    public final void finishRecording(boolean next) {
        if (recordCallback != null) {
            recordCallback.onFinish(next);
        }
        recorder = null;
    }

    /**
     * 开始播放
     */
    public void startPlayback(String filePath, FinishCallback callback) {
        this.filePath = filePath;
        this.playCallback = callback;

        try {
            player = new MediaPlayer();
            player.setDataSource(filePath);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // On a natural end the player is released before notifying, so the callback
                    // sees isPlaying() as false and receives true.
                    releasePlayer();
                    finishPlayback(true);
                }
            });
            player.prepare();
            player.start();
        } catch (Exception e) {
            // Any failure to open, prepare or start shows a toast and reports false, with the
            // player released.
            ToastUtils.show(R.string.audio_not_exists);
            releasePlayer();
            finishPlayback(false);
        }
    }

    /**
     * 开始录音
     */
    public void startRecording(FinishCallback callback) {
        this.recordCallback = callback;
        try {
            this.filePath = autoFilePrefix + System.currentTimeMillis() + ".m4a";
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setOutputFile(filePath);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.prepare();
            recorder.start();
            // Clears any earlier pending auto-stop before scheduling a new one; this removes every
            // message queued on this handler.
            handler.removeCallbacksAndMessages(null);
            // recording stops automatically after one minute
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    releaseRecorder();
                    finishRecording(true);
                    // Cleared after the auto-stop so a later stopRecording cannot run the same
                    // callback a second time.
                    VoiceManager.this.recordCallback = null;
                    ToastUtils.show(R.string.audio_max);
                }
            }, 60 * 1000);
        } catch (Exception e) {
            e.printStackTrace();
            releaseRecorder();
            finishRecording(false);
        }
    }

    /**
     * 释放播放器
     */
    public final void releasePlayer() {
        if (player == null) {
            return;
        }
        player.release();
        player = null;
    }

    /**
     * 释放录音器
     */
    public final void releaseRecorder() {
        // Cancels the pending auto-stop first, so a manual stop is not followed by a second finish
        // from the timer.
        handler.removeCallbacksAndMessages(null);
        if (recorder == null) {
            return;
        }
        try {
            // stop() can throw RuntimeException; it is ignored so that release() still runs and
            // the reference is cleared.
            recorder.stop();
        } catch (RuntimeException e) {
        }
        recorder.release();
        recorder = null;
    }

    /**
     * 停止播放
     */
    public void stopPlayback() {
        releasePlayer();
        finishPlayback(false);
        playCallback = null;
    }

    /**
     * 停止录音
     */
    public void stopRecording() {
        releaseRecorder();
        // A manual stop reports true, like the auto-stop, while a recorder that fails to start
        // reports false.
        finishRecording(true);
        recordCallback = null;
    }

    public interface FinishCallback {
        void onFinish(Boolean hasNext);
    }
}
