// Stand-in for bigkoo pickerview's com.bigkoo.pickerview.listener.ISelectTimeCallback (library not
// served here).
package com.bigkoo.pickerview.listener;

/** Told when the user changes any wheel of a WheelTime. */
public interface ISelectTimeCallback {
    void onTimeSelectChanged();
}
