package com.live.voice_room.app

import android.app.Application
import android.content.Context
import com.live.voice_room.main.view.dialog.UserPrivatePermissionDialog
import stack.ActivityStack
import we.ResourceHelper

/** The application; keeps its context for the code that has none at hand. */
class App : Application() {

    override fun onCreate() {
        super.onCreate()
        appContext = this
        ResourceHelper.init(this)
        registerActivityLifecycleCallbacks(ActivityStack.getInstance())
        // Once the privacy policy is agreed to, the SDKs start with the app; before that the
        // splash starts them on the agreement.
        if (!UserPrivatePermissionDialog.isFirstUse()) AppInitializer.initApp(this)
    }

    companion object {
        private var appContext: Context? = null

        val context: Context
            @JvmName("context")
            get() = appContext!!

        @JvmStatic
        fun getContext(): Context = context

        val app: Context get() = context

        val mContext: Context get() = context
    }
}
