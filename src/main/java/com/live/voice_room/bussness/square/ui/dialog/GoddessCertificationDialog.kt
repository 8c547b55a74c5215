/*
 * Bottom sheet for goddess certification, shown over a shadowed background through show; the close
 * icon and the tv_index button both only dismiss it, with no other action.
 */
package com.live.voice_room.bussness.square.ui.dialog

import android.content.Context
import android.widget.ImageView
import com.fengyou.books.R
import com.hray.library.widget.shape.widget.HTextView
import com.lxj.xpopup.core.BottomPopupView
import com.lxj.xpopup.XPopup
import com.fengyou.books.R.id as ViewIds

/**
 * 女神认证
 */

class GoddessCertificationDialog(context: Context) : BottomPopupView(context) {

    companion object {
        fun show(context: Context) {
            val dialog = GoddessCertificationDialog(context)
            // The shadow background dims the screen behind the sheet while it is open.
            XPopup.Builder(context)
                .hasShadowBg(true)
                .asCustom(dialog)
                .show()
        }
    }

    override fun getImplLayoutId(): Int =
        R.layout.square_dialog_goddess_certification

    override fun onCreate() {
        super.onCreate()
        findViewById<ImageView>(ViewIds.closeImg).setOnClickListener {
            dismiss()
        }

        findViewById<HTextView>(ViewIds.tv_index).setOnClickListener {
            dismiss()
        }

    }
}
