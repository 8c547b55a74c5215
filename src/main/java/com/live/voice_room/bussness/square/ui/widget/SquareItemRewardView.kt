/*
 * Shows a locked-content panel for a square post, with the price text and a reward button, in one
 * of two layout variants. bindData stores the post and writes the formatted amount into both lock
 * labels. While the view is attached, a pre-draw listener uses the measured height to show either
 * the vertical or the horizontal pair of lock and reward views. A tap on the panel itself can only
 * show a pay-to-see toast, while a tap on either reward button goes to the RewardClickListener
 * after a login check.
 */
package com.live.voice_room.bussness.square.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewTreeObserver
import androidx.appcompat.widget.AppCompatTextView
import com.fengyou.books.R
import com.hray.library.widget.shape.widget.HConstraintLayout
import com.hray.library.widget.shape.widget.HTextView
import com.live.voice_room.bussness.square.data.bean.Square
import ff.setClickListener
import ff.applyFont
import nk.UserSession
import nk.formatAmount
import we.DensityUtils
import we.ToastUtils

class SquareItemRewardView@JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : HConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Last post passed to bindData; while it is null a tap on the panel does nothing.
     */
    private var square: Square? = null
    /**
     * Created in init, then added and removed in the attach and detach callbacks, so it is always
     * initialized before onAttachedToWindow uses it.
     */
    private lateinit var preDrawListener: ViewTreeObserver.OnPreDrawListener
    init {
        inflate(context, R.layout.square_widget_item_reward, this)
        setClickListener {
            if (square == null) {
                return@setClickListener
            }
            // The toast is reached only when isGived equals 2 and money, as an Int, is above zero.
            if (square?.isGived != 2 || square!!.money.toInt() <= 0) {
                return@setClickListener
            }

            if (square?.userId == UserSession.getUserId()) {
                // 自己的动态不需要支付
                return@setClickListener
            }

            ToastUtils.show(context.getString(R.string.need_pay_see))
        }

        // One listener is shared by both reward buttons, since only one of them is visible at a
        // time; the callback fires only when UserSession.checkLogin() returns true.
        val ll = OnClickListener {
            if (UserSession.checkLogin()) {
                onRewardClickListener?.onRewardClick()
            }
        }
        findViewById<HTextView>(R.id.tv_reward_v).setClickListener(ll)
        findViewById<HTextView>(R.id.tv_reward_h).setClickListener(ll)

        // Runs before every frame while attached and returns true so drawing goes ahead. Example:
        // a measured height of 200 dp is over 148, so the vertical lock and reward views show and
        // the horizontal ones are hidden; at 148 dp or less it is the reverse.
        preDrawListener = ViewTreeObserver.OnPreDrawListener {
            val wd = DensityUtils.px2dp(measuredHeight)
            val vShow = wd > 148
            findViewById<View>(R.id.tv_lock_v).visibility = if (vShow) View.VISIBLE else View.GONE
            findViewById<View>(R.id.tv_reward_v).visibility = if (vShow) View.VISIBLE else View.GONE
            findViewById<View>(R.id.tv_lock_h).visibility = if (vShow) View.GONE else View.VISIBLE
            findViewById<View>(R.id.tv_reward_h).visibility = if (vShow) View.GONE else View.VISIBLE
            true
        }
        findViewById<AppCompatTextView>(R.id.tv_lock_v).applyFont(context.assets)
        findViewById<AppCompatTextView>(R.id.tv_lock_h).applyFont(context.assets)

    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        viewTreeObserver.addOnPreDrawListener(preDrawListener)
    }

    /**
     * Pairs with onAttachedToWindow, so each attach adds the listener once and each detach takes
     * it away again.
     */
    override fun onDetachedFromWindow() {
        viewTreeObserver.removeOnPreDrawListener(preDrawListener)
        super.onDetachedFromWindow()
    }

    /**
     * Writes the same text into both lock labels so whichever variant the pre-draw listener shows
     * is current; a null square clears the stored post but keeps the old label text.
     */
    fun bindData(square: Square?) {
        this.square = square
        square?.let {
            val rewardInfo = context.getString(R.string.square_lock_info2, it.money.formatAmount())
            findViewById<AppCompatTextView>(R.id.tv_lock_v).text = rewardInfo
            findViewById<AppCompatTextView>(R.id.tv_lock_h).text = rewardInfo
        }
    }

    private var onRewardClickListener: RewardClickListener? = null

    fun setOnRewardClickListener(onRewardClickListener: RewardClickListener?) {
        this.onRewardClickListener = onRewardClickListener
    }

    interface RewardClickListener {
        fun onRewardClick()
    }
}
