package com.hray.library.widget.magic_indicator

import android.content.Context
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

/**
 * The base of the app's own pager indicators: a [LinePagerIndicator] of fixed width by default,
 * whose sizes may also be given in whole pixels.
 */
open class LinePagerIndicatorEx(context: Context) : LinePagerIndicator(context) {
    init {
        mode = MODE_EXACTLY
        lineWidth = 16 * context.resources.displayMetrics.density
    }

    fun setLineWidth(px: Int) {
        lineWidth = px.toFloat()
    }

    fun setLineHeight(px: Int) {
        lineHeight = px.toFloat()
    }
}
