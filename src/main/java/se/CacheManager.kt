package se

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.ProgressBar
import stack.ActivityStack

/** The loading spinner shown over the top activity while a request or recording runs. */
class CacheManager private constructor() {

    private var dialog: Dialog? = null

    /** Shows the spinner over the top activity; a spinner already showing stays. */
    fun showLoading() {
        val activity: Activity = ActivityStack.getInstance().currentActivity() ?: return
        if (dialog?.isShowing == true && dialog?.ownerActivity == activity) return
        hideLoading()
        if (activity.isFinishing) return
        dialog = Dialog(activity).apply {
            setOwnerActivity(activity)
            setContentView(ProgressBar(activity))
            setCanceledOnTouchOutside(false)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            show()
        }
    }

    /** Closes the spinner if one shows. */
    fun hideLoading() {
        dialog?.let { if (it.isShowing && it.ownerActivity?.isFinishing != true) it.dismiss() }
        dialog = null
    }

    companion object {
        private val manager = CacheManager()

        @JvmStatic
        fun getInstance(): CacheManager = manager
    }
}
