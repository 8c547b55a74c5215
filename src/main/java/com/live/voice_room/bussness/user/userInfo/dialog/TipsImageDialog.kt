/*
 * Centered popup that shows a message with an OK button that closes it, and runs an optional
 * callback when it is dismissed.
 */
package com.live.voice_room.bussness.user.userInfo.dialog

import android.content.Context
import android.widget.TextView
import com.fengyou.books.R
import com.hray.library.widget.shape.widget.HTextView
import com.lxj.xpopup.core.CenterPopupView

class TipsImageDialog(context: Context) : CenterPopupView(context) {

    private var info: String? = null
    private var mListener: (() -> Unit)? = null

    override fun getImplLayoutId(): Int = R.layout.user_dialog_image_tips

    override fun onCreate() {
        super.onCreate()


        // A null or empty info leaves the layout's own text in place.
        if (!info.isNullOrEmpty()) {
            findViewById<TextView>(R.id.info).text = info
        }

        findViewById<HTextView>(R.id.ok).setOnClickListener { dismiss() }
    }

    /**
     * The callback, if set, runs before the base class finishes its dismissal handling.
     */
    override fun onDismiss() {
        mListener?.invoke()
        super.onDismiss()
    }

    companion object {
    }

}
