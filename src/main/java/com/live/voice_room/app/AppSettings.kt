package com.live.voice_room.app

import utils.PreferenceStore

/** The user's app settings. */
object AppSettings {

    /** Whether message notifications are shown. */
    var notifyEnabled: Boolean
        get() = PreferenceStore.getInstance().getBoolean("notifyEnabled", true)
        set(value) = PreferenceStore.getInstance().putBoolean("notifyEnabled", value)

    /** Whether conversation rows open their swipe menu. */
    fun isLeftMenuEnabled(): Boolean = PreferenceStore.getInstance().getBoolean("leftMenuEnabled", true)
}
