/*
 * A centered popup that offers to copy a given text. showCopyDialog stores the text before showing
 * the popup, and the copy button always dismisses it but copies and shows a toast only when the
 * text is non-empty.
 */
package com.live.voice_room.bussness.chat.view.dialog

import android.content.Context
import android.widget.TextView
import com.fengyou.books.R
import com.lxj.xpopup.core.CenterPopupView
import com.lxj.xpopup.XPopup
import we.KeyboardUtils
import we.ToastUtils

class ChatCopyDialog(context: Context) : CenterPopupView(context) {
    /**
     * Empty until showCopyDialog assigns it, so a dialog shown any other way copies nothing.
     */
    private var text: String = ""
    override fun getImplLayoutId(): Int {
        return R.layout.chat_dialog_copy
    }

    override fun onCreate() {
        super.onCreate()
        // 复制按钮
        findViewById<TextView>(R.id.copyBtn).setOnClickListener {
            dismiss()
            if (text.isNotEmpty()) {
                KeyboardUtils.copyToClipboard(context, text)
                ToastUtils.show(context.getString(R.string.copied))
            }
        }
        // 取消按钮
        findViewById<TextView>(R.id.cancelBtn).setOnClickListener { dismiss() }
    }

    companion object {
        /**
         * 显示复制弹窗
         */
        fun showCopyDialog(context: Context, text: String) {
            val dialog = ChatCopyDialog(context)
            dialog.text = text
            XPopup.Builder(context)
                .hasShadowBg(true)
                .asCustom(dialog)
                .show()
        }
    }
}
