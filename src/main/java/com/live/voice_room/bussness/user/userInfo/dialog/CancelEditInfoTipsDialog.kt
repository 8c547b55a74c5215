/*
 * Centered confirmation popup over a dimmed background: confirm calls
 * OnClickConfirmListener.onConfirm and closes the popup, while cancel only closes it.
 */
package com.live.voice_room.bussness.user.userInfo.dialog

import android.content.Context
import android.widget.TextView
import rj.OnClickConfirmListener
import com.fengyou.books.R
import com.lxj.xpopup.core.CenterPopupView
import com.lxj.xpopup.XPopup as PopupFactory

class CancelEditInfoTipsDialog(
    context: Context,
    private val onClickListener: OnClickConfirmListener
) : CenterPopupView(context) {
    public override fun getImplLayoutId() = R.layout.user_dialog_cancel_edit_info_tips

    public override fun onCreate() {
        super.onCreate()

        findViewById<TextView>(R.id.confirmTv).setOnClickListener {
            // No value is passed to onConfirm; the call only signals that the user chose confirm.
            onClickListener.onConfirm(null)
            dismiss()
        }
        findViewById<TextView>(R.id.cancelTv).setOnClickListener { dismiss() }
    }

    companion object {
        fun show(context: Context, onClickConfirmListener: OnClickConfirmListener) {
            // hasShadowBg(true) dims the screen behind the popup.
            PopupFactory.Builder(context)
                .hasShadowBg(true)
                .asCustom(CancelEditInfoTipsDialog(context, onClickConfirmListener)).show()
        }
    }
}
