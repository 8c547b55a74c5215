/*
 * Shows a message in a full-width dialog fragment sized to its content, which closes itself after
 * delayMillis. On destroy it tells the listener whether the timer closed it (true) or something
 * else did (false). Launcher.show drops calls with no context or an empty message, fills the
 * fields and shows the dialog under the class name tag. Views are looked up through a cache that
 * lives only as long as the fragment's view.
 */
package com.live.voice_room.common.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.postDelayed
import com.fengyou.books.R
import com.hray.library.ui.base.BaseDialogFragment

class ToastDialog : BaseDialogFragment() {
    private val viewCache = mutableMapOf<Int, View>()
    private var message: String = ""
    /**
     * Zero or a negative value starts no timer, so the dialog stays until it is closed some other
     * way, and the listener then gets false.
     */
    private var delayMillis = 2000L
    private var onDismissListener: (Boolean) -> Unit = {}
    private var dismissedByTimer = false
    override fun getLayoutId(): Int {
        return R.layout.dialog_toast
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (findViewCached(R.id.dialogContent) as AppCompatTextView).text = message

        // 启动定时器，delayMillis 毫秒后关闭对话框
        if (delayMillis > 0) {
            runDelayed(delayMillis) {
                // The flag must be set before dismissAllowingStateLoss() so that onDestroy() reports the timed close.
                dismissedByTimer = true
                dismissAllowingStateLoss()
            }
        }
    }

    override fun isFullWidth(): Boolean {
        return true
    }

    override fun initWindow() {
        dialog?.window?.let { window ->
            window.setLayout(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
    }

    override fun clearViewCache() {
        viewCache.clear()
    }

    private fun findViewCached(viewId: Int): View? {
        // A miss is looked up in the current view and stored. A null result (no view yet or an
        // unknown id) is not cached, so it is retried on the next lookup.
        return viewCache[viewId] ?: view?.findViewById<View?>(viewId)?.also {
            viewCache[viewId] = it
        }
    }

    override fun onDestroy() {
        // The listener runs before super.onDestroy().
        onDismissListener.invoke(dismissedByTimer)
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cached views are dropped here, so later lookups go back to view.
        clearViewCache()
    }

    companion object Launcher {

        private val TAG = ToastDialog::class.java.simpleName
        fun getTagName() = TAG


        fun show(
            context: Context?, message: String?, delayMillis: Long,
            onDismissListener: (Boolean) -> Unit
        ) {
            context ?: return
            message ?: return
            // An empty message also returns here, so the listener is never called for it.
            if (message.isEmpty()) return

            val dialog = ToastDialog().also {
                it.delayMillis = delayMillis
                it.message = message
                it.onDismissListener = onDismissListener
            }
            dialog.show(
                context,
                getTagName()
            )

        }

    }

}
