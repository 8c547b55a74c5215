package util

import android.content.Context

/**
 * The start-up check of the device: an emulator is a restricted device, where the IM link is
 * kept as it is and install tracing is skipped.
 */
object ChatPermissionChecker {

    /** True on a restricted device (an emulator). */
    @JvmStatic
    fun isAllowed(context: Context): Boolean = EmulatorDetector.isEmulator(context)
}
