/*
 * Binds each LoveGift to a list row, breaking some names onto two lines and filling the
 * probability text with either a column label or the gift's chance as a percentage.
 */
package com.live.voice_room.bussness.live.features.love.widget

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fengyou.books.R
import we.KeyboardUtils
import com.live.voice_room.bussness.live.features.love.data.bean.LoveGift
import java.util.Locale

class GiftAdapter : BaseQuickAdapter<LoveGift, BaseViewHolder>(R.layout.live_love_wishing_widget_item_play) {

    override fun convert(holder: BaseViewHolder, item: LoveGift) {
        val nameTv = holder.getView<TextView>(R.id.giftNameTv)
        // The length check runs first, so a four-character name splits 2+2 (for example "ABCD"
        // becomes "AB\nCD") even if it contains 520. Otherwise a name containing "520" is split
        // after its first three characters wherever 520 appears (for example "520Rose" becomes
        // "520\nRose"). That is always a valid cut, since such a name has at least three
        // characters.
        val nameStr = when {
            item.giftName.length == 4 -> {
                val temp = item.giftName.subSequence(0, 2).toString()
                temp + "\n" + item.giftName.subSequence(2,4)
            }
            item.giftName.contains("520") -> {
                val temp = item.giftName.subSequence(0, 3).toString()
                temp + "\n" + item.giftName.subSequence(3,item.giftName.length)
            }
            else -> item.giftName
        }
        nameTv.text = nameStr
        // A negative chanceRate marks the header row that WishingPlayDetailView inserts. That row
        // shows the probability label instead of a number and returns early.
        if (item.chanceRate < 0) {
            nameTv.visibility = View.VISIBLE
            holder.setText(R.id.giftProbabilityTv, context.getString(R.string.probability))
            return
        }
        // chanceRate is a fraction: 0.25 becomes 25 before formatting, and the format_hundred
        // string is appended after it.
        val probability = String.format(Locale.US, "%s%s", KeyboardUtils.formatDecimal(item.chanceRate * 100), context.getString(R.string.format_hundred))
        holder.setText(R.id.giftProbabilityTv, probability)
        nameTv.visibility = View.VISIBLE
    }

}
