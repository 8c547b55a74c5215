package popup

import android.content.Context
import com.lxj.xpopup.XPopup

/** Shows the app's popups through XPopup. */
object PopupHelper {

    /** XPopup's builder for [context]. */
    @JvmStatic
    @Suppress("FunctionName")
    fun XPopupBuilder(context: Context): XPopup.Builder = XPopup.Builder(context)
}
