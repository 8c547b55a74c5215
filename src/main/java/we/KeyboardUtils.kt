package we

import android.content.Context
import android.os.Build
import android.view.View
import android.view.inputmethod.InputMethodManager

/** Soft keyboard and device helpers. */
object KeyboardUtils {

    /** Hides the soft keyboard that [view]'s window shows. */
    @JvmStatic
    fun hideSoftInput(context: Context, view: View?) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
        imm.hideSoftInputFromWindow(view?.windowToken ?: return, 0)
    }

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
