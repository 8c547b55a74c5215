/*
 * Shows a centered popup with a message, the device id and a confirm button, and the user can
 * close it only by confirming, because show() turns off back press and outside touch. show() fills
 * info and the listener before XPopup builds the view, and onCreate reads them there, so both must
 * be set before the popup is shown. Tapping the device id copies it to the clipboard and shows a
 * toast. Confirming dismisses first and then runs the listener.
 */
package com.live.voice_room.common.dialog

import android.content.Context
import android.widget.TextView
import com.fengyou.books.R
import com.hray.library.widget.shape.widget.HTextView
import com.live.voice_room.app.App
import com.lxj.xpopup.core.CenterPopupView
import nk.StringUtils
import nk.UserSession
import com.lxj.xpopup.XPopup
import we.ToastUtils

class MaintainDialog(context: Context) : CenterPopupView(context) {

    private var info: String = ""
    private var onActionListener: ActionListener? = null

    override fun getImplLayoutId(): Int {
        return R.layout.common_dialog_maintain
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<TextView>(R.id.info).text = info
        findViewById<TextView>(R.id.deviceIdTv).text =
            "${context.getString(R.string.device_id)}\n${UserSession.getDeviceId()}"
        findViewById<TextView>(R.id.deviceIdTv).setOnClickListener {
            StringUtils.copyToClipboard(App.context, UserSession.getDeviceId())
            ToastUtils.show(context.getString(R.string.copied_device_id))
        }
        findViewById<HTextView>(R.id.sureBtn).setOnClickListener {
            dismiss()
            // With a null listener, confirm just closes the dialog.
            onActionListener?.onAction()
        }
    }

    fun interface ActionListener {
        fun onAction()
    }

    companion object {
        fun show(context: Context, info: String, onActionListener: ActionListener?): MaintainDialog {
            val dialog = MaintainDialog(context).also {
                it.info = info
                it.onActionListener = onActionListener
            }
            XPopup.Builder(context)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .asCustom(dialog)
                .show()
            return dialog
        }
    }

}
