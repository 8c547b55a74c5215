/*
 * Runs an endless scale pulse on an ImageView and keeps the running animator in the view's tag
 * under R.id.animTag, so a later stopPulse on the same view can find it, cancel it and reset the
 * scale. startPulse calls stopPulse first, so repeated starts on one view never stack animators.
 */
package app.anim

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.widget.ImageView
import com.fengyou.books.R

/**
 * 呼吸循环缩放动画工具类
 * 用于对ImageView进行脉冲式缩放动画
 */
object PulseAnimator {

    /**
     * 对目标ImageView设置呼吸循环动画
     * @param imageView 目标ImageView
     */
    fun startPulse(imageView: ImageView) {
        stopPulse(imageView)
        val scaleX = PropertyValuesHolder.ofFloat("scaleX", 0.8f, 1.2f)
        val scaleY = PropertyValuesHolder.ofFloat("scaleY", 0.8f, 1.2f)
        // Each one-second leg scales from 0.8 to 1.2 and REVERSE plays it back, so one full
        // grow-and-shrink cycle takes two seconds and repeats until cancelled.
        val animator = ObjectAnimator.ofPropertyValuesHolder(imageView, scaleX, scaleY).apply {
            duration = 1000L
            repeatCount = ObjectAnimator.INFINITE
            repeatMode = ObjectAnimator.REVERSE
            // 尝试强制将系统动画时长缩放设为1
            try {
                // Reflective call on the static method; if it is absent or fails, the Throwable is
                // swallowed and the pulse still starts.
                ValueAnimator::class.java.getMethod("setDurationScale", Float::class.javaPrimitiveType)
                    .invoke(null, 1f)
            } catch (_: Throwable) {}
        }
        animator.start()
        // This tag is the only link stopPulse has to the animator; without it the animation could
        // not be cancelled here.
        imageView.setTag(R.id.animTag, animator)
    }

    /**
     * 停止呼吸动画并复位缩放
     * @param imageView 目标ImageView
     */
    fun stopPulse(imageView: ImageView) {
        (imageView.getTag(R.id.animTag) as? ObjectAnimator)?.let { animator ->
            animator.cancel()
            // Cancel leaves the view at whatever scale it had reached, so both axes are set back
            // to 1.
            imageView.scaleX = 1f
            imageView.scaleY = 1f
        }
    }
}
