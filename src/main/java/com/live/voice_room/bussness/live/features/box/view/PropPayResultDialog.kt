/*
 * Shows what a prop purchase produced: the bought prop with its animation and quantity, plus a
 * bonus gift when the exchange response carries one. The companion show copies source, count,
 * prop, exchange and callback onto a new instance before it is displayed. onViewCreated reads
 * these values to fill or hide the views. A single action button closes the dialog and runs the
 * callback, and its label is chosen from source.
 */
package com.live.voice_room.bussness.live.features.box.view

import android.content.Context
import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.AppCompatTextView

import com.fengyou.books.R
import com.hray.library.ui.base.BaseDialogFragment
import com.hray.library.widget.shape.widget.HImageView
import com.hray.library.widget.shape.widget.HTextView
import com.live.voice_room.bussness.live.features.box.data.bean.PropExchangeVo
import com.live.voice_room.bussness.live.features.box.data.bean.PropVo
import com.live.voice_room.bussness.live.view.widget.AnimPlayView

import ff.setClickListener

import we.DensityUtils

class PropPayResultDialog : BaseDialogFragment() {

    /**
     * When null, the prop animation and name are left as the layout defines them.
     */
    var prop: PropVo? = null
    var count = 0
    /**
     * Its goodsGiveResp decides whether the bonus gift section appears at all.
     */
    var exchange: PropExchangeVo? = null
    var onClickCallback: () -> Unit = {}

    //来源，为 3 时按钮显示去充值，否则显示去表白
    var source = 3

    companion object {
        val TAG: String = PropPayResultDialog::class.java.simpleName

        fun show(
            context: Context?,
            source: Int,
            count: Int,
            vo: PropVo?,
            vo1: PropExchangeVo?,
            onClickCallback: () -> Unit,
        ) {
            // Without a context nothing is shown and the callback never runs.
            if (context == null) return
            PropPayResultDialog().apply {
                this.source = source
                this.count = count
                prop = vo
                exchange = vo1
                this.onClickCallback = onClickCallback
            }.showDialog(context, TAG)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Plays animationFile when it has content and falls back to the static iconFile when it is
        // null or empty. With a count of 3, the label reads "name* 3".
        prop?.let { prop ->
            requireView().findViewById<AnimPlayView>(R.id.animPlayViewOne)
                .playAnim(
                    if (prop.animationFile.isNullOrEmpty()) prop.iconFile else prop.animationFile,
                    Int.MAX_VALUE,
                    false,
                    -1L
                )
            requireView().findViewById<AppCompatTextView>(R.id.tv_prop_name).text =
                prop.goodsName + "* $count"
        }
        // Hides the bonus gift's image, animation, tip and name when there is no goodsGiveResp,
        // which also covers a null exchange.
        if (exchange?.goodsGiveResp == null) {
            requireView().findViewById<HImageView>(R.id.iv_give_gift).visibility = View.GONE
            requireView().findViewById<AnimPlayView>(R.id.animPlayViewTwo).visibility = View.GONE
            requireView().findViewById<HTextView>(R.id.tv_give_tip).visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.tv_give_gift_name).visibility = View.GONE
        }
        exchange?.let {
            // Uses the same fallback as the prop: the animation file when present, otherwise
            // giveGiftFile. The label joins giveGiftName and giveGiftNum.
            it.goodsGiveResp?.let { resp ->
                requireView().findViewById<AnimPlayView>(R.id.animPlayViewTwo)
                    .playAnim(
                        if (resp.giveGiftAnimationFile.isNullOrEmpty()) resp.giveGiftFile else resp.giveGiftAnimationFile,
                        Int.MAX_VALUE,
                        false,
                        -1L
                    )
                requireView().findViewById<AppCompatTextView>(R.id.tv_give_gift_name).text =
                    resp.giveGiftName + "* " + resp.giveGiftNum

            }
        }

        (requireView().findViewById<AppCompatTextView>(R.id.tv_go_charge)).text = getString(
            if (source == 3) R.string.str_prop_go_charge else R.string.str_prop_go_confession
        )
        (requireView().findViewById<AppCompatTextView>(R.id.tv_go_charge)).setClickListener { onConfirmClick(it) }
    }

    /**
     * Runs the callback whatever the source is, so the caller decides what the action does for
     * each source.
     */
    private fun onConfirmClick(v: View) {
        dismissAllowingStateLoss()
        onClickCallback()
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_prop_pay_result
    }

    /**
     * Screen width minus 80 dp, with a fixed height of 306 dp even when the bonus gift views are
     * hidden.
     */
    override fun initWindow() {
        dialog?.window?.let { win ->
            win.setLayout(
                DensityUtils.screenWidth() - DensityUtils.dp2px(80f),
                DensityUtils.dp2px(306f)
            )
        }
    }
}
