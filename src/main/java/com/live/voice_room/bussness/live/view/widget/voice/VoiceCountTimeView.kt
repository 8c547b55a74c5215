/*
 * Plays a start countdown, showing each number from timeTotal down to 1 for one second with a
 * shrinking, bouncing scale animation. startAnim shows the current number and then schedules
 * itself through DelayTimeUtil after 1000 ms with the count lowered by one. When the count reaches
 * 0, it notifies the listener and hides itself. Detaching the view cancels the pending step.
 */
package com.live.voice_room.bussness.live.view.widget.voice

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.fengyou.books.R
import kotlinx.android.synthetic.main.widget_live_voice_start_count_time_view.view.*
import we.DelayTimeUtil

class VoiceCountTimeView : ConstraintLayout {

    constructor(context: Context?) : this(context, null)
    constructor(context: Context?, attributeSet: AttributeSet?) : this(context, attributeSet, 0)
    constructor(context: Context?, attributeSet: AttributeSet?, defaultStyle: Int) : super(
        context!!, attributeSet, defaultStyle
    ) {
        init()
    }

    private var mDelayTimeUtil: DelayTimeUtil? = null
    lateinit var onActionListener: OnCountFinishListener

    interface OnCountFinishListener {
        fun onCountFinished()
    }

    /**
     * Counts down in place and is never reset. A later startAnim call after the countdown has
     * finished therefore notifies the listener and hides the view at once.
     */
    private var timeTotal = 3

    private fun init() {
        inflate(context, R.layout.widget_live_voice_start_count_time_view, this)
        mDelayTimeUtil = DelayTimeUtil()
    }

    /**
     * 倒计时
     */
    private fun startNumAnim(i: Int) {
        countTv.text = i.toString()
        // The number starts at three times its size and settles to normal size with a small
        // bounce. The 1000 ms duration matches the one-second step in startAnim.
        val oa3 = ObjectAnimator.ofFloat(countTv, "scaleX", 3f, 2f, 1F, 1.2F, 1.5F, 1.2F, 1f)
        val oa4 = ObjectAnimator.ofFloat(countTv, "scaleY", 3f, 2f, 1F, 1.2F, 1.5F, 1.2F, 1f)
        val oa5 = ObjectAnimator.ofFloat(frMain, "scaleX", 1.4f, 1.2f, 1f, 1.1F, 1.2F, 1.1F, 1f)
        val oa6 = ObjectAnimator.ofFloat(frMain, "scaleY", 1.4f, 1.2f, 1f, 1.1F, 1.2F, 1.1F, 1f)
        val animatorSet = AnimatorSet()
        animatorSet.duration = 1000
        animatorSet.playTogether(oa3, oa4, oa5, oa6)
        animatorSet.start()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancelling the pending delay stops the chain, so after detachment the remaining numbers
        // and onCountFinished never run.
        mDelayTimeUtil?.cancel()
    }

    fun startAnim() {
        // Tracing from 3: the view shows 3, then 2, then 1, one second apart. On the next call the
        // count is 0, so the listener fires, which needs onActionListener to have been set, and
        // the view is hidden.
        if (timeTotal <= 0) {
            onActionListener.onCountFinished()
            visibility = View.GONE
        } else {
            visibility = View.VISIBLE
            startNumAnim(timeTotal)
            mDelayTimeUtil?.delay(1000) {
                timeTotal -= 1
                startAnim()
            }
        }
    }

}
