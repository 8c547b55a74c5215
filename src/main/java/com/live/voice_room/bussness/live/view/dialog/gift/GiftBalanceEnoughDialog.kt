/*
 * Shows a recharge prompt as a bottom popup. A flag in the companion object keeps a second copy
 * from opening: it is set just before showing and cleared in onDismiss. The recharge button opens
 * RechargeMasonryNewActivity and then dismisses the popup, which clears the flag.
 */
package com.live.voice_room.bussness.live.view.dialog.gift

import android.app.Activity
import android.content.Context
import com.fengyou.books.R
import com.hray.library.widget.shape.widget.HTextView
import com.live.voice_room.bussness.pay.activity.RechargeMasonryNewActivity
import com.lxj.xpopup.core.BottomPopupView
import ff.setClickListener
import popup.PopupHelper
import com.fengyou.books.R.id as ViewIds

/**
 * 余额不足弹窗
 */
class GiftBalanceEnoughDialog(context: Context) : BottomPopupView(context) {

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_live_gift_balance_enough
    }

    override fun onCreate() {
        super.onCreate()

        val goRechargeTv = findViewById<HTextView>(ViewIds.goRechargeTv)
        goRechargeTv.setClickListener {
            RechargeMasonryNewActivity.start(context)
            dismiss()
        }

    }

    /**
     * Clearing the flag here lets the next show() call open a new popup.
     */
    override fun onDismiss() {
        isShowDialog = false
        super.onDismiss()
    }

    companion object {
        /**
         * Lives in the companion object, so one flag covers every instance in the process.
         */
        private var isShowDialog = false
        fun isShowing(): Boolean {
            return isShowDialog
        }

        fun setShowDialog(show: Boolean) {
            isShowDialog = show
        }

        fun show(context: Context?) {
            if (isShowing()) {
                return
            }
            // A null context or a destroyed Activity returns before the flag is set, so a failed
            // attempt does not block later calls.
            if (context == null || context is Activity && context.isDestroyed) return
            val dialog = GiftBalanceEnoughDialog(context)
            setShowDialog(true)
            PopupHelper.XPopupBuilder(context)
                .hasShadowBg(false)
                .asCustom(dialog)
                .show()
        }
    }
}
