package com.hray.library.ui.base.mvp

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent

/**
 * The presenter of a screen: the screen attaches itself as [view], calls [onCreate] with its
 * intent, and observes the presenter so that [onResume] and [onDestroy] follow the screen.
 */
open class HMvpPresenter<V> : LifecycleObserver {

    /** The attached view, or null before [attachView] and after [onDestroy]. */
    @JvmField
    protected var mView: V? = null

    val view: V?
        get() = mView

    @Suppress("UNCHECKED_CAST")
    open fun attachView(view: HMvpView) {
        mView = view as V
    }

    open fun detachView() {
        mView = null
    }

    /** Called once the view is attached, with the screen's intent and saved state. */
    open fun onCreate(intent: Intent?, savedInstanceState: Bundle?) {}

    /** Called each time the owning screen is resumed. */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    open fun onResume(owner: LifecycleOwner) {}

    /** Called when the owning screen is destroyed; detaches the view. */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    open fun onDestroy(owner: LifecycleOwner) {
        owner.lifecycle.removeObserver(this)
        detachView()
    }
}
