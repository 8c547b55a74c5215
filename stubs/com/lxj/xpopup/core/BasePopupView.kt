// Stand-in for XPopup's com.lxj.xpopup.core.BasePopupView (library not served here): a popup that
// inflates its getImplLayoutId() layout, shows over the activity in a dialog window (or in the
// activity's own window in view mode) and closes on back or outside touch as its PopupInfo says.
package com.lxj.xpopup.core

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.lxj.xpopup.enums.PopupAnimation

/**
 * Base of every popup. Order of the hooks on [show]: the layout is inflated and attached,
 * [onCreate] runs once, then [doShowAnimation], and [onShow] when the animation has ended.
 * [dismiss] detaches the popup, then calls [onDismiss], then [destroy] when the popup is destroyed
 * on dismiss. A dismissed popup can be shown again with its views as they were.
 */
abstract class BasePopupView(context: Context) : FrameLayout(context), LifecycleOwner {

    /** Settings set by XPopup.Builder; defaults when the popup is shown directly. */
    var popupInfo: PopupInfo = PopupInfo()

    /** The inflated layout, null until the first show. */
    internal var implView: View? = null
        private set

    private var dialog: Dialog? = null
    private var shown = false
    private var created = false
    private var lifecycle: Lifecycle? = null
    private val lifecycleObserver = LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_DESTROY) {
            dismiss()
            destroy()
        }
    }

    /** True from [show] until [dismiss]. */
    val isShow: Boolean get() = shown

    /** True while the popup is not shown. */
    val isDismiss: Boolean get() = !shown

    /** Layout of the popup's content. */
    protected open fun getImplLayoutId(): Int = 0

    /** Largest width of the content in px; 0 means no limit. */
    protected open fun getMaxWidth(): Int = 0

    /** Largest height of the content in px; 0 means no limit. */
    protected open fun getMaxHeight(): Int = 0

    /** Fixed width of the content in px; 0 keeps the layout's own width. */
    protected open fun getPopupWidth(): Int = 0

    /** Fixed height of the content in px; 0 keeps the layout's own height. */
    protected open fun getPopupHeight(): Int = 0

    /** Runs once, after the layout is inflated and the popup attached. */
    protected open fun onCreate() {}

    /** Runs after each show, once the show animation has ended. */
    protected open fun onShow() {}

    /** Runs after each dismiss. */
    protected open fun onDismiss() {}

    /** Builds the content view; the layout of [getImplLayoutId] by default. */
    internal open fun createImplView(): View =
        LayoutInflater.from(context).inflate(getImplLayoutId(), this, false)

    /** Places the content inside the popup (gravity, margins); each popup type sets its own. */
    internal open fun placeImplView(params: LayoutParams) {}

    /** Resets the content's place before each show; Center and Bottom move it by offsetY. */
    internal open fun resetImplView(view: View) {
        view.translationY = popupInfo.offsetY.toFloat()
    }

    /** Show animation of the type when the builder set none. */
    internal open fun defaultShowAnimation(view: View) {
        view.alpha = 0f
        view.animate().alpha(1f).setDuration(ANIMATION_MS).start()
    }

    /** Shows the popup over the activity; a popup already shown stays as it is. */
    open fun show(): BasePopupView {
        if (shown) return this
        if (implView == null) {
            val view = createImplView()
            val params = (view.layoutParams as? LayoutParams)
                ?: LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            if (getPopupWidth() > 0) params.width = getPopupWidth()
            if (getPopupHeight() > 0) params.height = getPopupHeight()
            placeImplView(params)
            addView(view, params)
            implView = view
        }
        implView?.let { resetImplView(it) }
        setBackgroundColor(if (popupInfo.hasShadowBg) SHADOW_COLOR else Color.TRANSPARENT)
        attach()
        shown = true
        if (!created) {
            created = true
            onCreate()
        }
        doShowAnimation()
        focusInput()
        onShowWhenPlaced()
        return this
    }

    /** Calls [onShow] once the show animation has ended, with the content where it shows. */
    private fun onShowWhenPlaced() {
        val view = implView ?: return
        if (popupInfo.popupAnimation == PopupAnimation.NoAnimation) {
            post { if (shown) onShow() }
            return
        }
        view.animate().setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                view.animate().setListener(null)
                if (shown) onShow()
            }
        })
    }

    /** Animates the content in, as the builder's popupAnimation or the popup type says. */
    protected open fun doShowAnimation() {
        val view = implView ?: return
        when (popupInfo.popupAnimation) {
            PopupAnimation.NoAnimation -> Unit
            PopupAnimation.ScaleAlphaFromCenter -> {
                view.alpha = 0f
                view.scaleX = 0.8f
                view.scaleY = 0.8f
                view.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(ANIMATION_MS).start()
            }
            null -> defaultShowAnimation(view)
        }
    }

    /** Closes the popup and calls its dismiss hooks; nothing happens when it is not shown. */
    open fun dismiss() {
        if (!shown) return
        shown = false
        implView?.animate()?.setListener(null)
        detach()
        onDismiss()
        if (popupInfo.isDestroyOnDismiss) destroy()
    }

    /** Ends the popup's link to the activity's lifecycle; it keeps its views, and a later show calls onCreate again. */
    open fun destroy() {
        if (created) onDestroy()
        lifecycle?.removeObserver(lifecycleObserver)
        lifecycle = null
        if (shown) {
            shown = false
            detach()
        }
        created = false
    }

    private fun attach() {
        val activity = findActivity()
        if (lifecycle == null) {
            lifecycle = (activity as? LifecycleOwner ?: context as? LifecycleOwner)?.lifecycle
            lifecycle?.addObserver(lifecycleObserver)
        }
        (parent as? ViewGroup)?.removeView(this)
        if (popupInfo.isViewMode && activity != null) {
            (activity.window.decorView as ViewGroup).addView(
                this, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            )
            isFocusableInTouchMode = true
            requestFocus()
            return
        }
        val popupDialog = object : Dialog(context, android.R.style.Theme_Translucent_NoTitleBar) {
            @Deprecated("Deprecated in Java")
            override fun onBackPressed() {
                if (popupInfo.dismissOnBackPressed) this@BasePopupView.dismiss()
            }
        }
        popupDialog.setContentView(
            this, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        )
        popupDialog.window?.let { window ->
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            if (!popupInfo.hasStatusBar) window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
        // The window can also go away without dismiss() (e.g. the activity finishes).
        popupDialog.setOnDismissListener { if (shown) dismiss() }
        dialog = popupDialog
        popupDialog.show()
    }

    private fun detach() {
        dialog?.let {
            dialog = null
            it.setOnDismissListener(null)
            it.dismiss()
        }
        (parent as? ViewGroup)?.removeView(this)
    }

    private fun focusInput() {
        val edit = implView?.let { firstEditText(it) } ?: return
        if (!popupInfo.autoFocusEditText && !popupInfo.autoOpenSoftInput) return
        edit.requestFocus()
        if (popupInfo.autoOpenSoftInput) {
            edit.post {
                val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                imm?.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT)
            }
        }
    }

    private fun firstEditText(view: View): EditText? {
        if (view is EditText) return view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) firstEditText(view.getChildAt(i))?.let { return it }
        }
        return null
    }

    private fun findActivity(): Activity? {
        var c: Context? = context
        while (c is ContextWrapper) {
            if (c is Activity) return c
            c = c.baseContext
        }
        return null
    }

    /** True when (x, y) of this view lies on the content. */
    internal fun isOnImplView(x: Float, y: Float): Boolean {
        val view = implView ?: return false
        val rect = Rect()
        view.getHitRect(rect)
        return rect.contains(x.toInt(), y.toInt())
    }

    override fun measureChildWithMargins(
        child: View, parentWidthMeasureSpec: Int, widthUsed: Int,
        parentHeightMeasureSpec: Int, heightUsed: Int
    ) {
        var widthSpec = parentWidthMeasureSpec
        var heightSpec = parentHeightMeasureSpec
        if (child === implView) {
            widthSpec = limit(widthSpec, getMaxWidth())
            heightSpec = limit(heightSpec, getMaxHeight())
        }
        super.measureChildWithMargins(child, widthSpec, widthUsed, heightSpec, heightUsed)
    }

    private fun limit(spec: Int, max: Int): Int {
        val size = MeasureSpec.getSize(spec)
        if (max <= 0 || size <= max) return spec
        val mode = MeasureSpec.getMode(spec)
        return MeasureSpec.makeMeasureSpec(max, if (mode == MeasureSpec.UNSPECIFIED) MeasureSpec.AT_MOST else mode)
    }

    /** A touch that ends outside the content closes the popup when the builder allows it. */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_UP && popupInfo.dismissOnTouchOutside &&
            !isOnImplView(event.x, event.y)
        ) {
            dismiss()
        }
        // Touches never fall through to the activity under the popup.
        return true
    }

    /** Back in view mode (there is no dialog window to receive it). */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (popupInfo.isViewMode && dialog == null && event.keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.action == KeyEvent.ACTION_UP && popupInfo.dismissOnBackPressed) dismiss()
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    internal companion object {
        const val ANIMATION_MS = 250L
        val SHADOW_COLOR = Color.argb(0x7f, 0, 0, 0)
    }

    /** The lifecycle of the activity the popup shows over (its streams end with that activity). */
    override fun getLifecycle(): Lifecycle =
        (findActivity() as? LifecycleOwner ?: context as? LifecycleOwner)?.lifecycle ?: androidx.lifecycle.LifecycleRegistry(this)

    /** Called when the popup's views are dropped (see [destroy]), after an [onCreate]. */
    protected open fun onDestroy() {}
}
