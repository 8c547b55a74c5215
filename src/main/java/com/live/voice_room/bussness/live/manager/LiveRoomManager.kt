package com.live.voice_room.bussness.live.manager

import com.live.voice_room.bussness.live.data.bean.LiveAnchorInfo
import com.live.voice_room.bussness.live.data.bean.LiveRoomInfo
import com.live.voice_room.bussness.live.data.bean.VideoGuildRoomInfo
import io.reactivex.disposables.Disposable
import nk.UserSession

/** The state of the live room the user is in. */
class LiveRoomManager private constructor() {

    /** The room the user is in (or entering), 0 none. */
    @get:JvmName("roomIdValue")
    @set:JvmName("roomIdValue")
    var roomId: Long = 0

    fun getRoomId(): Long = roomId

    fun setRoomId(roomId: Long) {
        this.roomId = roomId
    }

    /** The same as [roomId]. */
    @get:JvmName("roomId1Value")
    val roomId1: Long
        get() = roomId

    fun getRoomId1(): Long = roomId

    /** The room as the backend answered on entering or starting it; null outside a room. */
    @get:JvmName("roomInfoValue")
    @set:JvmName("roomInfoValue")
    var roomInfo: LiveRoomInfo? = null

    fun getRoomInfo(): LiveRoomInfo? = roomInfo

    fun setRoomInfo(info: LiveRoomInfo?) {
        roomInfo = info
    }

    /** The password the room was entered with. */
    var password: String? = null

    /** 1 anchor, 2 audience. */
    var role: Int = 2

    /** The guild data of a guild room. */
    var guildRoomInfo: VideoGuildRoomInfo? = null

    /** The anchor's choice to notify the fans when the live starts. */
    var isNotifyFansStatus = true

    /** The tab shown under the seats (public screen and others). */
    var currTabPosition = 0

    /** True after the anchor's first start of a voice room, until the room is left. */
    var firstVoiceLive = false

    /** The same as [firstVoiceLive]. */
    @get:JvmName("isFirstVoiceLiveValue")
    @set:JvmName("setFirstVoiceLiveValue")
    var isFirstVoiceLive: Boolean
        get() = firstVoiceLive
        set(value) {
            firstVoiceLive = value
        }
    var isHorizontalScreen = false

    /** The countdown of the guard hint, ended when the user becomes a guard. */
    var guardianCountDisposable: Disposable? = null

    /** True while the user is in a live room. */
    @get:JvmName("isLiveRoomProperty")
    val isLiveRoom: Boolean
        get() = roomInfo != null

    fun isLiveRoom(): Boolean = isLiveRoom

    @get:JvmName("isAnchorProperty")
    val isAnchor: Boolean
        get() = role == 1

    fun isAnchor(): Boolean = isAnchor

    @get:JvmName("isManagerProperty")
    val isManager: Boolean
        get() = roomInfo?.let {
            it.managerFlag == 1 || (it.roomManager != 0L && it.roomManager == UserSession.getUserId())
        } ?: false

    fun isManager(): Boolean = isManager

    @get:JvmName("isAnchorOrManagerProperty")
    val isAnchorOrManager: Boolean
        get() = isAnchor || isManager

    fun isAnchorOrManager(): Boolean = isAnchorOrManager

    @get:JvmName("isGuildRoomProperty")
    val isGuildRoom: Boolean
        get() = roomInfo?.isGuildRoom() ?: false

    fun isGuildRoom(): Boolean = isGuildRoom

    @get:JvmName("isVideoLiveProperty")
    val isVideoLive: Boolean
        get() = roomInfo?.isVideoLive ?: false

    fun isVideoLive(): Boolean = isVideoLive

    val isVoiceLive: Boolean
        get() = roomInfo?.roomType == 1

    /** A "heartbeat" (marry) voice room. */
    val isVoiceMarryRoom: Boolean
        get() = isVoiceLive && roomInfo?.roomMode == 2

    val currAnchorInfo: LiveAnchorInfo?
        get() = roomInfo?.liveUserInfo

    @get:JvmName("currAnchorIdValue")
    val currAnchorId: Long
        get() = currAnchorInfo?.userId ?: 0

    fun getCurrAnchorId(): Long = currAnchorId

    val anchorId: Long
        get() = currAnchorId

    /** The user's diamonds as the room last reported them. */
    val diamondAalance: String
        get() = roomInfo?.diamondAalance?.takeIf { it.isNotEmpty() } ?: UserSession.getDiamondBalance().toString()

    /** Starts a room of [role] (1 anchor, 2 audience) numbered [roomId]. */
    fun init(role: Int, roomId: Long) {
        this.role = role
        this.roomId = roomId
    }

    fun endGuardianCountTime() {
        guardianCountDisposable?.dispose()
        guardianCountDisposable = null
    }

    /** Forgets the room: the user is in none afterwards. */
    fun onDestroy() {
        endGuardianCountTime()
        roomId = 0
        roomInfo = null
        password = null
        role = 2
        guildRoomInfo = null
        currTabPosition = 0
        firstVoiceLive = false
        isHorizontalScreen = false
    }

    companion object {
        private val manager = LiveRoomManager()

        @get:JvmName("instanceProperty")
        val instance: LiveRoomManager
            get() = manager

        @JvmStatic
        fun getInstance(): LiveRoomManager = manager

        @JvmStatic
        fun instance(): LiveRoomManager = manager

        @JvmStatic
        fun get(): LiveRoomManager = manager

    }
}
