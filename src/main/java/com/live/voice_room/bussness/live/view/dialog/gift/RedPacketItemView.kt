/*
 * Offers a choice between a gift packet and a diamond packet, each shown as a text view with a
 * 46dp top icon. Tapping one gives it the selected background, clears the other one, and reports 0
 * for the gift option or 1 for the diamond option to RedPacketListener. Neither option starts out
 * selected.
 */
package com.live.voice_room.bussness.live.view.dialog.gift

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.fengyou.books.R
import com.fengyou.books.R.id as ViewIds
import androidx.core.content.ContextCompat
import we.DensityUtils

class RedPacketItemView @JvmOverloads constructor(context:Context,attrs: AttributeSet? = null, defStyleAttr:Int = 0
) : ConstraintLayout(context,attrs,defStyleAttr){
    var mRedPacketListener:RedPacketListener? = null
    init{
        inflate(context,R.layout.widget_red_packet_view,this)
        initView()
    }


    private fun initView(){
        // setCompoundDrawablesRelative draws the drawable with the bounds it already has, so the
        // 46dp bounds must be set first or the icon has no size.
        var drawableTop = ContextCompat.getDrawable(context,R.mipmap.gift_packet)
        drawableTop?.setBounds(0, 0, DensityUtils.dp2px(46f), DensityUtils.dp2px(46f))
        val tvGift = findViewById<AppCompatTextView>(ViewIds.tv_gift_packet)
        tvGift.setCompoundDrawablesRelative(null,drawableTop,null,null)
        drawableTop = ContextCompat.getDrawable(context,R.mipmap.diamond_packet)
        drawableTop?.setBounds(0, 0, DensityUtils.dp2px(46f), DensityUtils.dp2px(46f))
        val tvDmoand = findViewById<AppCompatTextView>(ViewIds.tv_diamond_packet)
        tvDmoand.setCompoundDrawablesRelative(null,drawableTop,null,null)
        // The selection lives only in the two backgrounds; no field records which option is
        // chosen.
        tvGift.setOnClickListener {
            tvGift.setBackgroundResource(R.drawable.gift_selected_bg)
            tvDmoand.background = null
            mRedPacketListener?.onPacketSelected(0)
        }
        tvDmoand.setOnClickListener {
            tvDmoand.setBackgroundResource(R.drawable.gift_selected_bg)
            tvGift.background = null
            mRedPacketListener?.onPacketSelected(1)
        }
    }

    interface RedPacketListener{
        fun onPacketSelected(position:Int)
    }
}
