/*
 * Shows a non-cancelable dialog from dialog_patch_update whose confirm button dismisses it and
 * restarts the app.
 */
package app.update.ui

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.widget.TextView
import com.fengyou.books.R
import we.KeyboardUtils

class PatchUpdateDialog(context: Context) : AlertDialog(context, R.style.TransparentDialog) {

    private lateinit var confirmTv: TextView


    /**
     * Stops show from being called again while the dialog is already visible.
     */
    fun showIfNotShowing() {
        if (!isShowing) {
            show()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_patch_update)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        // confirmTv is only assigned here, when onCreate runs on the first show, so it must not be
        // used before that.
        confirmTv = findViewById(R.id.confirm_tv)
        confirmTv.setOnClickListener { view ->
            dismiss()

            KeyboardUtils.restartApp(context)
        }


    }


}
