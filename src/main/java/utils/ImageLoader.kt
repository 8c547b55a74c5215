package utils

import android.app.ActivityManager
import android.content.Context
import android.content.res.Resources
import android.text.TextUtils
import android.view.View
import com.live.voice_room.app.App
import gk.ApiClient
import java.text.DecimalFormat
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * App-wide flags and settings read by the screens: locale facts (right-to-left, percent sign
 * placement, date formats), device facts (low-end, small screen), the backend environment, and
 * feature switches that the app's configuration turns on (all off until set).
 */
object ImageLoader {

    /** The general feature switch the screens check before showing an optional decoration. */
    @JvmStatic
    var enabled = false

    /** Whether the room tabs show their badge. */
    @JvmStatic
    var isBadgeEnabled = false

    /** Whether unread counts are hidden in the public screen. */
    @JvmStatic
    var hideCount = false

    /** Whether seat labels are plain text instead of images. */
    @JvmStatic
    var plainText = false

    /** The head-image sex switch of the empty-room dialog. */
    @get:JvmName("headSexSwitch")
    @JvmStatic
    var headSex = false

    @JvmStatic
    fun isEnabled(): Boolean = enabled

    @JvmStatic
    fun isHideCount(): Boolean = hideCount

    @JvmStatic
    fun shouldShowPlainText(): Boolean = plainText

    @JvmStatic
    fun getHeadSex(): Boolean = headSex

    /** True when the current locale is written right to left. */
    @JvmStatic
    fun isRtl(): Boolean =
        TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL

    /** True when the current locale writes the percent sign before the number (e.g. "%5"). */
    @JvmStatic
    fun isPercentBeforeNumber(): Boolean =
        (NumberFormat.getPercentInstance() as? DecimalFormat)?.toPattern()?.startsWith("%") == true

    @JvmStatic
    fun getDateFormat(pattern: String): SimpleDateFormat = SimpleDateFormat(pattern, Locale.getDefault())

    /** True when the backend is a local test server rather than the live one. */
    @JvmStatic
    fun isTestEnv(): Boolean = ApiClient.baseUrl().let { "127.0.0.1" in it || "localhost" in it }

    @JvmStatic
    fun isLowEndDevice(): Boolean =
        (App.context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager)?.isLowRamDevice == true

    /** True for screens narrower than 360dp. */
    @JvmStatic
    fun isSmallScreen(): Boolean = Resources.getSystem().configuration.screenWidthDp in 1 until 360

    /** Readies an alpha-video view for the optional decoration: the video fills the view. */
    @JvmStatic
    fun loadMp4(view: com.live.voice_room.common.widget.Mp4AlphaPlayView?) {
        view?.setScaleType(com.tencent.qgame.animplayer.util.ScaleType.FIT_XY)
    }
}
