package utils

import android.content.Context
import util.EmulatorDetector

/** Device checks for the debug screen and install tracing. */
object ChatPermissionChecker {

    @JvmStatic
    fun isEmulator(context: Context): Boolean = EmulatorDetector.isEmulator(context)

    /** True where install tracing must not run: on an emulator. */
    @JvmStatic
    fun isRestricted(context: Context): Boolean = isEmulator(context)
}
