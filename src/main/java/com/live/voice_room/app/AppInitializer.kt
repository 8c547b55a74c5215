package com.live.voice_room.app

import android.app.Application
import android.content.Context
import cn.net.shoot.sharetracesdk.ShareTrace
import com.tencent.imsdk.v2.V2TIMManager

/**
 * Starts the SDKs that may run only after the user agreed to the privacy policy: the splash calls
 * it right after the first agreement, the App at every later start.
 */
object AppInitializer {

    /** The app's id at the IM service. */
    const val IM_APP_ID = 1400000000

    private var initialized = false

    @JvmStatic
    fun initApp(context: Context) {
        if (initialized) return
        initialized = true
        val app = context.applicationContext as Application
        ShareTrace.init(app)
        V2TIMManager.getInstance().initSDK(app, IM_APP_ID)
    }
}
