/*
 * Keeps the open voice room in step with the server and with the room's IM group. refreshRoomState
 * reads the room once and then polls it every STATE_MILLIS. Each reply goes through applyRoomInfo,
 * which writes into the LiveRoomManager's room info, rebuilds the seats in LiveVoiceLinkerManager,
 * switches the engine's role and mic, and passes marry rooms to LiveVoiceMarryManager. Group
 * messages come in on the IM SDK's thread, are re-posted to the main thread and then go to the
 * event bus and onRoomMessage. stateDisposable is the one poll that loadRoomInfo's error path,
 * exits and onDestroy all stop.
 */
package com.live.voice_room.bussness.live.presenter

import android.app.Activity
import android.view.Gravity
import android.view.View
import androidx.lifecycle.LifecycleOwner
import app.live.callback.LivePermissionCallback
import app.live.dialog.RoomMessageType
import com.live.voice_room.bussness.chat.data.bean.ThousandMsgVo
import com.live.voice_room.bussness.live.data.imresult.AudienceEnterNotice
import com.live.voice_room.bussness.live.data.imresult.GiftNotice
import com.live.voice_room.bussness.live.data.imresult.PacketNotice
import com.live.voice_room.bussness.live.features.joke.data.bean.JokeItemBean
import joke.JokeAnimationController
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import app.live.popup.LiveClosePopup
import com.hray.library.ui.base.HActivity
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.http.HttpObserver
import com.live.voice_room.bussness.live.LiveEngine
import com.live.voice_room.bussness.live.LiveStartHelperNew
import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.data.bean.LiveRoomInfo
import com.live.voice_room.bussness.live.data.imresult.RoomInfoNotice
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.manager.LiveSettingManager
import com.live.voice_room.bussness.live.manager.LiveVoiceLinkerManager
import com.live.voice_room.bussness.live.manager.LiveVoiceMarryManager
import com.live.voice_room.bussness.live.presenter.control.ILiveVoiceControl
import com.live.voice_room.bussness.live.view.dialog.finish.LiveAnchorFinishDialog
import com.live.voice_room.bussness.live.view.dialog.finish.LiveAudienceFinishDialog
import com.live.voice_room.event.LivePremissionReqBus
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import stack.ActivityStack
import util.Logger
import java.util.concurrent.TimeUnit

/**
 * The voice room's presenter: follows the room's state on the server (seats, people, title, the
 * live's end) and hands it to the room's views; relays the views' permission requests; closes or
 * minimises the room.
 */
class LiveVoicePresenter : ILiveVoiceControl.ILiveVoicePresenter() {

    /**
     * The running poll from refreshRoomState; null before the first poll and after stopLive.
     */
    private var stateDisposable: Disposable? = null

    override fun attachView(view: com.hray.library.ui.base.mvp.HMvpView) {
        super.attachView(view)
        // EventBus throws when an object registers twice, so a repeated attach checks first.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        V2TIMManager.getMessageManager().addAdvancedMsgListener(roomMessageListener)
    }

    override fun loadRoomInfo() {
        val roomId = LiveRoomManager.getInstance().roomId
        // A room id of zero or less means no room, so no request is sent.
        if (roomId <= 0) return
        LiveApi.getInstance().roomInfo(roomId).subscribe(object : HttpObserver<LiveRoomInfo>() {
            override fun onSuccess(info: LiveRoomInfo?) {
                if (info != null) applyRoomInfo(info)
            }

            override fun onError(e: HttpErrorException) {
                // Only the closed-room code ends the room; other errors are ignored and the next
                // poll tries again.
                if (e.code == CODE_ROOM_CLOSED) onRoomClosed()
            }
        })
    }

    /** Takes the server's [info] of the room the user is in into the managers and the views. */
    fun applyRoomInfo(info: LiveRoomInfo) {
        val manager = LiveRoomManager.getInstance()
        val current = manager.roomInfo ?: return
        // A reply for another room, such as a late answer after a room switch, is dropped.
        if (current.roomId != info.roomId) return
        current.roomName = info.roomName
        current.announcement = info.announcement
        current.totalPerson = info.totalPerson
        current.popularity = info.popularity
        current.maixuPersonNum = info.maixuPersonNum
        current.voiceLiveLianmaiSimples = info.voiceLiveLianmaiSimples
        current.heartbeatProcessInfo = info.heartbeatProcessInfo
        current.password = info.password
        LiveSettingManager.getInstance().setRoomPassword(info.password.isNotEmpty())
        val linker = LiveVoiceLinkerManager.getInstance()
        // The seats are compared as "userId:seatNum:isOpenMicro" strings, e.g. "7:1:true,
        // 9:2:false", so the list is rebuilt only when someone moves, leaves or toggles the mic. A
        // null server list gives "" and matches only an empty shown list.
        val seats = info.voiceLiveLianmaiSimples?.joinToString { "${it.userId}:${it.seatNum}:${it.isOpenMicro}" } ?: ""
        val shown = linker.linerList.joinToString { "${it.userId}:${it.seatNum}:${it.isOpenMicro}" }
        if (seats != shown) {
            val wasLinker = linker.isLinker
            linker.initLinkerList(info.voiceLiveLianmaiSimples)
            // The engine role changes only when the user's own seated state flips, and never for
            // the anchor. For example, appearing on seat 3 calls upToBroadcaster.
            if (linker.isLinker != wasLinker && !manager.isAnchor) {
                if (linker.isLinker) LiveEngine.getInstance().upToBroadcaster() else LiveEngine.getInstance().downToAudience()
            }
            // The user's own mic follows the server's flag: the engine is muted when isOpenMicro
            // is false.
            linker.linerList.firstOrNull { it.userId == nk.UserSession.getUserId() }?.let {
                LiveSettingManager.getInstance().isMicroOpen = it.isOpenMicro
                LiveEngine.getInstance().setMicMuted(!it.isOpenMicro)
            }
            view?.refreshMicroImage()
        }
        // `none { } != false` is true when the seat list is null or lacks the user. A user waiting
        // in the queue (state 1) who is on no seat and absent from queueUserIds drops back to 0.
        if (info.voiceLiveLianmaiSimples?.none { it.userId == nk.UserSession.getUserId() } != false &&
            LiveVoiceLinkerManager.getInstance().linkerState == 1 && info.queueUserIds.none { it == nk.UserSession.getUserId() }) {
            LiveVoiceLinkerManager.getInstance().linkerState = 0
        }
        // The marry round's stage, hearts and MVP are taken only in marry rooms.
        if (manager.isVoiceMarryRoom) LiveVoiceMarryManager.getInstance().applyRoomInfo(info)
        // A missing queue count shows as 0.
        view?.updateLianMaiCount(info.maixuPersonNum ?: 0)
        // The header gets a notice built from the reply; charm values default to 0 when
        // liveUserInfo is null.
        view?.onRoomInfoChanged(RoomInfoNotice().apply {
            roomId = info.roomId
            roomName = info.roomName
            totalPerson = info.totalPerson
            popularity = info.popularity
            charmNum = info.liveUserInfo?.charmNum ?: 0
            charmLevel = info.liveUserInfo?.charmLevel ?: 0
        })
    }

    override fun refreshRoomState() {
        loadRoomInfo()
        // The earlier poll is disposed first, so repeated calls never leave two timers running.
        stateDisposable?.dispose()
        // The interval ticks off the main thread; observeOn brings each tick, and so loadRoomInfo,
        // back to the main thread.
        stateDisposable = Observable.interval(STATE_MILLIS, STATE_MILLIS, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { loadRoomInfo() }
    }

    /** The anchor ended the live: the audience is told so and leaves. */
    private fun onRoomClosed() {
        // Polling stops first, so later polls cannot report the closed room again.
        stateDisposable?.dispose()
        val manager = LiveRoomManager.getInstance()
        // Only an audience member of a live room is shown the end dialog.
        if (manager.isAnchor || !manager.isLiveRoom) return
        val info = manager.roomInfo
        // The room is exited before the dialog opens on whatever activity is current afterwards.
        LiveStartHelperNew.exitLive(false, false)
        val activity = ActivityStack.getInstance().currentActivity() ?: return
        LiveAudienceFinishDialog.show(activity)
    }

    override fun stopLive(finish: Boolean, notify: Boolean) {
        stateDisposable?.dispose()
        // Nulling the field lets a later refreshRoomState start cleanly.
        stateDisposable = null
        LiveStartHelperNew.exitLive(finish, notify)
    }

    override fun showHeartbeatProcess(info: LiveRoomInfo.HeartbeatProcessInfo) {
        val marry = LiveVoiceMarryManager.getInstance()
        // The info is stored before the stage changes, so state listeners that read
        // heartbeatProcessInfo see the new one. Listeners hear the stage only when it differs.
        marry.heartbeatProcessInfo = info
        marry.currState = info.processMark
    }

    override fun onCloseClicked(v: View) {
        val activity = v.context as? Activity ?: return
        LiveClosePopup(activity, object : LiveClosePopup.CloseListener {
            override fun onExit() {
                val manager = LiveRoomManager.getInstance()
                // The room id is read before exitLive so the anchor's dialog still gets it.
                val roomId = manager.roomId
                val anchor = manager.isAnchor
                stateDisposable?.dispose()
                if (anchor) {
                    // The anchor's live ends; the figures show over the room until the anchor leaves.
                    LiveStartHelperNew.exitLive(false)
                    LiveAnchorFinishDialog.show(activity, roomId)
                } else {
                    LiveStartHelperNew.exitLive(true)
                }
            }

            override fun onMinimize() {
                // Minimising only finishes the screen; no exit call is made here.
                activity.finish()
            }
        }).showAtLocation(v, Gravity.TOP or Gravity.END, 0, 0)
    }

    /** A room view asks for permissions: the screen asks and the answer comes back as an event. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPermissionRequest(req: LivePremissionReqBus) {
        // Only an HActivity can ask for permissions; for any other activity the request is
        // dropped.
        val activity = ActivityStack.getInstance().currentActivity() as? HActivity<*> ?: return
        activity.requestPermission(req.reqCode, req.permissions, LivePermissionCallback(req, activity))
    }

    override fun onDestroy(owner: LifecycleOwner) {
        Logger.log("LiveVoicePresenter", "destroyed")
        // This teardown reverses attachView: the poll, the IM listener and the bus registration.
        stateDisposable?.dispose()
        V2TIMManager.getMessageManager().removeAdvancedMsgListener(roomMessageListener)
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
        super.onDestroy(owner)
    }

    /**
     * The room's IM group messages (the users' chat, the server's notices): each one of the room the
     * user is in goes, on the main thread, to the event bus as a [BaseChat] (for the room's dialogs)
     * and to the views ([onRoomMessage]).
     */
    private val roomMessageListener = object : V2TIMAdvancedMsgListener() {
        override fun onRecvNewMessage(msg: V2TIMMessage) {
            // C2C messages have a null groupID. Group messages count only when the group id equals
            // the current room id as text.
            if (msg.groupID == null || msg.groupID != LiveRoomManager.getInstance().roomId.toString()) return
            // A message with no envelope is dropped. A null parsed bean still reaches the bus but
            // not the views.
            val chat = RoomMessageType.envelope(msg) ?: return
            val bean = RoomMessageType.parse(msg)
            // IM callbacks come in off the main thread, and views and bus subscribers need the
            // main thread.
            android.os.Handler(android.os.Looper.getMainLooper()).post {
                EventBus.getDefault().post(chat)
                // A gift broadcast goes only to the animation view; other gift notices go to the
                // public screen.
                if (bean is GiftNotice && chat.type == RoomMessageType.GIFT_BROADCAST) view?.getGiftAnimationView()?.addNotifyMessage(bean)
                else if (bean != null) onRoomMessage(bean)
            }
        }
    }

    /**
     * Shows room message [bean]: a row on the public screen; an entrance also counts in; a banner
     * runs; a red packet also goes to the packet wheel; a paid prank plays on its seat.
     */
    fun onRoomMessage(bean: Any) {
        val screen = view?.getPublicScreenView()
        when (bean) {
            is AudienceEnterNotice -> {
                view?.onAudienceEnter(bean)
                view?.getGiftAnimationView()?.addEnterMessage(bean)
                screen?.setAdapterData(bean)
            }
            is ThousandMsgVo -> {
                // A thousand message goes into both the list and the screen banner.
                screen?.addThousandMsg(bean)
                screen?.addThousandScreenMsg(bean)
            }
            is GiftNotice -> screen?.addGiftNoticeMessage(bean)
            is PacketNotice -> {
                screen?.setAdapterData(bean)
                // The wheel gets the packet's gift and diamond counts.
                view?.getPacketWheelView()?.showPacketList(bean.giftRedPacketNum, bean.diamondRedPacketNum)
            }
            is JokeItemBean -> JokeAnimationController.getController()?.enqueueJoke(JokeAnimationController.JokeItemObject(bean.userId))
            else -> screen?.setAdapterData(bean)
        }
    }

    /**
     * The poll period and the closed-room error code used above.
     */
    companion object {
        /** How often the room's state is read again. */
        const val STATE_MILLIS = 2000L

        /** The server's code for a room whose live has ended. */
        const val CODE_ROOM_CLOSED = 20
    }
}
