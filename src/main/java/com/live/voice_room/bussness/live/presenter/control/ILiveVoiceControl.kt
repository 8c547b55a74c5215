package com.live.voice_room.bussness.live.presenter.control

import android.content.Context
import android.view.View
import com.fengyou.books.R
import com.hray.library.ui.base.mvp.HMvpPresenter
import com.hray.library.ui.base.mvp.HMvpView
import com.live.voice_room.bussness.live.data.bean.LiveRoomInfo
import com.live.voice_room.bussness.live.data.imresult.AudienceEnterNotice
import com.live.voice_room.bussness.live.data.imresult.RoomInfoNotice
import com.live.voice_room.bussness.live.features.packet.view.PacketWheelView
import com.live.voice_room.bussness.live.view.widget.LiveNetworkStateView
import com.live.voice_room.bussness.live.view.widget.publicscreen.LivePublicScreenView

/** The voice room's contract: its view (the voice fragment) and its presenter. */
interface ILiveVoiceControl {

    interface ILiveVoiceView : HMvpView {
        fun getContext(): Context?
        fun refreshMicroImage()
        fun clearViews()
        fun findCachedViewById(id: Int): View?
        fun refreshAnchorInfo()
        fun updateLianMaiCount(count: Int)
        fun onAudienceEnter(audienceEnterNotice: AudienceEnterNotice)
        fun onAnchorStatsUpdate(charmNum: Int, pulseNum: Int)
        fun onLayoutChanged(showVideoCallLottery: Boolean)
        fun onRoomTitleChanged(roomTitle: String)
        fun getNetworkStateView(): LiveNetworkStateView?
        fun onRoomInfoChanged(roomInfoNotice: RoomInfoNotice)
        fun onAnchorLiangNumChanged()
        fun getPublicScreenView(): LivePublicScreenView?

        /** The room's pull-stream player view, null while the player switch is off. */
        fun getMediaPlayerView(): com.live.voice_room.bussness.live.view.widget.player.MediaPlayerView? = null

        /** The room's gift animation layer, where the page has one. */
        fun getGiftAnimationView(): com.live.voice_room.bussness.live.view.widget.GiftAnimationView? = null

        /** The room's red packet wheel. */
        fun getPacketWheelView(): PacketWheelView? = findCachedViewById(R.id.packetWheelView) as PacketWheelView?
    }

    abstract class ILiveVoicePresenter : HMvpPresenter<ILiveVoiceView>() {
        /** Leaves the room (a swipe away too); [finish] also closes the screen, [notify] ends the anchor's live. */
        abstract fun stopLive(finish: Boolean, notify: Boolean)

        /** Shows the marry round's stage [info]. */
        abstract fun showHeartbeatProcess(info: LiveRoomInfo.HeartbeatProcessInfo)

        /** Loads the room's data (seats, people) from the server. */
        abstract fun loadRoomInfo()

        /** Starts following the room's state. */
        abstract fun refreshRoomState()

        /** The title's close button: minimise or leave (end the live for the anchor). */
        abstract fun onCloseClicked(v: View)
    }
}
