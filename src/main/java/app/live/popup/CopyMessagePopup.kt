/*
 * Shows a fixed-size popup for a screen message, 104 by 36 dp converted to pixels, with no
 * background, closing when the user touches outside it. It offers two actions: copy copyTxt to the
 * clipboard and show a toast, or mention the sender through callback.
 */
package app.live.popup

import android.content.Context
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import com.fengyou.books.R
import we.DensityUtils
import we.KeyboardUtils
import we.ToastUtils

class CopyMessagePopup(context: Context?, var copyTxt: String, var callback: (() -> Unit)?) : PopupWindow(context) {

    init {
        initView(context)
    }

    private fun initView(context: Context?) {
        this.isOutsideTouchable = true
        this.width = DensityUtils.dp2px(104f)
        this.height = DensityUtils.dp2px(36f)
        this.setBackgroundDrawable(null)
        val view = View.inflate(context, R.layout.dialog_live_screen_message_click, null).apply {
            val copyTv = findViewById<View>(R.id.copyTv)
            // copyTxt is read when the button is clicked, so assigning it a new value after
            // construction changes what gets copied.
            copyTv.setOnClickListener {
                KeyboardUtils.copyToClipboard(context, copyTxt)
                ToastUtils.show(context?.getString(R.string.copied))
                dismiss()
            }
            val atTv = findViewById<TextView>(R.id.atTv)
            atTv.text = "@${context?.getString(R.string.at_ta)}"
            // Dismisses before invoking the callback. A null callback simply closes the popup.
            atTv.setOnClickListener {
                dismiss()
                callback?.invoke()
            }
        }
        this.contentView = view
    }
}
