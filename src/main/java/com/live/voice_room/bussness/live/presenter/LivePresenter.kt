package com.live.voice_room.bussness.live.presenter

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.LifecycleOwner
import com.alibaba.fastjson.JSON
import com.live.voice_room.bussness.chat.data.bean.BaseChat
import com.live.voice_room.bussness.chat.view.fragment.ChatConversationFragment
import com.live.voice_room.bussness.live.LiveStartConfigBuilder
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.manager.LiveSwitchManager
import com.live.voice_room.bussness.live.presenter.control.ILiveControl
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import util.Logger

/**
 * The live screen's presenter: reads the start request and shows the anchor's preparation, the
 * anchor's room, the audience's room pages, or the blocked page of a room whose black list
 * holds the user.
 */
class LivePresenter : ILiveControl.ILivePresenter() {

    /** What to do once in the room ([LiveStartConfigBuilder.getAction]); [reenter] when the room was re-entered. */
    data class LiveActionEvent(val action: Int, val reenter: Boolean)

    /** The action asked for by the last start, done once the room shows. */
    var pendingAction = 0
        private set

    override fun onCreate(intent: Intent?, savedInstanceState: Bundle?) {
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        current = this
        V2TIMManager.getMessageManager().addAdvancedMsgListener(noticeListener)
        handleIntent(intent, savedInstanceState)
    }

    override fun handleIntent(intent: Intent?, savedInstanceState: Bundle?) {
        val view = view ?: return
        val builder = intent?.extras?.getSerializable("liveStartConfigBuilder") as? LiveStartConfigBuilder
        if (builder == null) {
            // Restored by the system: onRestoreInstanceState enters the stored room again.
            if (savedInstanceState == null) view.getContext().finish()
            return
        }
        pendingAction = builder.action
        view.onJsBridgeRequested()
        val manager = LiveRoomManager.getInstance()
        val info = builder.roomInfo ?: manager.roomInfo
        LiveSwitchManager.getInstance().handoverList.clear()
        if (manager.isAnchor) {
            if (info != null && manager.isLiveRoom && info.isAnchor()) {
                view.enterAnchorRoom(info)
            } else {
                view.onPrepareRequested()
            }
            return
        }
        if (info == null) {
            Logger.log("LivePresenter", "no room to enter")
            view.getContext().finish()
            return
        }
        if (info.blackFlag == 1) {
            view.showBlackEmptyPage(info)
            return
        }
        view.enterRoom(info)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLiveAction(event: LiveActionEvent) {
        pendingAction = event.action
    }

    override fun onDestroy(owner: LifecycleOwner) {
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
        if (current === this) current = null
        V2TIMManager.getMessageManager().removeAdvancedMsgListener(noticeListener)
        super.onDestroy(owner)
    }

    /**
     * The server's notices to this user (custom messages of its official account, as [BaseChat]
     * with the user's id) go to the event bus while the live screen is open: e.g. the preparation's
     * cover review (598) and room type (609).
     */
    private val noticeListener = object : V2TIMAdvancedMsgListener() {
        override fun onRecvNewMessage(msg: V2TIMMessage) {
            if (msg.groupID != null || msg.userID != ChatConversationFragment.OFFICIAL_USER_ID) return
            val data = msg.customElem?.data ?: return
            val chat = runCatching { JSON.parseObject(String(data, Charsets.UTF_8), BaseChat::class.java) }.getOrNull()
            if (chat != null) EventBus.getDefault().post(chat)
        }
    }

    companion object {
        private var current: LivePresenter? = null

        /** A room screen is open (its presenter created and not destroyed): room effects may show. */
        @JvmStatic
        fun isActive(): Boolean = current != null
    }
}
