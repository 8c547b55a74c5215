/*
 * Shows a bottom popup that cannot be dragged or closed by tapping outside it, whose recharge
 * button opens the recharge screen and then closes the popup.
 */
package com.live.voice_room.bussness.live.features.packet.dialog

import android.content.Context
import com.fengyou.books.R
import com.hray.library.widget.shape.widget.HTextView
import com.live.voice_room.bussness.pay.activity.RechargeMasonryNewActivity
import com.lxj.xpopup.core.BottomPopupView
import ff.setClickListener
import com.lxj.xpopup.XPopup
import com.fengyou.books.R.id as ViewIds

class PacketRechargeTipDialog(context: Context) : BottomPopupView(context) {

    companion object {

        /**
         * Builds a new popup on each call and hands it to XPopup as a custom view, with drag and
         * outside-tap dismissal turned off so the user has to act on the button.
         */
        fun show(context: Context) {
            val sharePanel = PacketRechargeTipDialog(context)
            XPopup.Builder(context)
                .dismissOnTouchOutside(false)
                .enableDrag(false)
                .asCustom(sharePanel)
                .show()
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_recharge
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<HTextView>(ViewIds.tv_recharge).setClickListener {
            RechargeMasonryNewActivity.start(context)
            // Dismissal runs after the recharge activity is started, so the popup is gone when the
            // user comes back.
            dismiss()
        }
    }
}
