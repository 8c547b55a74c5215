/*
 * Shows a vertical progress bar from an inflated layout. The fill image slides down by the
 * unfilled share of a fixed 127.4dp height, and a full label appears once progress reaches
 * maxProgress. Until setMaxProgress receives a positive value, setProgress returns without
 * touching any view.
 */
package com.live.voice_room.bussness.live.features.love.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.fengyou.books.R
import com.fengyou.books.R.id as ViewIds
import we.DensityUtils

class LoveVerticalProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ConstraintLayout(context, attrs) {

    private var maxProgress: Int = 0
    private val progressViewH = DensityUtils.dp2px(127.4f)
    /**
     * Starting at -1 lets the first non-negative progress, including 0, always be applied.
     */
    private var currProgress: Int = -1

    init {
        inflate(context, R.layout.widget_love_new_vertical_progress, this)
    }

    fun setMaxProgress(maxProgress: Int) {
        this.maxProgress = maxProgress
    }

    fun setProgress(progress: Int) {
        if (maxProgress <= 0 || progressViewH <= 0) {
            runCatching { throw Exception("LoveNewProgressView:请设置maxProgress：${maxProgress}  viewH：$progressViewH") }
            return
        }
        findViewById<AppCompatTextView>(ViewIds.progressFullTv).visibility = if (progress >= maxProgress && maxProgress > 0) View.VISIBLE else View.GONE
        // A repeated value returns here, but only after the full label above has been refreshed.
        if (progress < 0 || progress == currProgress) return
        val tempMax = maxProgress
        val tempProgress = if (progress > tempMax) tempMax else progress
        currProgress = tempProgress

        val lastX = progressViewH
        // With maxProgress 5 and progress 2, the image moves down 0.6 × 127.4dp; at or above max
        // it sits at 0.
        val currY = (1 - tempProgress / tempMax.toFloat()) * lastX
        findViewById<AppCompatImageView>(ViewIds.progressIv).translationY = currY
    }

}
