/*
 * Shows a centred XPopup tip about resetting the password, and reports its closing only as a
 * confirmation. The static show builds and displays the popup. onCreate wires the confirm button
 * to dismiss, and the overridden dismiss passes the result once to the listener given at
 * construction.
 */
package com.live.voice_room.bussness.login.dialog

import android.content.Context
import com.fengyou.books.R
import com.hray.library.widget.shape.widget.HTextView
import com.lxj.xpopup.core.CenterPopupView
import com.lxj.xpopup.XPopup
import com.fengyou.books.R.id as ViewIds
import rj.OnClickConfirmListener

class ResetPasswordTipsDialog(
    context: Context,
    private val onClickListener: OnClickConfirmListener
) : CenterPopupView(context) {

    companion object {

        /**
         * Closing with the back key is enabled here, and it ends in dismiss like the confirm
         * button does.
         */
        fun show(
            context: Context,
            onClickConfirmListener: OnClickConfirmListener
        ) {
            XPopup.Builder(context)
                .dismissOnBackPressed(true)
                .asCustom(ResetPasswordTipsDialog(context, onClickConfirmListener))
                .show()
        }
    }

    /**
     * The first dismissal reports onConfirm(null), whether it comes from the confirm button or the
     * back key, so the caller never sees a cancel.
     */
    override fun dismiss() {

        super.dismiss()
        if (confirmed) return
        confirmed = true
        onClickListener.onConfirm(null)
    }

    /**
     * This is set on the first dismiss so that later dismiss calls do not call onConfirm a second
     * time.
     */
    private var confirmed = false

    override fun getImplLayoutId(): Int {
        return R.layout.login_dialog_reset_passwore_tips
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<HTextView>(ViewIds.confirmBtn).setOnClickListener {
            dismiss()
        }
    }


}
