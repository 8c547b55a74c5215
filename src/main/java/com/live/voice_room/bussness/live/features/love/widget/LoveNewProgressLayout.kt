/*
 * Shows a horizontal progress bar from an inflated layout. The fill image is slid left by the
 * unfilled share of a fixed 58dp width, and an empty hint and a full marker are toggled.
 * setMaxProgress needs a positive value before setProgress can move the fill. Until then
 * setProgress only updates the two indicators and leaves the fill where it was.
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

class LoveNewProgressLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ConstraintLayout(context, attrs) {

    private var maxProgress: Int = 0
    private var currProgress: Int = 0
    private val progressViewW = DensityUtils.dp2px(58f)

    init {
        inflate(context, R.layout.widget_love_new_progress, this)
    }

    fun setMaxProgress(maxProgress: Int) {
        this.maxProgress = maxProgress
    }

    fun setProgress(progress: Int) {
        // Both indicators are set before the guard below, so they follow progress even while
        // maxProgress is unset. The full marker appears only when maxProgress is positive.
        findViewById<AppCompatTextView>(ViewIds.progressEmptyTv).visibility = if (progress > 0) View.GONE else View.VISIBLE
        findViewById<AppCompatImageView>(ViewIds.progressFullIv).visibility = if (progress >= maxProgress && maxProgress > 0) View.VISIBLE else View.GONE
        if (maxProgress <= 0 || progressViewW <= 0) {
            runCatching { throw Exception("LoveNewProgressView:请设置maxProgress：${maxProgress}  viewW：$progressViewW") }
            return
        }
        // Negative values are ignored. Values above
        // maxProgress are clamped to it.
        if (progress < 0) return
        val tempMax = maxProgress
        val temp = if (progress > maxProgress) tempMax else progress
        currProgress = temp
        // The offset is the unfilled share of the width. With maxProgress 10 and progress 4, currW
        // is 0.6 × 58dp, so the fill shifts left about 34.8dp; at or above max it is 0.
        val currW = (1 - (temp / tempMax.toFloat())) * progressViewW
        findViewById<AppCompatImageView>(ViewIds.progressIv).translationX = -currW
    }
}
