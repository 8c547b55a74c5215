// Stand-in for recorderlib's RecordDataListener: raw audio as it is recorded (none here).
package com.zlw.main.recorderlib.recorder.listener;

public interface RecordDataListener {
    void onData(byte[] data);
}
