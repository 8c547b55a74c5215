package we

import android.text.TextUtils
import android.view.View
import java.util.Locale

/** Whether the app's language is written right to left. */
object RtlHelper {

    @JvmStatic
    fun isRtl(): Boolean = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL
}
