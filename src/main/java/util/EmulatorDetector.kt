/*
 * Reports an emulator when any one of several Build fields matches an emulator name; the context
 * argument is not read.
 */
package util

import android.content.Context
import android.os.Build

/** Tells an emulator from a real device by the build's names. */
object EmulatorDetector {

    /**
     * The checks are joined by ||, so evaluation stops at the first match.
     */
    @JvmStatic
    fun isEmulator(context: Context): Boolean =
        Build.FINGERPRINT.startsWith("generic") ||
            Build.FINGERPRINT.contains("emulator") ||
            Build.MODEL.contains("Emulator") ||
            Build.MODEL.contains("Android SDK built for") ||
            Build.MANUFACTURER.contains("Genymotion") ||
            Build.HARDWARE == "goldfish" || Build.HARDWARE == "ranchu" ||
            Build.PRODUCT.startsWith("sdk")
}
