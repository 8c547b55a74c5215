/*
 * Asks the user to confirm buying a prop for diamonds. The companion show sets the prop, quantity
 * and callback on a new instance before showing it. onViewCreated then builds the price sentence
 * with an inline diamond image and wires the two buttons. Confirm closes the dialog and calls back
 * with 1; cancel only closes it.
 */
package com.live.voice_room.bussness.live.features.box.view

import android.content.Context
import android.os.Bundle
import android.text.SpannableString
import android.view.View

import androidx.appcompat.widget.AppCompatTextView

import com.fengyou.books.R
import com.hray.library.ui.base.BaseDialogFragment
import com.hray.library.widget.shape.widget.HTextView
import com.live.voice_room.bussness.live.features.box.data.bean.PropVo

import nk.StringUtils

import ui.LinkMovementHelper
import ff.setSpan

import app.spans.RemoteImageSpan

import we.DensityUtils

class PropPayDialog : BaseDialogFragment() {

    /**
     * When null, the content text keeps its layout default, but both buttons still work.
     */
    var prop: PropVo? = null
    var count = 0

    var onClickCallback: (Int) -> Unit = {}


    companion object {
        val TAG: String = PropPayDialog::class.java.simpleName

        fun show(
            context: Context?,
            count: Int,
            vo: PropVo?,
            onClickCallback: (Int) -> Unit,
        ) {
            // Without a context nothing is shown and the callback never runs.
            if (context == null) return
            PropPayDialog().apply {
                prop = vo
                this.count = count
                this.onClickCallback = onClickCallback
            }.showDialog(context, TAG)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        prop?.let { prop ->
            val payDiamond = prop.diamond * count
            val format2 = String.format(
                getString(R.string.str_buy_shop_content),
                "*" + StringUtils.formatNumber(payDiamond.toString()),
                "“" + prop.goodsName + "”*" + count
            )

            val ssb = SpannableString(format2)
            val diaSpan = RemoteImageSpan(
                requireContext(),
                R.mipmap.ic_diamond_sparkling_54x54,
                DensityUtils.dp2px(20f),
                DensityUtils.dp2px(20f)
            )
            // The icon is placed at a fixed offset, 4 to 5, not at a searched '*', so the leading
            // text of str_buy_shop_content decides where it lands.
            ssb.setSpan(diaSpan, 4, 5)
            requireView().findViewById<AppCompatTextView>(R.id.tv_content).text = ssb
            requireView().findViewById<AppCompatTextView>(R.id.tv_content).movementMethod =
                LinkMovementHelper.getInstance()
        }

        (requireView().findViewById<HTextView>(R.id.tv_cancel)).setOnClickListener { onCancelClick(it) }
        (requireView().findViewById<HTextView>(R.id.tv_confirm)).setOnClickListener { onConfirmClick(it) }
    }

    private fun onCancelClick(v: View) {
        dismissAllowingStateLoss()

    }

    /**
     * Dismisses before calling back, so the caller's follow-up runs while this dialog is already
     * closing.
     */
    private fun onConfirmClick(v: View) {
        dismissAllowingStateLoss()
        onClickCallback.invoke(1)
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_prop_pay
    }

    override fun initWindow() {
        // Width is the screen width minus 80 dp, and the height is fixed at 211 dp.
        dialog?.window?.let { win ->
            win.setLayout(
                DensityUtils.screenWidth() - DensityUtils.dp2px(80f),
                DensityUtils.dp2px(211f)
            )
        }
    }
}
