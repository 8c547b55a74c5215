/*
 * Builds label bitmaps showing a gift's name, win percentage and diamond price, and draws them at
 * each gift's own x and y plus a fixed offset. A label is inflated from a layout and measured. It
 * is then laid out and drawn into an ARGB bitmap that is stored on the gift object. onDraw paints
 * a single gift at one fixed offset, or several gifts at offsets chosen by their index in
 * specialOffset. Callers set each gift's x and y before showing it, since onDraw reads them as
 * they are.
 */
package com.live.voice_room.bussness.live.features.box.view.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import com.fengyou.books.R
import com.live.voice_room.bussness.live.features.box.data.bean.KoiConfig
import we.DensityUtils
import utils.ImageLoader
import we.KeyboardUtils

/**
 * 类描述：宝箱内的礼物信息浮空View
 */
class GiftInfoFloatView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var bitmapList: MutableList<KoiConfig.Gift> = mutableListOf()
    /**
     * Uses the measured size, so the view must already be measured; getView does this. A zero
     * width or height makes Bitmap.createBitmap throw.
     */
    private fun createBitmap(v: View): Bitmap {
        val w = v.measuredWidth
        val h = v.measuredHeight
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        v.layout(0, 0, w, h)
        v.draw(canvas)
        return bitmap
    }

    private fun getView(gift: KoiConfig.Gift): View {
        val v = inflate(context, R.layout.live_box_widget_gift_info, null)
        val giftNameTv = v.findViewById<TextView>(R.id.giftNameTv)
        val giftMoneyTv = v.findViewById<TextView>(R.id.giftMoneyTv)
        val sb = StringBuilder()
        // Both branches print winProbability × 100, so 0.05 becomes 5 before formatting. When
        // ImageLoader.isEnabled() is true the percent sign comes before the number, as in "(%5)";
        // otherwise it comes after, as in "(5%)".
        if (ImageLoader.isEnabled()) {
            sb.append(gift.giftName)
            sb.append("(%").append(KeyboardUtils.formatDecimal(gift.winProbability.toDouble() * 100))
            sb.append(")")
        } else {
            sb.append(gift.giftName).append("(").append(KeyboardUtils.formatDecimal(gift.winProbability.toDouble() * 100))
            sb.append("%)")
        }

        giftNameTv.text = sb.toString()
        giftMoneyTv.text = context.getString(R.string.price_diamond_format, gift.diamondNum)
        // A spec of 0 is UNSPECIFIED with size 0, so the label takes its content size, and
        // createBitmap uses that size.
        v.measure(0, 0)
        return v
    }

    // Offsets of each gift label when several gifts are shown at once
    private var specialOffset = listOf(
        intArrayOf(DensityUtils.dp2px(-30f), DensityUtils.dp2px(-50f)),
        intArrayOf(DensityUtils.dp2px(60f), DensityUtils.dp2px(-40f)),
        intArrayOf(DensityUtils.dp2px(60f), DensityUtils.dp2px(-20f)),
        intArrayOf(DensityUtils.dp2px(60f), DensityUtils.dp2px(20f)),
        intArrayOf(DensityUtils.dp2px(-30f), DensityUtils.dp2px(40f)),
        intArrayOf(DensityUtils.dp2px(-80f), DensityUtils.dp2px(10f)),
        intArrayOf(DensityUtils.dp2px(-80f), DensityUtils.dp2px(-10f))
    )

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (bitmapList.size > 0) {
            // A single gift is shifted 40dp left and 20dp down from its point.
            if (bitmapList.size == 1) {
                val gift = bitmapList[0]
                canvas.drawBitmap(gift.bitmap!!, gift.x + DensityUtils.dp2px(-40f), gift.y + DensityUtils.dp2px(20f), Paint())
            } else {
                bitmapList.forEach {
                    // Each gift's offset comes from its position in the list, so the list order
                    // decides where each label sits.
                    val offset = specialOffset[bitmapList.indexOf(it)]
                    canvas.drawBitmap(it.bitmap!!, it.x + offset[0], it.y + offset[1], Paint())
                }
            }
        }
    }

    fun showGiftInfo(gift: KoiConfig.Gift) {
        bitmapList.clear()
        // Reuses a bitmap already stored on the gift; showGiftInfoList always rebuilds its
        // bitmaps.
        if (gift.bitmap == null) gift.bitmap = createBitmap(getView(gift))
        bitmapList.add(gift)
        visibility = VISIBLE
        invalidate()
    }


    fun showGiftInfoList(gifts: List<KoiConfig.Gift>) {
        bitmapList.clear()
        gifts.forEach {
            it.bitmap = createBitmap(getView(it))
            bitmapList.add(it)
        }
        visibility = VISIBLE
        // Keeps the first gift at index 0 so it always gets specialOffset[0], and shuffles the
        // rest into random offset slots.
        if (ImageLoader.isEnabled()) {
            val gift = bitmapList.removeAt(0)
            bitmapList.shuffle()
            bitmapList.add(0, gift)
        }
        invalidate()
    }

}
