// Stand-in for guideview's com.binioter.guideview.Component (library not served here): the view a
// guide shows beside its target.
package com.binioter.guideview

import android.view.LayoutInflater
import android.view.View

/**
 * One piece of a guide: its view, the side of the target it sits on ([getAnchor]), how it lines up
 * along that side ([getFitPosition]) and a shift in dp ([getXOffset], [getYOffset]).
 */
interface Component {
    fun getView(inflater: LayoutInflater?): View

    /** [ANCHOR_LEFT], [ANCHOR_TOP], [ANCHOR_RIGHT], [ANCHOR_BOTTOM] or [ANCHOR_OVER]. */
    fun getAnchor(): Int

    /** [FIT_START], [FIT_END] or [FIT_CENTER]: the edges of view and target that line up. */
    fun getFitPosition(): Int

    fun getXOffset(): Int

    fun getYOffset(): Int

    companion object {
        const val ANCHOR_LEFT = 1
        const val ANCHOR_TOP = 2
        const val ANCHOR_RIGHT = 3
        const val ANCHOR_BOTTOM = 4
        const val ANCHOR_OVER = 5
        const val FIT_START = 16
        const val FIT_END = 32
        const val FIT_CENTER = 48
    }
}
