package com.hray.library.ui.base

import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.annotation.LayoutRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity

/**
 * The base of the app's dialogs: a window without title or frame that shows [getLayoutId]. It is
 * as wide as the screen when [isFullWidth] says so, and [initWindow] may size it further.
 */
abstract class BaseDialogFragment : DialogFragment() {

    private val handler = Handler(Looper.getMainLooper())

    @LayoutRes
    abstract fun getLayoutId(): Int

    /** Whether the window spans the screen width. */
    open fun isFullWidth(): Boolean = false

    /** Sizes the window; called each time the dialog starts. */
    open fun initWindow() {}

    /** Clears views that the subclass cached from the destroyed view. */
    open fun clearViewCache() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.let {
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            if (isFullWidth()) it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        initWindow()
    }

    override fun onDestroyView() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroyView()
        clearViewCache()
    }

    /**
     * Shows this dialog over the activity that [context] belongs to, under [tag]. A context with
     * no activity, or an activity whose state is saved, shows nothing.
     */
    fun show(context: Context?, tag: String?) {
        var ctx = context
        while (ctx is ContextWrapper && ctx !is FragmentActivity) ctx = ctx.baseContext
        val activity = ctx as? FragmentActivity ?: return
        val fm = activity.supportFragmentManager
        if (fm.isStateSaved || activity.isFinishing) return
        show(fm, tag)
    }

    /** Runs [block] on the main thread after [delayMillis], unless the view is destroyed first. */
    fun runDelayed(delayMillis: Long, block: () -> Unit) {
        handler.postDelayed(block, delayMillis)
    }

    /** The same as [show]. */
    fun showDialog(supportFM: Context?, tag: String?) = show(supportFM, tag)
}
