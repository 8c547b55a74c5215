package com.live.voice_room.bussness.square.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.fengyou.books.R
import com.hray.library.widget.shape.widget.HConstraintLayout
import com.hray.library.widget.shape.widget.HImageView
import com.live.voice_room.bussness.square.data.bean.Gift
import com.live.voice_room.bussness.square.data.bean.Square
import router.ScreenLinks

import ff.ViewClickUtil
import com.alibaba.fastjson.JSON
import nk.StringUtils
import image.ImageLoader

/**
 * Description: 广场中 礼物
 */
class SquareItemGiftView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : HConstraintLayout(context, attrs, defStyleAttr) {
    /**
     * Null until bindData succeeds. The avatar click handlers do nothing while it is null.
     */
    private var mSquareGift: Gift? = null

    init {
        inflate(context, R.layout.square_widget_item_gift, this)

        val giverAvatar = findViewById<HImageView>(R.id.iv_send_head)
        // The handler reads mSquareGift when clicked, so it always opens the user from the latest
        // bindData.
        ViewClickUtil.setClickListener(
            giverAvatar,
            View.OnClickListener { v: View? ->
                if (mSquareGift == null) {
                    return@OnClickListener
                }
                ScreenLinks.openUser(
                    context,
                    mSquareGift!!.giveUserId.toLong()
                )
            }
        )

        val receiverAvatar =
            findViewById<AppCompatImageView>(R.id.iv_target_head)
        ViewClickUtil.setClickListener(
            receiverAvatar,
            View.OnClickListener { v: View? ->
                if (mSquareGift == null) {
                    return@OnClickListener
                }
                ScreenLinks.openUser(
                    context,
                    mSquareGift!!.receiveUserId.toLong()
                )
            }
        )
    }


    /**
     * Gift info text: a name longer than 4 characters is cut to 3 characters when num is 10 or
     * more, otherwise to 4, then "...*" and num are added. For example, "Rose Bouquet" with 12
     * gives "Ros...*12", with 5 gives "Rose...*5", and "Rose" with 5 gives "Rose*5".
     */
    @SuppressLint("SetTextI18n")
    fun bindData(square: Square?) {
        // A null square returns early and leaves the previous gift's content and click targets in
        // place.
        if (square == null) {
            return
        }

        // content2 is parsed as Gift JSON, and the result is used below without a null check.
        val gift = JSON.parseObject(square.content2, Gift::class.java)
        mSquareGift = gift

        //礼物价值
        val diaMDTotal = findViewById<AppCompatTextView>(R.id.tv_gift_value)
        // The typeface is applied again on every bind, before the number is set.
        ViewClickUtil.applyFont(diaMDTotal, context.assets)
        findViewById<AppCompatTextView>(R.id.tv_gift_value).text = StringUtils.formatNumber(
            gift.diamondTotal.toString()
        )
        ImageLoader.loadImage(
            context,
            findViewById<HImageView>(R.id.iv_send_head),
            StringUtils.formatUrl(gift.userHeadImg)
        )
        ImageLoader.loadImage(
            context,
            findViewById<AppCompatImageView>(R.id.iv_target_head),
            StringUtils.formatUrl(gift.receiveUserHeadImg)
        )
        ImageLoader.loadImage(
            context,
            findViewById<AppCompatImageView>(R.id.square_gift_iv_img),
            StringUtils.formatUrl(gift.giftImg)
        )
        findViewById<AppCompatTextView>(R.id.square_gift_tv_giver).text = gift.giveUserNickName
        findViewById<AppCompatTextView>(R.id.square_gift_tv_receiver).text =
            gift.receiveUserNickName

        //礼物信息
        findViewById<AppCompatTextView>(R.id.square_gift_tv_info).text =
            if (gift.giftName.length > 4) if (gift.num.toInt() >= 10) gift.giftName.substring(
                0,
                3
            ) + "...*" + gift.num else gift.giftName.substring(
                0,
                4
            ) + "...*" + gift.num else gift.giftName + "*" + gift.num
    }
}
