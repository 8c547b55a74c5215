package com.hray.library.ui.base

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import com.hray.library.ui.base.mvp.HMvpPresenter
import com.hray.library.ui.base.mvp.HMvpView

/**
 * The base of the app's fragments: inflates [getLayoutId], creates and attaches the presenter of
 * [createPresenter], then calls [initView] and [initData] once the view exists.
 */
abstract class HFragment<P : HMvpPresenter<*>?> : Fragment(), HMvpView {

    /** The context this fragment is attached to. */
    protected lateinit var mContext: Context

    private var presenter: P? = null
    private val handler = Handler(Looper.getMainLooper())
    private var resumeCount = 0

    @LayoutRes
    abstract fun getLayoutId(): Int

    open fun initView(view: View) {}

    open fun initData() {}

    /** The presenter of this fragment, or null for none. */
    open fun createPresenter(): P? = null

    /** Clears views that the subclass cached from the destroyed view. */
    open fun clearViewCache() {}

    /** Called each time the fragment becomes visible: on resume while shown, and when shown again. */
    open fun onVisible() {}

    /** Reloads the page shown; the host calls this when the user taps the current tab again. */
    open fun refreshCurrentPage() {}

    /** Called when the tab showing this page is selected again. */
    open fun onTabReselected() {}

    /** Loads the page again when it shows no data; a pager calls this when the page is selected. */
    open fun reloadIfEmpty() {}

    /** Scrolls the page back to its top; the host calls this when the user taps the current tab again. */
    open fun scrollToTop() {}

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    /** Called right after the layout is inflated, before [initView]. */
    open fun onCreateViewExtra() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(getLayoutId(), container, false)
        onCreateViewExtra()
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (presenter == null) {
            presenter = createPresenter()
            presenter?.let {
                it.attachView(this)
                lifecycle.addObserver(it)
                it.onCreate(activity?.intent, savedInstanceState)
            }
        }
        initView(view)
        initData()
    }

    override fun onResume() {
        resumeCount++
        super.onResume()
        if (!isHidden) onVisible()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden && isResumed) onVisible()
    }

    override fun onDestroyView() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroyView()
        clearViewCache()
    }

    fun getPresenter(): P? = presenter

    /** The context this fragment is attached to. */
    fun getHostContext(): Context = mContext

    /** True while the fragment is resumed and not hidden. */
    fun isFragmentVisible(): Boolean = isResumed && !isHidden

    /** True until the fragment has been resumed a second time. */
    fun isFirstLoad(): Boolean = resumeCount <= 1

    /** Runs [block] on the main thread after [delayMillis], unless the view is destroyed first. */
    fun runDelayed(delayMillis: Long, block: () -> Unit) {
        handler.postDelayed(block, delayMillis)
    }

    /** Sets the page's listeners; pages that split their set-up override it. */
    open fun initListener() {}
}
