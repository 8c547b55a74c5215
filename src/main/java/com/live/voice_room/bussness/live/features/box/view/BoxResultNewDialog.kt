/*
 * Shows the result of a box draw as a bottom popup: the total diamond worth with an inline diamond
 * icon, the won gifts laid out in one or two rows that pop in one after another, and buttons to
 * draw again once or ten times. The companion show sets the lottery result, price config and
 * listener on a new instance before showing it, because onCreate reads them at once. onCreate
 * fills the prices, wires the buttons and schedules the gift list, which the inner showResultList
 * overload fills row by row. The shared delayTime field staggers the animations across both rows.
 * Draw-again taps report 1 or 10 to the listener and then close the dialog.
 */
package com.live.voice_room.bussness.live.features.box.view

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ImageSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.fengyou.books.R
import com.live.voice_room.bussness.live.features.box.data.bean.KoiConfig
import com.live.voice_room.bussness.live.features.box.data.bean.KoiLottery
import com.lxj.xpopup.core.BottomPopupView
import com.lxj.xpopup.enums.PopupAnimation

import nk.UserSession

import ff.ViewClickUtil
import ff.setClickListener
import ff.setSpanColor

import image.ImageLoader

import com.lxj.xpopup.XPopup

import androidx.core.content.ContextCompat

import we.DensityUtils
import we.ToastUtils

class BoxResultNewDialog(context: Context) : BottomPopupView(context) {
    /**
     * Assigned only by the companion show before the popup is shown; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var koiLottery: KoiLottery
    private lateinit var koiConfig: KoiConfig
    /**
     * Receives how many draws were requested again, 1 or 10; when null, the buttons only close the
     * dialog.
     */
    private var mListener: ((Int) -> Unit)? = null

    companion object {
        fun show(
            context: Context,
            lottery: KoiLottery?,
            config: KoiConfig?,
            listener: ((Int) -> Unit)?
        ) {
            // Missing data shows nothing, since the lateinit fields could not be filled and
            // onCreate would throw.
            if (lottery == null || config == null) {
                return
            }
            // The popup is destroyed on dismiss, so each result needs a fresh instance;
            // drag-to-dismiss is turned off.
            XPopup.Builder(context)
                .popupAnimation(PopupAnimation.ScaleAlphaFromCenter)
                .isDestroyOnDismiss(true)
                .enableDrag(false)
                .asCustom(BoxResultNewDialog(context).also {
                    it.koiLottery = lottery
                    it.koiConfig = config
                    it.mListener = listener
                })
                .show()
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.live_box_dialog_result
    }

    /**
     * Caps the popup width at the full screen width.
     */
    override fun getMaxWidth(): Int {
        return DensityUtils.screenWidth()
    }


    override fun onCreate() {
        super.onCreate()
        val tensUseDia = koiConfig.tensUseDia
        val everyUseDia = koiConfig.everyUseDia
        setWinNum(everyUseDia, tensUseDia)
        findViewById<ConstraintLayout>(R.id.againOneView)
            .also { ViewClickUtil.scalePress(it, .84f, 200) }
            .setClickListener {
                // In juvenile mode the tap only shows a toast; the dialog stays open and the
                // listener is not called.
                if (UserSession.isJuvenileMode()) {
                    ToastUtils.show(context.getString(R.string.str_juvenile_use_restrict))
                    return@setClickListener
                }
                mListener?.invoke(1)
                dismiss()
            }
        findViewById<ConstraintLayout>(R.id.againTenView)
            .also { ViewClickUtil.scalePress(it, .84f, 200) }
            .setClickListener {
                if (UserSession.isJuvenileMode()) {
                    ToastUtils.show(context.getString(R.string.str_juvenile_use_restrict))
                    return@setClickListener
                }
                mListener?.invoke(10)
                dismiss()
            }
        findViewById<ImageView>(R.id.iv_close)
            .setOnClickListener { dismiss() }
        // Skips scheduling when the popup is already dismissed; otherwise the gift list is built
        // 200 ms later through the close button's post.
        if (findViewById<ImageView?>(R.id.iv_close) != null && !this.isDismiss)
            findViewById<ImageView>(R.id.iv_close)
                .postDelayed({ showResultList(koiLottery.winRecord) }, 200)
        val diaSpan = ImageSpan(context, R.mipmap.ic_live_box_diamond, ImageSpan.ALIGN_CENTER)
        val text = context.getString(R.string.koi_result, koiLottery.winDiamondWorth)
        val ssb = SpannableString(text)
        val num = koiLottery.winDiamondWorth.toString()
        // The icon goes on the first '*' in the formatted text, and the first occurrence of the
        // worth's digits is tinted; with a worth of 520, the three characters where "520" is found
        // turn yellow.
        val indexOf1 = ssb.indexOf("*")
        val indexOf = ssb.indexOf(num)
        if (indexOf >= 0) {
            ssb.setSpan(
                diaSpan,
                indexOf1,
                indexOf1 + 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            ssb.setSpanColor(
                Color.parseColor("#FCEE68"),
                indexOf,
                indexOf + num.length
            )
        }
        findViewById<TextView>(R.id.tv_result).text = ssb
    }

    private fun setWinNum(
        everyUseDia: Int,
        tensUseDia: Int,
    ) {
        // One drawable is shared by both price labels; setCompoundDrawablesRelative draws with the
        // bounds already set, so they are fixed here at 9 by 12 dp.
        val drawable: Drawable = ContextCompat.getDrawable(context, R.mipmap.ic_live_box_coin)!!
        drawable.setBounds(0, 0, DensityUtils.dp2px(9f), DensityUtils.dp2px(12f))
        findViewById<TextView>(R.id.tv_one_price).text = everyUseDia.toString()
        findViewById<TextView>(R.id.tv_one_price).setCompoundDrawablesRelative(drawable, null, null, null)
        findViewById<TextView>(R.id.tv_ten_price).text = tensUseDia.toString()
        findViewById<TextView>(R.id.tv_ten_price).setCompoundDrawablesRelative(drawable, null, null, null)
    }

    /**
     * First inflates one empty item per gift, then fills each child at its own index after a
     * growing delay, so the items appear one by one.
     */
    private fun showResultList(llLayout: LinearLayout, winRecord: List<KoiLottery.WinGift>) {
        winRecord.forEach {
            llLayout.addView(View.inflate(context, R.layout.live_box_rank_item, null))
        }
        winRecord.forEachIndexed { index, gift ->
            delayTime += 150
            postDelayed({
                // Posted work can fire after dismissal; returning here keeps it from filling the
                // views of a closed popup.
                if (this.isDismiss) return@postDelayed
                val findViewById = llLayout.getChildAt(index)
                ImageLoader.loadImage(context, findViewById.findViewById<ImageView>(R.id.iv_bg), gift.giftIcon)
                findViewById.findViewById<TextView>(R.id.tv_name).text =
                    gift.giftName + "x" + gift.giftNum
                findViewById.findViewById<TextView>(R.id.tv_diamond1).apply {
                    val drawable =
                        ContextCompat.getDrawable(context, R.mipmap.ic_diamond_32x28)!!.apply {
                            setBounds(0, 0, intrinsicWidth, intrinsicHeight)
                        }
                    setCompoundDrawablesRelative(drawable, null, null, null)
                    text = gift.diamondNum.toString()
                }
                // Each item grows from 80% to 110% and then settles at full size over 200 ms.
                val p1 = PropertyValuesHolder.ofFloat("scaleX", 0.8f, 1.1f, 1f)
                val p2 = PropertyValuesHolder.ofFloat("scaleY", 0.8f, 1.1f, 1f)
                val scaleBigAnim = ObjectAnimator.ofPropertyValuesHolder(findViewById, p1, p2)
                scaleBigAnim.duration = 200
                scaleBigAnim.start()
            }, delayTime)
        }
    }

    /**
     * Running total of stagger delays in ms. It is never reset and is shared by both rows.
     */
    private var delayTime = 0L

    private fun showResultList(winRecord: List<KoiLottery.WinGift>?) {
        if (winRecord == null) return
        // 1 to 4 gifts go into one row and the second row is hidden; 5, 6 or 7 put 2, 3 or 4 in
        // the first row and the remaining 3 in the second. Any other count, zero included, matches
        // no branch and shows no gifts.
        when (winRecord.size) {
            in 1..4 -> {
                val lLayout = findViewById<LinearLayout>(R.id.ll_gift)
                showResultList(lLayout, winRecord)
                findViewById<LinearLayout>(R.id.ll_gift2).visibility = View.GONE
            }

            5 -> {
                findViewById<LinearLayout>(R.id.ll_gift).let { showResultList(it, winRecord.subList(0, 2)) }
                findViewById<LinearLayout>(R.id.ll_gift2).let { showResultList(it, winRecord.subList(2, 5)) }
                findViewById<LinearLayout>(R.id.ll_gift2).visibility = View.VISIBLE
            }

            6 -> {
                findViewById<LinearLayout>(R.id.ll_gift).let { showResultList(it, winRecord.subList(0, 3)) }
                findViewById<LinearLayout>(R.id.ll_gift2).let { showResultList(it, winRecord.subList(3, 6)) }
                findViewById<LinearLayout>(R.id.ll_gift2).visibility = View.VISIBLE
            }

            7 -> {
                findViewById<LinearLayout>(R.id.ll_gift).let { showResultList(it, winRecord.subList(0, 4)) }
                findViewById<LinearLayout>(R.id.ll_gift2).let { showResultList(it, winRecord.subList(4, 7)) }
                findViewById<LinearLayout>(R.id.ll_gift2).visibility = View.VISIBLE
            }
        }
    }

}
