// Stand-in for recorderlib's com.zlw.main.recorderlib.RecordManager (the app called it fp.RecordManager
// with e/f/i/j for pause/resume/start/stop). There is no microphone here: start makes an empty file
// named by the time in the record folder and writes no audio into it; stop reports that file to the
// result listener on the main looper (later, as the real recorder's thread does; the app sets the
// listener right after stop). States go IDLE -> RECORDING <-> PAUSE -> STOP -> FINISH -> IDLE.
package com.zlw.main.recorderlib;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.zlw.main.recorderlib.recorder.RecordConfig;
import com.zlw.main.recorderlib.recorder.RecordHelper;
import com.zlw.main.recorderlib.recorder.listener.RecordDataListener;
import com.zlw.main.recorderlib.recorder.listener.RecordResultListener;
import com.zlw.main.recorderlib.recorder.listener.RecordStateListener;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RecordManager {
    private static final RecordManager INSTANCE = new RecordManager();

    private final RecordConfig config = new RecordConfig();
    private Application context;
    private RecordHelper.RecordState state = RecordHelper.RecordState.IDLE;
    private File recordFile;
    private RecordResultListener resultListener;
    private RecordDataListener dataListener;
    private RecordStateListener stateListener;

    public static RecordManager getInstance() {
        return INSTANCE;
    }

    public void init(Application application, boolean showLog) {
        context = application;
    }

    public void changeFormat(RecordConfig.RecordFormat format) {
        config.setFormat(format);
    }

    public void changeRecordDir(String recordDir) {
        config.setRecordDir(recordDir);
    }

    public RecordConfig getRecordConfig() {
        return config;
    }

    public RecordHelper.RecordState getState() {
        return state;
    }

    public void setRecordResultListener(RecordResultListener listener) {
        resultListener = listener;
    }

    public void setRecordDataListener(RecordDataListener listener) {
        dataListener = listener;
    }

    public void setRecordStateListener(RecordStateListener listener) {
        stateListener = listener;
    }

    private void changeState(RecordHelper.RecordState newState) {
        state = newState;
        if (stateListener != null) stateListener.onStateChange(newState);
    }

    public void start() {
        if (state != RecordHelper.RecordState.IDLE) return;
        String dir = config.getRecordDir();
        if (dir == null && context != null) dir = context.getCacheDir().getAbsolutePath();
        String name = "record_" + new SimpleDateFormat("yyyyMMdd_HH_mm_ss", Locale.US).format(new Date());
        File file = new File(dir, name + config.getFormat().getExtension());
        try {
            if (file.getParentFile() != null) file.getParentFile().mkdirs();
            file.createNewFile();
        } catch (IOException e) {
            if (stateListener != null) stateListener.onError(String.valueOf(e.getMessage()));
            return;
        }
        recordFile = file;
        changeState(RecordHelper.RecordState.RECORDING);
    }

    public void pause() {
        if (state == RecordHelper.RecordState.RECORDING) changeState(RecordHelper.RecordState.PAUSE);
    }

    public void resume() {
        if (state == RecordHelper.RecordState.PAUSE) changeState(RecordHelper.RecordState.RECORDING);
    }

    /** Ends a recording and reports its file; does nothing when none runs. */
    public void stop() {
        if (state != RecordHelper.RecordState.RECORDING && state != RecordHelper.RecordState.PAUSE) return;
        changeState(RecordHelper.RecordState.STOP);
        final File file = recordFile;
        recordFile = null;
        new Handler(Looper.getMainLooper()).post(() -> {
            changeState(RecordHelper.RecordState.FINISH);
            if (resultListener != null) resultListener.onResult(file);
            changeState(RecordHelper.RecordState.IDLE);
        });
    }
}
