package com.live.voice_room.bussness.live

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import callback.PermissionCallback
import com.hray.library.ui.base.HActivity
import stack.ActivityStack

/** Checks and asks for the runtime permissions the live room needs. */
object PermissionHelper {

    private const val REQUEST_CODE = 4711

    /** Whether every one of [permissions] is granted. */
    fun has(context: Context, vararg permissions: String): Boolean =
        permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }

    /**
     * Asks for [permissions] through the current screen; [callback] hears whether all were granted
     * (false when no screen can ask).
     */
    fun request(context: Context, callback: PermissionCallback, vararg permissions: String) {
        if (has(context, *permissions)) {
            callback.onResult(true)
            return
        }
        val activity = (context as? HActivity<*>) ?: (ActivityStack.getInstance().currentActivity() as? HActivity<*>)
        if (activity == null) {
            callback.onResult(false)
            return
        }
        activity.requestPermission(REQUEST_CODE, arrayOf(*permissions), object : HActivity.PermissionCallback {
            override fun onGranted(requestCode: Int) = callback.onResult(true)

            override fun onDenied(requestCode: Int, permanent: Boolean) = callback.onResult(false)
        })
    }
}
