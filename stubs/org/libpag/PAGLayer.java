// Stand-in for libpag's PAGLayer (the PAG animation renderer is native and can't run in the host):
// a layer's place on the timeline, in microseconds.
package org.libpag;

public class PAGLayer {
    long startTime;
    long duration = 1_000_000L;

    public void setStartTime(long time) {
        startTime = time;
    }

    public void setDuration(long time) {
        duration = time;
    }
}
