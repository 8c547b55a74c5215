package we

import android.content.Context
import androidx.annotation.StringRes

/**
 * Reads string resources without a context at hand: the application calls [init] once at start.
 */
object ResourceHelper {

    private lateinit var context: Context

    fun init(context: Context) {
        this.context = context.applicationContext ?: context
    }

    fun getString(@StringRes resId: Int, vararg formatArgs: Any?): String =
        context.getString(resId, *formatArgs)
}
