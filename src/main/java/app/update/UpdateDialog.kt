/*
 * Update prompt whose tv_update button serves both to download and to install. showUpdate stores
 * the Update before show(), and onCreate reads its forciblyUpdate, version and describe to set
 * cancelability, the cancel icon and the text. The caller feeds download figures to
 * handleProgress, which disables the button and shows a percentage, then showInstallButton
 * re-enables it with the install text; onClick compares the button text to that string to choose
 * onInstall or onDownload. User choices leave through ActionListener, and dismiss also reports
 * onDismiss.
 */
package app.update

import android.app.AlertDialog
import android.app.DownloadManager
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.fengyou.books.R
import com.hray.library.ui.base.HActivity
import com.hray.library.ui.dialog.tips.TipsDialog
import com.hray.library.widget.shape.widget.HTextView
import com.live.voice_room.main.data.bean.Update
import ff.ViewClickUtil
import stack.ActivityStack
import com.fengyou.books.R.id as ViewIds
import we.ChatPermissionRequester
import utils.ImageLoader
import we.ToastUtils

/**
 * 版本更新弹窗
 */
class UpdateDialog(context: Context) : AlertDialog(context),
    View.OnClickListener {

    /**
     * Optional; each call site checks for null, so without a listener clicks only change internal
     * state.
     */
    var listener: ActionListener? = null

    // 更新信息
    private var update: Update? = null

    // 是否点击了取消
    private var cancelClicked = false

    fun onReady() {
        /* ignore */
    }

    fun updateProgress(progress: Int) {
        // Progress 42 reads as "<downloading> %42" when ImageLoader.isPercentBeforeNumber is true,
        // otherwise "<downloading> 42%".
        if (ImageLoader.isPercentBeforeNumber()) {
            findViewById<HTextView>(ViewIds.tv_update).text =
                context.getString(R.string.downloading) + " %" + Integer.toString(progress)
        } else {
            findViewById<HTextView>(ViewIds.tv_update).text =
                context.getString(R.string.downloading) + " " + Integer.toString(progress) + '%'
        }
    }

    fun handleProgress(datas: LongArray): Boolean {
        // The array needs at least three elements: done count, total and a DownloadManager status.
        // That exact -1, -1, 0 triple returns false without touching the button.
        if (datas[0] == -1L && datas[1] == -1L && datas[2] == 0L) return false
        findViewById<HTextView>(ViewIds.tv_update).isEnabled = false
        // Example: 512 of 2048 gives 25; a total of zero or less gives 0 rather than dividing by
        // it.
        val progress = if (datas[1] > 0L) (datas[0].toFloat() / datas[1].toFloat() * 100).toInt() else 0
        // Returns true only once the status is successful or progress reaches 100, after the
        // button has been switched to install.
        if (datas[2].toInt() == DownloadManager.STATUS_SUCCESSFUL || progress >= 100) {
            showInstallButton()
            return true
        } else {
            updateProgress(progress)
            return false
        }
    }

    /**
     * Dialog.cancel also ends in dismiss, so back-press and outside-touch cancels report onDismiss
     * too.
     */
    override fun dismiss() {
        super.dismiss()
        if (listener != null) {
            listener!!.onDismiss()
        }
    }

    fun showInstallButton() {
        findViewById<HTextView>(ViewIds.tv_update).isEnabled = true
        findViewById<HTextView>(ViewIds.tv_update).text = context.getString(R.string.install)
    }

    fun setUpdate(update: Update) {
        this.update = update
        // Cancelable only when forciblyUpdate is 0; any other value blocks back-press and outside
        // touch.
        setCancelable(update.forciblyUpdate == 0)
    }

    override fun onClick(view: View) {
        val idv = view.id
        when (idv) {
            R.id.cancelIv -> {
                // Only records the click and tells the listener; closing the dialog is left to the
                // listener.
                cancelClicked = true
                if (listener != null) listener!!.onCancel()
            }

            R.id.tv_update -> {
                // Permission is requested through the top activity from ActivityStack, which must
                // be an HActivity for this cast.
                val activity = ActivityStack.getInstance().currentActivity()
                val hActivity = activity as HActivity<*>
                hActivity.requestPermission(7652,
                    arrayOf("android.permission.WRITE_EXTERNAL_STORAGE"), object : HActivity.PermissionCallback{
                        override fun onGranted(reqCode: Int) {
                            // The button's text is the only state that tells install from
                            // download, so changing either string breaks this check.
                            if (findViewById<HTextView>(ViewIds.tv_update).text ==
                                context.getString(R.string.install)
                            ) {
                                listener?.onInstall()
                            } else {
                                listener?.onDownload()
                            }
                        }

                        override fun onDenied(reqCode: Int, denyForever: Boolean) {
                            // A permanent denial only shows a toast; otherwise a dialog offers
                            // cancel or settings, and any nonzero isRight opens the app settings.
                            if (denyForever) {
                                ToastUtils.show(hActivity.getString(R.string.request_permission_fail))
                            } else {
                                TipsDialog.Builder()
                                    .setContent(hActivity.getString(R.string.request_permission_fail))
                                    .addButton(hActivity.getString(R.string.cancel))
                                    .addButton(hActivity.getString(R.string.to_setting))
                                    .show(hActivity)
                                    .setOnBtnClickListener { isRight ->
                                        if (isRight != 0) ChatPermissionRequester.openAppSettings(hActivity)
                                    }
                            }
                        }
                    }
                )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_update)
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setCanceledOnTouchOutside(true)
        // setCanceledOnTouchOutside(true) also turns cancelability on, so this call decides
        // whether the dialog can be dismissed; with no update it cannot.
        if (update != null && update!!.forciblyUpdate == 0) {
            setCancelable(true)
        } else {
            setCancelable(false)
        }
        findViewById<TextView>(ViewIds.tv_version).text =
            context.getString(R.string.find_new, update?.version)
        ViewClickUtil.applyFont(findViewById<TextView>(ViewIds.tv_version), context.assets)

        // Each line of describe becomes its own row, so "a\nb" adds two rows and an empty string
        // one empty row; a null update or describe adds none.
        val describes = update?.describe?.split("\n")
        if (describes != null) {
            for (string in describes) {
                val view: View = View.inflate(context, R.layout.item_update_describe, null)
                view.findViewById<TextView>(R.id.tv_content).text = string
                findViewById<LinearLayout>(ViewIds.ll_describe).addView(view)
            }
        }
        // Same rule as cancelability: the cancel icon is visible only when forciblyUpdate is 0.
        if (update != null && update!!.forciblyUpdate == 0) {
            findViewById<ImageView>(ViewIds.cancelIv).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(ViewIds.cancelIv).visibility = View.GONE
        }
        findViewById<ImageView>(ViewIds.cancelIv).setOnClickListener(this)
        // tv_update is wired through ViewClickUtil and cancelIv directly, but both clicks land in
        // onClick.
        ViewClickUtil.setClickListener(findViewById<HTextView>(ViewIds.tv_update), this)
        val lp = getWindow()!!.attributes
        window!!.attributes = lp
    }

    interface ActionListener {
        fun onCancel()
        fun onDownload()
        fun onInstall()
        fun onDismiss()
    }

    companion object {

        /**
         * Update and listener are set before show() because onCreate runs on the first show and
         * reads update; the returned dialog is what later handleProgress calls target.
         */
        @JvmStatic
        fun showUpdate(
            context: Context, update: Update,
            listener: ActionListener?,
        ): UpdateDialog {
            val dialog = UpdateDialog(context)
            dialog.setUpdate(update)
            dialog.listener = listener
            dialog.show()
            return dialog
        }
    }
}
