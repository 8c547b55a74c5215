package app.live.broadcast

import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import app.ui.enter.EnterViewPositioner

/**
 * The run of a gift broadcast banner ([GiftBroadcastAdapter]) across the screen: at its end the
 * banner ([banner]'s row) leaves [rootView] and [positioner]'s listener is told, so the next
 * broadcast can run.
 */
class GiftAnimationListener(
    private val animation: Animation,
    private val banner: View,
    private val rootView: ViewGroup,
    private val positioner: EnterViewPositioner<*>,
) : Animation.AnimationListener {

    override fun onAnimationStart(animation: Animation?) {}

    override fun onAnimationRepeat(animation: Animation?) {}

    override fun onAnimationEnd(animation: Animation?) {
        if (animation !== this.animation) return
        // The banner runs inside the row inflated for it, which is what was added to rootView.
        val row = generateSequence(banner) { it.parent as? View }.firstOrNull { it.parent === rootView }
        banner.post {
            if (row != null) rootView.removeView(row)
            positioner.listener?.onDismiss()
        }
    }
}
