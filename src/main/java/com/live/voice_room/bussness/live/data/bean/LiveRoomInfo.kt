package com.live.voice_room.bussness.live.data.bean

import nk.UserSession

/** A live room as the backend answers on entering or starting it. */
class LiveRoomInfo : java.io.Serializable {
    @get:JvmName("roomIdValue")
    var roomId: Long = 0

    fun getRoomId(): Long = roomId
    var roomNum: Long = 0
    var roomName: String = ""
    var roomTag: Int = 0
    var roomTagName: String = ""
    var coverImg: String = ""

    /** The cover waiting for review (shown to the anchor only). */
    var auditCoverImg: String = ""

    /** The review of [auditCoverImg]: 0 in review, 1 passed, 2 refused. */
    var auditStatus: Int = 0
    var announcement: String = ""
    var welcomeWords: String = ""

    /** 1 the welcome message is on. */
    var welcomeStatus: Int = 0
    @get:JvmName("passwordValue")
    var password: String = ""

    fun getPassword(): String = password
    var pullStreamUrl: String = ""
    var pushStreamUrl: String = ""

    /** 1 voice, 2 video. */
    var roomType: Int = 1

    /** 1 an ordinary voice room, 2 a "heartbeat" (marry) room. */
    var roomMode: Int = 1

    /** 1 a personal room, 2 a guild room. */
    var roomAttribution: Int = 1

    /** 0 free, 1 tickets, 2 per minute. */
    var paymentMode: Int = 0
    var ticketPrice: Long = 0

    /** False in a paid room the user pays for; null or true otherwise. */
    var isFreeUserFlag: Boolean? = null
    var popularity: Long = 0
    var totalPerson: Long = 0

    /** People waiting in the mic queue. */
    var maixuPersonNum: Int? = 0

    /** The ids of the users in the mic queue, first come first. */
    var queueUserIds: MutableList<Long> = ArrayList()

    /** 1 the user guards this room's anchor. */
    var roomGuardian: Int = 0

    /** The user's diamonds, as the enter answer brings them. */
    var diamondAalance: String = ""

    /** The user id of the room's manager, 0 none. */
    var roomManager: Long = 0

    /** 1 the user is a manager (admin) of the room. */
    var managerFlag: Int = 0

    /** 1 the user is on the room's black list: the room shows the blocked page. */
    var blackFlag: Int = 0
    var firstEnterRoomTime: Long = 0
    var pcResolution: String = ""
    var liveUserInfo: LiveAnchorInfo? = null
    var guildInfo: VideoGuildRoomInfo? = null
    var voiceLiveLianmaiSimples: MutableList<VoiceLianmaiBean>? = null
    var heartbeatProcessInfo: HeartbeatProcessInfo? = null

    val isVideoLive: Boolean
        get() = roomType == 2

    /** The room is locked with a password. */
    val isPasswordRoom: Boolean
        get() = password.isNotEmpty()

    fun isGuildRoom(): Boolean = roomAttribution == 2

    /** Whether the signed-in user owns this room. */
    fun isAnchor(): Boolean = liveUserInfo?.userId == UserSession.getUserId()

    /** The width and height of a PC stream, e.g. "1280x720". */
    fun getPcResolutionArray(): List<Int> =
        pcResolution.split('x', '*', ',').mapNotNull { it.trim().toIntOrNull() }

    @get:JvmName("pcResolutionArrayValue")
    val pcResolutionArray: List<Int>
        get() = getPcResolutionArray()

    /** The anchor's own profile becomes the room's owner info. */
    fun asyncAnchorInfo() {
        val anchor = liveUserInfo ?: LiveAnchorInfo()
        anchor.userId = UserSession.getUserId()
        anchor.numId = UserSession.getNumId()
        anchor.nickname = UserSession.nickname()
        anchor.headimgUrl = UserSession.getUserAvatar()
        liveUserInfo = anchor
    }

    /** The stage of a marry ("heartbeat") round. */
    class HeartbeatProcessInfo : java.io.Serializable {
        /** 0 waiting, 1 introduce, 2 choose, 3 publish. */
        var processMark: Int = 0
        var heartbeatMvpInfo: VoiceLianmaiBean? = null

        /** Diamonds the MVP gave in this round. */
        var mvpGiveDiaTotal: Long = 0

        /** The round's published pairs ("joined hands"). */
        var pairList: MutableList<com.live.voice_room.bussness.live.data.imresult.MarryPairNotice> = ArrayList()
    }
}
