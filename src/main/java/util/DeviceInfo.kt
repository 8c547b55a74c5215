package util

import android.os.Build

/** Facts about the device the app runs on. */
object DeviceInfo {

    @JvmStatic
    fun getDeviceModel(): String = Build.MODEL

    @JvmStatic
    fun getSystemVersion(): String = Build.VERSION.RELEASE
}
