package com.live.voice_room.bussness.live.view.fragment

import android.view.View
import com.hray.library.ui.base.HFragment
import com.hray.library.ui.base.mvp.HMvpPresenter
import com.live.voice_room.bussness.live.LiveEngine
import com.live.voice_room.bussness.live.presenter.control.ILiveVoiceControl
import ih.LiveControlCallback

/**
 * The base of a live room's page: [onViewReady] once its view exists, and, for a page that is a
 * [LiveControlCallback], the RTC engine's events while it shows.
 */
abstract class LiveBaseFragment<P : HMvpPresenter<*>?> : HFragment<P>(), ILiveVoiceControl.ILiveVoiceView {

    /** The page's presenter. */
    @get:JvmName("livePresenter")
    val presenter: P?
        get() = getPresenter()

    override fun initView(view: View) {
        onViewReady(view)
    }

    /** The page's view is ready. */
    open fun onViewReady(view: View?) {
        if (this is LiveControlCallback) LiveEngine.getInstance().callback = this
    }

    override fun onDestroyView() {
        if (LiveEngine.getInstance().callback === this) LiveEngine.getInstance().unbind()
        super.onDestroyView()
    }
}
