/*
 * Centered XPopup dialog that offers juvenile mode. show2 wraps a new instance in an XPopup
 * builder and shows it, and onCreate wires its two buttons once the layout is inflated. The enter
 * button opens JuvenileModeActivity and then dismisses the dialog, while the close button only
 * dismisses it.
 */
package com.live.voice_room.bussness.juvenile.dialog

import android.content.Context
import android.widget.TextView

import com.fengyou.books.R
import com.hray.library.widget.shape.widget.HTextView
import com.live.voice_room.bussness.juvenile.activity.JuvenileModeActivity
import com.lxj.xpopup.core.CenterPopupView
import com.lxj.xpopup.XPopup
import com.fengyou.books.R.id as ViewIds

class JuvenileModeTipsDialog constructor(
    context: Context
) :
    CenterPopupView(context) {

    companion object {
        fun show2(context: Context) {
            val dialog = JuvenileModeTipsDialog(context)
            XPopup.Builder(context)
                .asCustom(dialog)
                .show()
        }
    }

    override fun getImplLayoutId(): Int = R.layout.juvenile_dialog_mode_tips

    override fun onCreate() {
        super.onCreate()
        // The dialog is dismissed right after the launch call.
        findViewById<TextView>(ViewIds.enterModeTv).setOnClickListener {
            JuvenileModeActivity.launcher.start(context)
            dismiss()
        }

        findViewById<HTextView>(ViewIds.closeTv).setOnClickListener {
            dismiss()
        }
    }

}
