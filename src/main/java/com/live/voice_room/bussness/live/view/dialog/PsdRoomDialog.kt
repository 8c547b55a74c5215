/*
 * Asks for a room password in a fixed-size dialog and reports it through a (String) -> Unit
 * callback. Confirm passes the trimmed text once it has at least 4 characters, and close dismisses
 * the dialog and passes an empty string. The confirm button stays dimmed and disabled until the
 * field holds 4 characters, and shakePsdInput shows the error text and shakes the field until the
 * next edit hides it. Views are reached through findCachedView, whose cache lasts only as long as
 * the view hierarchy.
 */
package com.live.voice_room.bussness.live.view.dialog

import android.animation.ObjectAnimator
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.animation.DecelerateInterpolator
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.fengyou.books.R
import com.hray.library.ui.base.BaseDialogFragment
import dr.ResultCallback
import com.hray.library.widget.shape.widget.HButton
import com.hray.library.widget.shape.widget.HEditText
import ext.SimpleTextWatcher
import ff.ViewClickUtil
import com.fengyou.books.R.id as ViewIds
import we.DensityUtils
import we.KeyboardUtils

class PsdRoomDialog : BaseDialogFragment() {

    /**
     * Lookups by id, emptied by clearViewCache and again in onDestroyView.
     */
    private val viewCache = mutableMapOf<Int, View>()

    /**
     * Set by newInstance before showing; confirm does not dismiss, so the callback decides whether
     * to close or call shakePsdInput.
     */
    private var onResult: (String) -> Unit = {}
    private var cancelable = true

    companion object {
        fun newInstance(
            context: Context?,
            isCancelable: Boolean = true,
            onResult: (String) -> Unit,
        ): PsdRoomDialog {
            return PsdRoomDialog().apply {
                this.onResult = onResult
                cancelable = isCancelable
            }.also {
                // Shown at once with the class's simple name as tag only when a context is given;
                // otherwise the caller gets an unshown instance.
                context?.let { ctx -> it.showDialog(ctx, PsdRoomDialog::class.java.simpleName) }
            }
        }

        /**
         * The password dialog of entering a room: [callback] hears the password ([ResultCallback.onSuccess])
         * and then that the user may go on; closing it tells nothing.
         */
        fun newInstance(context: Context?, isCancelable: Boolean = true, callback: ResultCallback): PsdRoomDialog {
            // Declared first so the lambda can dismiss the very dialog it is passed to; the lambda
            // runs only on a click, after dialog has been assigned.
            var dialog: PsdRoomDialog? = null
            dialog = newInstance(context, isCancelable) { psd ->
                if (psd.isNotEmpty()) {
                    dialog?.dismissAllowingStateLoss()
                    callback.onSuccess(psd)
                    callback.onResult(true)
                }
            }
            return dialog
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // One flag governs both touch-outside and back-key cancelling.
        dialog?.setCanceledOnTouchOutside(cancelable)
        dialog?.setCancelable(cancelable)
        setupViews()
        runDelayed(300) {
            KeyboardUtils.showSoftInput(
                context,
                findCachedView(ViewIds.edit_psd) as HEditText?
            )
        }
    }

    override fun clearViewCache() {
        viewCache.clear()
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_psd_room
    }

    override fun initWindow() {
        dialog?.window?.setLayout(DensityUtils.dp2px(303f), DensityUtils.dp2px(244f))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Emptied once the view hierarchy is gone, so a recreated view never gets views from the
        // old one.
        clearViewCache()
    }

    /**
     * 带缓存的 View 查找方法
     */
    fun findCachedView(id: Int): View? {
        // A missing root view or id returns null without caching it, so a later call retries the
        // lookup.
        return viewCache.getOrPut(id) { view?.findViewById<View>(id) ?: return null }
    }

    fun setupViews() {
        (findCachedView(ViewIds.iv_close) as AppCompatImageView).let {
            ViewClickUtil.setClickListener(it) { onCloseClick(it) }
        }
        (findCachedView(ViewIds.tv_sure) as HButton).let {
            ViewClickUtil.setClickListener(it) { onSureClick(it) }
        }

        (findCachedView(ViewIds.edit_psd) as HEditText).let {
            ViewClickUtil.applyFont(it, context?.assets)
        }
        (findCachedView(ViewIds.tv_sure) as HButton).setAlpha(0.3f)
        (findCachedView(ViewIds.edit_psd) as HEditText).addTextChangedListener(object :
            SimpleTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                super.onTextChanged(s, start, before, count)
                // For example "abc" leaves the button at 0.3 alpha and disabled, while "abcd"
                // enables it at full alpha; any edit also hides a visible error text.
                val enable = !(s.isNullOrEmpty()) && s.length >= 4
                (findCachedView(ViewIds.tv_sure) as HButton).setAlpha(if (enable) 1f else 0.3f)
                (findCachedView(ViewIds.tv_sure) as HButton).setEnabled(enable)
                (findCachedView(ViewIds.tv_error) as AppCompatTextView)
                    .takeIf { it.visibility == View.VISIBLE }
                    ?.let { it.visibility = View.GONE }
            }
        })
    }

    private fun onCloseClick(view: View) {
        dismissAllowingStateLoss()
        onResult.invoke("")
    }

    private fun onSureClick(view: View) {
        val psd = (findCachedView(ViewIds.edit_psd) as HEditText).text.toString().trim()
        // Checked again after trimming: "ab  " enables the button at 4 characters but trims to
        // "ab", so the tap does nothing.
        if (psd.length >= 4) {
            onResult.invoke(psd)
        }
    }

    fun shakePsdInput() {
        (findCachedView(ViewIds.tv_error) as AppCompatTextView).visibility = View.VISIBLE

        // Keyframes swing the field left and right with shrinking offsets back to 0, over 1000 ms
        // with deceleration.
        val animator = ObjectAnimator.ofFloat(
            findCachedView(ViewIds.edit_psd) as HEditText?,
            "translationX",
            0f, -40f, 20f, -20f, 10f, -10f, 5f, -5f, 3f, -2f, 2f, 0f
        )
        animator?.interpolator = DecelerateInterpolator()
        animator?.duration = 1000
        animator?.start()
    }
}
