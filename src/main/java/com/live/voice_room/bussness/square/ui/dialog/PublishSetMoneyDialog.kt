/*
 * Bottom sheet that asks for a pay amount and reports it through MoneyListener when it closes.
 * Every dismissal reports exactly once: the entered amount if OK accepted it, otherwise 0, so 0
 * stands for no amount set.
 */
package com.live.voice_room.bussness.square.ui.dialog

import android.content.Context
import android.widget.ImageView
import com.fengyou.books.R
import com.hray.library.widget.shape.widget.HEditText
import com.lxj.xpopup.core.BottomPopupView
import com.lxj.xpopup.XPopup
import com.fengyou.books.R.id as ViewIds
import we.KeyboardUtils
import we.ToastUtils

/**
 * 设置付费金额
 */

class PublishSetMoneyDialog(context: Context) : BottomPopupView(context) {
    /**
     * Set only when OK accepts the amount; dismiss reads it to choose between the field value and
     * 0.
     */
    private var isOk = false
    private lateinit var listener: MoneyListener

    companion object {
        fun show(
            context: Context,
            listener: MoneyListener
        ) {
            val dialog = PublishSetMoneyDialog(context)
            dialog.listener = listener
            XPopup.Builder(context)
                .asCustom(dialog)
                .show()
        }
    }

    override fun getImplLayoutId(): Int = R.layout.square_dialog_publish_set_money

    override fun onCreate() {
        super.onCreate()
        // The keyboard opens after 200 ms, and only if the sheet has not been dismissed by then.
        findViewById<HEditText>(ViewIds.edt_num).postDelayed({
            if (!isDismiss) {
                KeyboardUtils.showSoftInput(context, findViewById<HEditText>(ViewIds.edt_num))
            }
        }, 200)
        findViewById<ImageView>(ViewIds.img_cancel).setOnClickListener {
            dismiss()
        }
        findViewById<ImageView>(ViewIds.okView).setOnClickListener {
            val payMoney = getPayMoney()
            // The accepted range is 10 to 100000 inclusive. An empty field or one past the Int range
            // reads as 0 and is refused.
            if (10 <= payMoney && payMoney < 100001) {
                isOk = true
                dismiss()
            } else {
                ToastUtils.show(context.getString(R.string.pay_range))
            }
        }
    }

    private fun getPayMoney(): Int {
        val money = if (findViewById<HEditText>(ViewIds.edt_num).text!!.isEmpty()) {
            0
        } else {
            // Text that is not a plain integer, such as 12.5, reads as 0.
            findViewById<HEditText>(ViewIds.edt_num).text!!.toString().toIntOrNull() ?: 0
        }
        return money
    }

    override fun dismiss() {
        val money = if (isOk) {
            getPayMoney()
        } else {
            0
        }
        // Runs on every dismissal, so closing through the cancel icon or any other way still calls
        // onMoneySet, with 0.
        listener.onMoneySet(money)
        super.dismiss()
    }

    interface MoneyListener {
        fun onMoneySet(money: Int)
    }
}
