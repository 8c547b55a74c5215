// Stand-in for AndroidAutoSize's me.jessyan.autosize.internal.CancelAdapt: marks an activity that
// keeps the system density (AutoSize itself is not used here).
package me.jessyan.autosize.internal;

public interface CancelAdapt {
}
