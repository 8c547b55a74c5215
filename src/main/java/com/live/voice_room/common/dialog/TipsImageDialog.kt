/*
 * Shows a centered tip popup that closes on its confirm button and runs an optional callback from
 * onDismiss, before the base dismissal logic.
 */
package com.live.voice_room.common.dialog

import android.content.Context
import android.widget.TextView
import com.fengyou.books.R
import com.hray.library.widget.shape.widget.HTextView
import com.lxj.xpopup.core.CenterPopupView

class TipsImageDialog(context: Context) : CenterPopupView(context) {

    private var info: String? = null

    override fun getImplLayoutId(): Int {
        return R.layout.common_dialog_image_tips
    }

    override fun onCreate() {
        super.onCreate()
        // A null or empty info leaves the layout's own text in infoTv.
        if (!info.isNullOrEmpty()) {
            findViewById<TextView>(R.id.infoTv).text = info
        }
        findViewById<HTextView>(R.id.confirmTv).setOnClickListener {
            dismiss()
        }
    }

    private var mListener: (() -> Unit)? = null


    override fun onDismiss() {
        mListener?.invoke()
        super.onDismiss()
    }

    companion object


}
