/*
 * Scales the title between full size on its selected page and minScale on the others, following
 * the pager's scroll fraction. The superclass blends the colour at the same time.
 */
package com.hray.library.widget.magic_indicator

import android.content.Context
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

/**
 * A title that blends its colour like [ColorTransitionPagerTitleView] and shrinks to [minScale]
 * when its page is not selected.
 */
class ScaleTransitionPagerTitleView(context: Context) : ColorTransitionPagerTitleView(context) {

    /**
     * Read only in the callbacks below, so a change shows from the next selection or scroll.
     */
    var minScale = 0.75f

    override fun onSelected(index: Int, totalCount: Int) {
        super.onSelected(index, totalCount)
        setScale(1f)
    }

    override fun onDeselected(index: Int, totalCount: Int) {
        super.onDeselected(index, totalCount)
        setScale(minScale)
    }

    override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {
        super.onLeave(index, totalCount, leavePercent, leftToRight)
        // With minScale 0.75 and leavePercent 0.4, the scale is 1 - 0.25*0.4 = 0.9.
        setScale(1f + (minScale - 1f) * leavePercent)
    }

    override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {
        super.onEnter(index, totalCount, enterPercent, leftToRight)
        // The same interpolation upward: enterPercent 0.4 gives 0.75 + 0.25*0.4 = 0.85.
        setScale(minScale + (1f - minScale) * enterPercent)
    }

    private fun setScale(scale: Float) {
        scaleX = scale
        scaleY = scale
    }
}
