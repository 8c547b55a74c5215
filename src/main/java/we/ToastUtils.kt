package we

import android.widget.Toast
import androidx.annotation.StringRes
import com.live.voice_room.app.App

/** Shows toasts without a context at hand, through the application's context. */
object ToastUtils {

    /** Shows [message] briefly; an empty or null message shows nothing. */
    @JvmStatic
    fun show(message: String?) = toast(message, Toast.LENGTH_SHORT)

    @JvmStatic
    fun show(@StringRes resId: Int) = show(App.context.getString(resId))

    /** Shows [message] for the long duration. */
    @JvmStatic
    fun showLong(message: String?) = toast(message, Toast.LENGTH_LONG)

    @JvmStatic
    fun showLong(@StringRes resId: Int) = showLong(App.context.getString(resId))

    private fun toast(message: String?, duration: Int) {
        if (message.isNullOrEmpty()) return
        Toast.makeText(App.context, message, duration).show()
    }
}
