package we

import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes

/**
 * Shows short toasts without a context at hand: the application calls [init] once at start.
 */
object ToastUtils {

    private var context: Context? = null

    fun init(context: Context) {
        this.context = context.applicationContext ?: context
    }

    /** Shows [message]; an empty or null message shows nothing. */
    @JvmStatic
    fun show(message: String?) {
        val ctx = context ?: return
        if (message.isNullOrEmpty()) return
        Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show()
    }

    @JvmStatic
    fun show(@StringRes resId: Int) {
        val ctx = context ?: return
        show(ctx.getString(resId))
    }
}
