package com.live.voice_room.app

import android.app.Application
import android.content.Context
import stack.ActivityStack
import we.ResourceHelper

/** The application; keeps its context for the code that has none at hand. */
class App : Application() {

    override fun onCreate() {
        super.onCreate()
        appContext = this
        ResourceHelper.init(this)
        registerActivityLifecycleCallbacks(ActivityStack.getInstance())
    }

    companion object {
        private var appContext: Context? = null

        val context: Context
            @JvmName("context")
            get() = appContext!!

        @JvmStatic
        fun getContext(): Context = context
    }
}
