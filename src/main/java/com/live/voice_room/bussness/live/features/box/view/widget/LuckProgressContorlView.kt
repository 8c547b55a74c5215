/*
 * Shows a luck total and the current value next to a LuckyProgressView, and passes taps on the
 * action text to onActionListener. setData writes both numbers and moves the current-value label
 * with a ConstraintSet margin. It then hands the clamped current value and threshold to the bar.
 */
package com.live.voice_room.bussness.live.features.box.view.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.fengyou.books.R
import com.fengyou.books.R.id as ViewIds
import we.DensityUtils

class LuckProgressContorlView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        init()
    }

    private fun init() {
        inflate(context, R.layout.live_box_widget_lucky, this)
        findViewById<AppCompatTextView>(ViewIds.luckyActionTv).setOnClickListener {
            onActionListener?.onAction()
        }
    }

    interface OnActionListener {
        fun onAction()
    }

    var onActionListener: OnActionListener? = null

    fun setData(all: Int, current: Int, min: Int) {
        // A negative current value is clamped to 0 only for the bar; the label text and margin use
        // the raw value.
        val c = if (current < 0) 0 else current
        findViewById<TextView>(ViewIds.luckyAllTv).text = all.toString()
        findViewById<TextView>(ViewIds.luckyCurrentTv).text = current.toString()
        // Move the current value label along the progress bar
        val constraintSet = ConstraintSet()
        constraintSet.clone(findViewById<TextView>(ViewIds.luckyCurrentTv).parent as ConstraintLayout)
        // Side 4 is ConstraintSet.BOTTOM, so a negative bottom margin pulls the label down as
        // progress falls. With current 30 and all 120 the margin is -(0.75 × 128dp) = -96dp; at
        // current equal to all it is 0.
        constraintSet.setMargin(findViewById<TextView>(ViewIds.luckyCurrentTv).id, 4, (-(DensityUtils.dp2px(128f) * (1 - current.toFloat() / all))).toInt())
        constraintSet.applyTo(findViewById<TextView>(ViewIds.luckyCurrentTv).parent as ConstraintLayout)
        findViewById<LuckyProgressView>(ViewIds.luckyProgressView).setLucky(c, all, min)
    }

}
