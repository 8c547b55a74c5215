package util

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager

/** Lets go of what the system's input service still holds of a closing activity. */
object AppUrls {
    fun release(activity: Activity) {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
        activity.currentFocus?.let { imm.hideSoftInputFromWindow(it.windowToken, 0) }
        activity.window?.decorView?.clearFocus()
    }
}
