/*
 * Spins the image endlessly at constant speed, one full turn per second, from startAnim until
 * stopAnim or detachment; stopping always sets it upright again.
 */
package com.hray.library.widget.refresh

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import androidx.appcompat.widget.AppCompatImageView

/** The loading image: it turns round while animating, between [startAnim] and [stopAnim]. */
class VShowAnimImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private var animator: ObjectAnimator? = null

    fun startAnim() {
        // A second start while spinning keeps the current spin instead of restarting it from zero.
        if (animator?.isRunning == true) return
        animator = ObjectAnimator.ofFloat(this, ROTATION, 0f, 360f).apply {
            duration = 1000L
            repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()
            start()
        }
    }

    fun stopAnim() {
        animator?.cancel()
        animator = null
        // Cancelling leaves the rotation wherever it was, so it is reset by hand.
        rotation = 0f
    }

    override fun onDetachedFromWindow() {
        // Ends the infinite animator when the view leaves the window, so it does not keep running
        // off screen.
        stopAnim()
        super.onDetachedFromWindow()
    }
}
