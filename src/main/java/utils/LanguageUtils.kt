/*
 * Reads the direction from the default locale on each call, so a locale change takes effect at
 * once.
 */
package utils

import android.text.TextUtils
import android.view.View
import java.util.Locale

/** The app language's writing direction. */
object LanguageUtils {

    @JvmStatic
    fun isRtl(): Boolean = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL
}
