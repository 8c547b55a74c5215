/*
 * Shows a short banner in a live room for a poor or very poor network. The layout is inflated
 * once, when the view is built. Each show call makes the view visible, sets the container's
 * selected state, icon and text, and hides it again one second later.
 */
package com.live.voice_room.bussness.live.view.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.fengyou.books.R
import com.hray.library.widget.shape.widget.HLinearLayout

import com.fengyou.books.R.id as ViewIds

/**
 * 网络差
 * 巨差
 */
class LiveNetworkStateView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attributeSet, defStyleAttr) {

    init {
        initUi()
    }

    private fun initUi() {
        inflate(context, R.layout.widget_live_network_state, this)
    }

    fun showPoolNetwork() {
        visibility = VISIBLE
        findViewById<HLinearLayout>(ViewIds.llNetworkState).isSelected = false
        findViewById<ImageView>(ViewIds.ivNetworkState).setImageResource(R.mipmap.ic_live_network_bad)
        findViewById<TextView>(ViewIds.tvNetworkState).text = context.getString(R.string.network_bad)
        // The banner is hidden with INVISIBLE rather than GONE, so it keeps its space in the
        // parent layout. The 1000 ms delay is counted from each call.
        postDelayed({
            visibility = INVISIBLE
        }, 1000)
    }

    fun showVeryPoolNetwork() {
        visibility = VISIBLE
        // Selected is true only for the very-poor state. Apart from the icon and text, this is the
        // only difference from showPoolNetwork.
        findViewById<HLinearLayout>(ViewIds.llNetworkState).isSelected = true
        findViewById<ImageView>(ViewIds.ivNetworkState).setImageResource(R.mipmap.ic_live_network_so_bad)
        findViewById<TextView>(ViewIds.tvNetworkState).text = context.getString(R.string.network_very_bad)
        postDelayed({
            visibility = INVISIBLE
        }, 1000)
    }

}
