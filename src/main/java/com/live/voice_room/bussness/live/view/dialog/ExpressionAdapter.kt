/*
 * Binds each Expression to an item_emoji grid cell, writing its name into tv_name and loading its
 * icon into iv_img through ImageLoader.
 */
package com.live.voice_room.bussness.live.view.dialog

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fengyou.books.R
import com.live.voice_room.bussness.live.data.bean.Expression
import image.ImageLoader

/**
 * The adapter keeps no state of its own beyond the list it is given.
 */
class ExpressionAdapter: BaseQuickAdapter<Expression, BaseViewHolder>(R.layout.item_emoji) {
    override fun convert(holder: BaseViewHolder, item: Expression) {
        holder.setText(R.id.tv_name, item.name)
        ImageLoader.loadImage(context, holder.getView<ImageView>(R.id.iv_img), item.icon)
    }
}
