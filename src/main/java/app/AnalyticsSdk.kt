package app

import com.live.voice_room.app.App

/** The app version as reported to the web pages and the backend. */
object AnalyticsSdk {

    val versionName: String
        get() = try {
            App.getContext().packageManager.getPackageInfo(App.getContext().packageName, 0).versionName ?: ""
        } catch (e: Exception) {
            ""
        }
}
