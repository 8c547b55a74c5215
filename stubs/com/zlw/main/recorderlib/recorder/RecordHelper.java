// Stand-in for recorderlib's com.zlw.main.recorderlib.recorder.RecordHelper: the recorder states.
package com.zlw.main.recorderlib.recorder;

public class RecordHelper {
    public enum RecordState {
        IDLE, RECORDING, PAUSE, STOP, FINISH
    }
}
