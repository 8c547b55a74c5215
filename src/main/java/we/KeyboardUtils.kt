package we

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Build
import android.provider.Settings
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.live.voice_room.app.App
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.UUID

/** Device helpers: the soft keyboard, the clipboard, device and app facts, number formats. */
object KeyboardUtils {

    /** Shows the soft keyboard for [view], giving it the focus. */
    @JvmStatic
    fun showSoftInput(context: Context?, view: View?) {
        view ?: return
        view.requestFocus()
        val imm = (context ?: view.context).getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    /** Hides the soft keyboard from [view], or from the focused view of [context]'s activity. */
    @JvmStatic
    @JvmOverloads
    fun hideSoftInput(context: Context?, view: View? = null) {
        val target = view ?: (context as? Activity)?.let { it.currentFocus ?: it.window?.decorView } ?: return
        val imm = (context ?: target.context).getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(target.windowToken, 0)
    }

    @JvmStatic
    fun copyToClipboard(context: Context?, text: CharSequence?) {
        val cm = (context ?: App.context).getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
        cm?.setPrimaryClip(ClipData.newPlainText(null, text ?: ""))
    }

    /** [value] with two decimals; with [trimZeros] the trailing zeros (and point) are dropped. */
    @JvmStatic
    @JvmOverloads
    fun formatMoney(value: Number?, trimZeros: Boolean = false): String {
        val scaled = BigDecimal((value ?: 0).toString()).setScale(2, RoundingMode.HALF_UP)
        return if (trimZeros) scaled.stripTrailingZeros().toPlainString() else scaled.toPlainString()
    }

    /** [value] with at most two decimals, trailing zeros dropped (e.g. percentages). */
    @JvmStatic
    fun formatDecimal(value: Number?): String = formatMoney(value, true)

    @JvmStatic
    fun isPhoneNumber(number: CharSequence?): Boolean = number != null && Regex("\\d{6,15}").matches(number)

    /** The display width of [text]: characters outside Latin-1 count twice. */
    @JvmStatic
    fun getStringWidth(text: String?): Int = if (text == null) 0 else text.length + text.count { it.code > 0xFF }

    /** The device's Android id, or a fresh random id where the device has none. */
    @SuppressLint("HardwareIds")
    @JvmStatic
    fun getDeviceId(): String =
        Settings.Secure.getString(App.context.contentResolver, Settings.Secure.ANDROID_ID)
            ?.takeIf { it.isNotEmpty() } ?: UUID.randomUUID().toString()

    @JvmStatic
    fun getDeviceModel(): String = Build.MODEL ?: ""

    @JvmStatic
    fun getOsVersion(): String = Build.VERSION.RELEASE ?: ""

    @JvmStatic
    fun getAppName(context: Context): String =
        context.applicationInfo.loadLabel(context.packageManager).toString()

    @JvmStatic
    fun getAppVersion(context: Context): String = try {
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    } catch (e: Exception) {
        ""
    }

    /** The user agent the app's web pages receive: the system's, then the app's package and version. */
    @JvmStatic
    fun getUserAgent(context: Context): String {
        val system = System.getProperty("http.agent") ?: "Android ${Build.VERSION.RELEASE}"
        return "$system ${context.packageName}/${getAppVersion(context)}"
    }

    @Suppress("DEPRECATION")
    @JvmStatic
    fun isNetworkAvailable(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        return cm?.activeNetworkInfo?.isConnected == true
    }

    /** Starts the app again from its launcher activity, clearing the task. */
    @JvmStatic
    fun restartApp(context: Context) {
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName) ?: return
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        context.startActivity(intent)
    }
}
