/*
 * Binds each PersonalizedBean into a grid cell of user_item_personalized_dress, setting its name,
 * tag, selection, worn marker and icon. Each visibility is assigned in both branches so recycled
 * holders are fully reset.
 */
package com.live.voice_room.debug.business.anim

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fengyou.books.R
import com.live.voice_room.bussness.user.personalized.data.bean.PersonalizedBean
import image.ImageLoader
import utils.ImageLoader as BackgroundHelper

class EnterAnimAdapter : BaseQuickAdapter<PersonalizedBean, BaseViewHolder>(R.layout.user_item_personalized_dress) {

    override fun convert(holder: BaseViewHolder, item: PersonalizedBean) {
        holder.setText(R.id.nameTv, item.name)
        val labelName = item.labelName

        val labelTv = holder.getView<TextView>(R.id.tagTv)
        // An empty labelName hides the tag view; the else branch clears a tag left on a reused
        // holder.
        if (labelName.isNotEmpty()) {
            labelTv.visibility = View.VISIBLE
            labelTv.text = item.labelName
        } else {
            labelTv.visibility = View.GONE
        }

        // selectLayout's selected state follows isSelect, and the check image shows only when
        // wearMark equals 1.
        holder.getView<View>(R.id.selectLayout).isSelected = item.isSelect
        holder.getView<ImageView>(R.id.selectImg).visibility =
            if (item.wearMark == 1) View.VISIBLE else View.GONE

        // The tag background is loaded whenever the helper is enabled, even if the tag was just
        // hidden above.
        if (BackgroundHelper
                .isEnabled()) {
            ImageLoader.loadBackground(context, labelTv, R.drawable.ic_personalized_tag_bg)
        }

        val imgView = holder.getView<ImageView>(R.id.img)
        // Type 4 checks isNullOrEmpty and uses ic_bubble_default without the loader. Every other
        // type checks only isEmpty and loads ic_personalized_default_avater through ImageLoader.
        if (item.type == 4) {
            if (item.iconFile.isNullOrEmpty()) {
                imgView.setImageResource(R.mipmap.ic_bubble_default)
            } else {
                ImageLoader.loadImage(context, imgView, item.iconFile, R.mipmap.ic_default_square)
            }
        } else  {
            if (item.iconFile.isEmpty()) {
                ImageLoader.loadImage(context, imgView, R.mipmap.ic_personalized_default_avater)
            } else {
                ImageLoader.loadImage(context, imgView, item.iconFile, R.mipmap.ic_default_square)
            }
        }
    }
}
