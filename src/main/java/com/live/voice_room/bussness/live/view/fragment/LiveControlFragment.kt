/*
 * Hosts one live room in a child container: a loading fragment enters the room first, and for
 * non-video rooms a voice fragment then replaces it. A successful entry stores the room info in
 * LiveRoomManager and reports onRoomReady to the SwitchListener. A failed entry disables paging
 * over EventBus, then after 800 ms reports onSwitchFailed and re-enables paging. refreshOnResume
 * clears pending work and the voice fragment and puts the loading fragment back, while resumeLive
 * reuses roomInfo or asks for a new entry. All delayed work goes through one main-looper Handler,
 * so clearing it cancels every pending step.
 */
package com.live.voice_room.bussness.live.view.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import com.fengyou.books.R
import com.hray.library.ui.base.HFragment
import com.hray.library.ui.base.mvp.HMvpPresenter
import com.live.voice_room.bussness.live.data.bean.LiveRoomInfo
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.manager.LiveSwitchManager
import com.live.voice_room.bussness.live.manager.LiveVoiceLinkerManager
import com.live.voice_room.bussness.live.view.activity.LiveNewActivity
import org.greenrobot.eventbus.EventBus
import util.Logger
import we.ToastUtils

class LiveControlFragment : HFragment<HMvpPresenter<*>>() {
    /**
     * Read from the arguments in initView and 0 when the key is missing.
     */
    var roomId: Long = 0L
        private set
    var headImg: String = ""
        private set
    /**
     * Both children share R.id.frameLayout and are swapped in with replace, so only one is shown
     * at a time.
     */
    private var loadingFragment: LiveLoadingFragment? = null
    private var voiceFragment: LiveVoiceFragment? = null

    /**
     * Room info passed at creation; resumeLive uses it to skip a new entry request until
     * keepRoomInfo is cleared.
     */
    private var roomInfo: LiveRoomInfo? = null

    /**
     * Created in initView, so handler?. calls made before that do nothing.
     */
    private var handler: Handler? = null

    // Once resumeLive() has run, the initial room info is no longer reused on refresh
    private var keepRoomInfo = true

    companion object {
        /**
         * The argument keys must match the ones initView reads; a null info sends resumeLive
         * through the loading path.
         */
        fun newInstance(roomId: Long, headImg: String, info: LiveRoomInfo?): LiveControlFragment {
            val fragment = LiveControlFragment()
            val args = Bundle()
            args.putLong("roomId", roomId)
            args.putString("headImg", headImg)
            args.putSerializable("roomInfo", info)
            fragment.arguments = args
            return fragment
        }
    }

    var listener: SwitchListener? = null

    override fun getLayoutId(): Int = R.layout.fragment_live_control

    override fun initView(view: View) {
        roomId = arguments?.getLong("roomId") ?: 0L
        headImg = arguments?.getString("headImg") ?: ""
        roomInfo = arguments?.getSerializable("roomInfo") as? LiveRoomInfo
        handler = Handler(Looper.getMainLooper())
        showLoading()
    }

    override fun onCreateViewExtra() {
    }

    fun showLoading() {
        // Each call builds a new loading fragment, and its listener is set before the transaction
        // is committed.
        loadingFragment = LiveLoadingFragment.newInstance(roomId, headImg)
        loadingFragment?.listener = (object : LiveLoadingFragment.EnterListener {
            override fun onEnterSuccess(info: LiveRoomInfo) {
                // The manager is updated before restoring, so refreshOnResume compares against
                // this room.
                LiveRoomManager.getInstance().roomInfo = info
                LiveRoomManager.getInstance().roomId = info.roomId
                if (info.isVideoLive) {
                    restoreVideoLive()
                } else {
                    restoreVoiceLive()
                }
                listener?.onRoomReady(info)
            }

            override fun onEnterFailed(code: Int, reason: String) {
                ToastUtils.show(reason)
                Logger.log("switchLive", "switchNextRoom: code=$code, reason=$reason")

                // If the handler is cleared within 800 ms, the failure report and the re-enable
                // post are both dropped.
                EventBus.getDefault().post(LiveNewActivity.PagerEnableState(false))
                handler?.postDelayed({
                    listener?.onSwitchFailed(code, reason)
                    EventBus.getDefault().post(LiveNewActivity.PagerEnableState(true))
                }, 800)
            }
        })
        childFragmentManager.beginTransaction().replace(R.id.frameLayout, loadingFragment!!).commit()
    }

    /**
     * When the fragment is still added, nothing changes and the loading fragment stays in the
     * container.
     */
    fun restoreVideoLive() {
        if (!isAdded) {
            Logger.log("onRestoreFragment Destroy")
            listener?.onFragmentDestroyed()
        }
    }

    fun restoreVoiceLive() {
        if (!isAdded) {
            Logger.log("onRestoreFragment Destroy")
            listener?.onFragmentDestroyed()
            return
        } else {
            // A new voice fragment each time; its small callback cancels pending handler work and
            // drops this reference.
            voiceFragment = LiveVoiceFragment()
            voiceFragment?.setOnSmallListener {
                cancelPendingSwitch()
            }
            childFragmentManager.beginTransaction().replace(R.id.frameLayout, voiceFragment!!).commit()
        }

    }

    fun refreshOnResume() {
        // After resumeLive has run once, roomInfo is cleared here, so the next resumeLive asks for
        // a fresh entry.
        if (!keepRoomInfo) roomInfo = null
        val linkerState = LiveVoiceLinkerManager.getInstance().linkerState
        // Paging is re-enabled only when the linker state is 0; other states leave it unchanged.
        if (linkerState == 0) {
            EventBus.getDefault().post(LiveNewActivity.PagerEnableState(true))
        }
        handler?.removeCallbacksAndMessages(null)
        loadingFragment?.cancelSubscriptions()
        voiceFragment?.let { fragment ->
            if (roomId == LiveRoomManager.getInstance().roomInfo?.roomId) fragment.releaseResources()
            removeChildFragment(fragment)
        }
        // The loading fragment is put back only if one exists and is not attached.
        if (loadingFragment != null && loadingFragment?.isAdded != true) {
            childFragmentManager.beginTransaction().replace(R.id.frameLayout, loadingFragment!!).commit()
        }
    }

    private fun removeChildFragment(fragment: Fragment?) {
        fragment?.let {
            childFragmentManager.beginTransaction()
                .hide(it)
                .remove(it)
                .commit()
        }
        // The reference is cleared so a later refresh won't remove the same fragment again.
        if (fragment == voiceFragment) {
            voiceFragment = null
        }
    }

    fun resumeLive() {
        keepRoomInfo = false
        LiveSwitchManager.getInstance().destroySwitchApi()
        // With no info, loading is shown if needed and the entry request runs 300 ms later on the
        // handler, where a refresh or cancel can still drop it.
        val info = roomInfo ?: run {
            if (loadingFragment?.isAdded != true) {
                showLoading()
            }
            handler?.postDelayed({
                loadingFragment?.requestEnterRoom()
            }, 300)
            return
        }
        if (info.isVideoLive) {
            restoreVideoLive()
        } else {
            restoreVoiceLive()
        }
        listener?.onRoomReady(info)
    }

    interface SwitchListener {
        fun onSwitchFailed(code: Int, reason: String?)
        fun onRoomReady(roomInfo: LiveRoomInfo)
        fun onFragmentDestroyed()
    }

    /**
     * Drops the voice fragment reference without removing it from the child manager.
     */
    fun cancelPendingSwitch() {
        handler?.removeCallbacksAndMessages(null)
        voiceFragment = null
    }

    /** The back key left the live screen: the room goes on (the mini bar shows it). */
    fun handleBackPressed() {
        cancelPendingSwitch()
    }
}
