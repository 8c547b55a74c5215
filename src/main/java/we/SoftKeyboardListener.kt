/*
 * Measures the soft keyboard on each global layout of an activity's decor view, as the gap between
 * the root view's bottom and the visible window frame, less the stable bottom inset. One listener
 * per activity is kept in a shared map: register replaces any earlier one, and the entry stays
 * until unregister removes it.
 */
package we

import android.app.Activity
import android.graphics.Rect
import android.os.Build
import android.view.View
import android.view.ViewTreeObserver

/** Reports the soft keyboard's height (0 when closed) of an activity whenever it changes. */
object SoftKeyboardListener {

    private val listeners = HashMap<Activity, ViewTreeObserver.OnGlobalLayoutListener>()

    @JvmStatic
    fun register(activity: Activity, onHeightChanged: (Int) -> Unit) {
        unregister(activity)
        val root: View = activity.window.decorView
        // Starting at -1 makes the first layout always report, even a closed keyboard's 0.
        var lastHeight = -1
        val listener = ViewTreeObserver.OnGlobalLayoutListener {
            val visible = Rect()
            root.getWindowVisibleDisplayFrame(visible)
            val navBar = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) root.rootWindowInsets?.stableInsetBottom ?: 0 else 0
            // E.g. root 2400, visible bottom 1500 and inset 120 give 780; a negative gap is
            // clamped to 0.
            val height = maxOf(root.rootView.height - visible.bottom - navBar, 0)
            if (height != lastHeight) {
                lastHeight = height
                onHeightChanged(height)
            }
        }
        root.viewTreeObserver.addOnGlobalLayoutListener(listener)
        listeners[activity] = listener
    }

    @JvmStatic
    fun unregister(activity: Activity) {
        listeners.remove(activity)?.let { activity.window.decorView.viewTreeObserver.removeOnGlobalLayoutListener(it) }
    }
}
