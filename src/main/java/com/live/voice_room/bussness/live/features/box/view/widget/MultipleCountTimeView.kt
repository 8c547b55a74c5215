/*
 * Shows a reward multiplier with a countdown in seconds. setData stores the duration and starts a
 * one-second RxJava interval. Each tick decrements overDuration and updates the label. At zero the
 * interval ends: it is disposed, the listener is notified and the view is hidden. Detaching
 * disposes the interval, and attaching restarts it if seconds remain, so the countdown resumes
 * from the stored value.
 */
package com.live.voice_room.bussness.live.features.box.view.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.fengyou.books.R
import com.hray.library.util.rx.RxLifecycleUtils
import io.reactivex.Observable
import com.fengyou.books.R.id as ViewIds
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * 类描述：宝箱 多倍奖励 倒计时
 */
class MultipleCountTimeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        init()
    }

    private var disposable: Disposable? = null
    private fun init() {
        inflate(context, R.layout.live_box_widget_multiple, this)
    }

    interface OnTimeEndListener {
        fun onTimeEnd()
    }

    var listener: OnTimeEndListener? = null

    /**
     * Remaining seconds; 0 or less means no countdown and makes isTimeEnd true.
     */
    private var overDuration = 0

    /**
     * Unlike hideTimeView, this also notifies the listener.
     */
    private fun endTime() {
        overDuration = 0;
        if (disposable != null) {
            disposable!!.dispose()
            disposable = null
        }
        listener?.onTimeEnd()
        visibility = View.GONE
    }

    private fun startAnim() {
        if (overDuration <= 0) return

        findViewById<CountTimeCircleView>(ViewIds.countTimeCircleView).startAnim(overDuration)

        // Disposes any earlier interval so only one ever decrements overDuration.
        if (disposable != null) {
            disposable!!.dispose()
            disposable = null
        }
        // The first tick comes after one second. With duration 3 the label shows 2S, 1S, 0S, and
        // endTime runs on the third tick.
        disposable = Observable.interval(1, TimeUnit.SECONDS)
            .compose(RxLifecycleUtils.applySchedulers())
            .subscribe {
                overDuration--
                findViewById<TextView>(ViewIds.countTimeTv).text = "${overDuration}S"
                if (overDuration <= 0) {
                    endTime()
                }
            }
    }

    fun hideTimeView() {
        overDuration = 0;
        if (disposable != null) {
            disposable!!.dispose()
            disposable = null
        }
        visibility = View.GONE
    }

    fun isTimeEnd(): Boolean = overDuration <= 0

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Resumes after reattachment and restarts the circle animation with the remaining seconds
        // rather than the original duration.
        if (disposable == null && overDuration > 0) {
            startAnim()
        }
    }

    override fun onDetachedFromWindow() {
        disposable?.dispose()
        disposable = null
        super.onDetachedFromWindow()
    }

    fun setData(multiple: Int, duration: Int) {
        // A duration of 0 or less hides the view and starts no countdown.
        visibility = if (duration <= 0) View.GONE else View.VISIBLE
        findViewById<TextView>(ViewIds.multipleTv).text = "${multiple}${context.getString(R.string.multiple)}"
        findViewById<TextView>(ViewIds.countTimeTv).text = "${duration}S"
        //倒计时
        if (duration > 0) {
            overDuration = duration
            startAnim()
        }
    }

}
