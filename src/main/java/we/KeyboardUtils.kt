package we

import android.content.Context
import android.os.Build

/** Device helpers. */
object KeyboardUtils {

    /** The user agent the app's web pages receive: app name and version, then the system's. */
    @JvmStatic
    fun userAgent(context: Context): String {
        val version = try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        } catch (e: Exception) {
            ""
        }
        val system = System.getProperty("http.agent") ?: "Android ${Build.VERSION.RELEASE}"
        return "$system ${context.packageName}/$version"
    }
}
