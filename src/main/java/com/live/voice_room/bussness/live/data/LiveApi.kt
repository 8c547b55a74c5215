package com.live.voice_room.bussness.live.data

import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.http.basebean.HttpResult
import com.hray.library.util.http.toData
import com.live.voice_room.bussness.live.data.bean.LiveRoomInfo
import com.live.voice_room.bussness.live.data.bean.LiveRoomList
import com.live.voice_room.bussness.live.data.bean.LiveStatisticsBean
import com.live.voice_room.bussness.live.data.bean.VideoGuildRoomInfo
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import gk.ApiClient
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/** Calls of the backend about live rooms. */
class LiveApi private constructor() {

    private fun service(): Service = ApiClient.getInstance().create(Service::class.java)

    /** Reports that the user left the room, with the time spent there in milliseconds. */
    fun userQuit(roomId: Long, time: Long): Observable<Any> = service().userQuit(roomId, time).toData()

    /**
     * Page [pageNum] of the live rooms of [roomType] (0 all), most popular first; [tagId] -1 is every
     * tag and [userId] -1 every owner. An empty list answers 2, a page past its end 3.
     */
    fun getLiveInfo(tagId: Int, roomType: Int, pageNum: Int, pageSize: Int, userId: Long): Observable<LiveRoomList> =
        service().getLiveInfo(tagId, roomType, pageNum, pageSize, userId).toData()

    /**
     * Enters room [roomId] with [password] (empty for an open room, or when the user is already
     * in it). [times] is 1 on a first try and 0 after paying. The envelope's subCode says how:
     * 1 entered (obj the room info as JSON), 2-4 and 6 the anchor is offline, 5 it is the user's
     * own room, 7 a paid room not paid yet (obj its price), 8 too few diamonds, 9 not allowed,
     * 11 the user is on the room's black list (obj the room info with blackFlag 1: the blocked page).
     * A wrong password is an error.
     */
    fun userEnter(roomId: Long, password: String?, times: Int): Observable<HttpResult<String?>> =
        service().userEnter(roomId, password ?: "", times)
            .map { if (it.isSuccess) it else throw HttpErrorException(it.code, it.msg) }.onMain()

    fun userEnter(roomId: Long, password: String?): Observable<HttpResult<String?>> = userEnter(roomId, password, 1)

    /** The anchor ends the live of [roomId]. */
    fun anchorFinish(roomId: Long): Observable<Any> = service().anchorFinish(roomId).toData()

    /** The guild data of guild room [roomId]. */
    fun guildRoomInfo(roomId: Long): Observable<VideoGuildRoomInfo> = service().guildRoomInfo(roomId).toData()


    /** The room [roomId] as it is now (seats, queue, people); an ended live is error 20. */
    fun roomInfo(roomId: Long): Observable<LiveRoomInfo> = service().roomInfo(roomId).toData()

    /**
     * Pays the price of paid room [roomId] (a ticket, or the next period of a per-minute room); the
     * data is JSON with the new `diamondBalance`. Error 3: already paid; 4: too few diamonds.
     */
    fun deductionPrice(roomId: Long): Observable<String> = service().deductionPrice(roomId).toData()

    /** The figures of the live of room [roomId] that just ended. */
    fun roomStatisticsBean(roomId: String): Observable<LiveStatisticsBean> =
        service().roomStatistics(roomId).toData()

    /** The RTMP address the anchor of [roomId] pushes to, as JSON with `pushUrlRtmp`. */
    fun roomPublishStreamUrl(roomId: String): Observable<String> = service().roomPublishStreamUrl(roomId).toData()

    /**
     * The user's own room: subCode 1 none yet (obj a new room to prepare), 2 an ended voice room,
     * 3 live now, 5 an ended room of another kind; obj is the room as JSON.
     */
    fun myLive(): Observable<HttpResult<String>> =
        service().myLive().map { if (it.isSuccess) it else throw HttpErrorException(it.code, it.msg) }.onMain()

    /**
     * Starts the user's voice room ([type] 2 voice) with a cover, title and tag; [password] locks
     * it, [notifyFansStatus] 1 tells the fans. Error subCode 5: not certified, 6: banned.
     */
    fun liveVoiceStart(
        type: Int, coverImg: String, title: String, tagId: Int, password: String?, notifyFansStatus: Int,
    ): Observable<LiveRoomInfo> =
        service().liveVoiceStart(type, coverImg, title, tagId, password ?: "", notifyFansStatus)
            .map { result ->
                val data = result.obj
                if (result.isSuccess && data != null) data
                else throw HttpErrorException(result.code, result.msg).also { it.subCode = result.subCode }
            }.onMain()

    /** Locks room [roomId] with [password], or unlocks it with an empty one. */
    fun roomPassword(roomId: Long, password: String): Observable<Any> = service().roomPassword(roomId, password).toData()

    private fun <T> Observable<T>.onMain(): Observable<T> =
        subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

    @JvmSuppressWildcards
    interface Service {
        @FormUrlEncoded
        @POST("live/list")
        fun getLiveInfo(
            @Field("tagId") tagId: Int, @Field("roomType") roomType: Int, @Field("pageNum") pageNum: Int,
            @Field("pageSize") pageSize: Int, @Field("userId") userId: Long,
        ): Observable<HttpResult<LiveRoomList>>

        @FormUrlEncoded
        @POST("live/userQuit")
        fun userQuit(@Field("roomId") roomId: Long, @Field("time") time: Long): Observable<HttpResult<Any>>

        @FormUrlEncoded
        @POST("live/userEnter")
        fun userEnter(
            @Field("roomId") roomId: Long, @Field("password") password: String, @Field("times") times: Int,
        ): Observable<HttpResult<String?>>

        @FormUrlEncoded
        @POST("live/anchorFinish")
        fun anchorFinish(@Field("roomId") roomId: Long): Observable<HttpResult<Any>>

        @FormUrlEncoded
        @POST("live/guildRoomInfo")
        fun guildRoomInfo(@Field("roomId") roomId: Long): Observable<HttpResult<VideoGuildRoomInfo>>

        @FormUrlEncoded
        @POST("live/roomInfo")
        fun roomInfo(@Field("roomId") roomId: Long): Observable<HttpResult<LiveRoomInfo>>

        @FormUrlEncoded
        @POST("live/deductionPrice")
        fun deductionPrice(@Field("roomId") roomId: Long): Observable<HttpResult<String>>

        @FormUrlEncoded
        @POST("live/statistics")
        fun roomStatistics(@Field("roomId") roomId: String): Observable<HttpResult<LiveStatisticsBean>>

        @FormUrlEncoded
        @POST("live/publishUrl")
        fun roomPublishStreamUrl(@Field("roomId") roomId: String): Observable<HttpResult<String>>

        @POST("live/myLive")
        fun myLive(): Observable<HttpResult<String>>

        @FormUrlEncoded
        @POST("live/voiceStart")
        fun liveVoiceStart(
            @Field("type") type: Int, @Field("coverImg") coverImg: String, @Field("title") title: String,
            @Field("tagId") tagId: Int, @Field("password") password: String, @Field("notifyFansStatus") notifyFansStatus: Int,
        ): Observable<HttpResult<LiveRoomInfo>>

        @FormUrlEncoded
        @POST("live/roomPassword")
        fun roomPassword(@Field("roomId") roomId: Long, @Field("password") password: String): Observable<HttpResult<Any>>
    }

    companion object {
        @get:JvmName("instance")
        val instance: LiveApi by lazy { LiveApi() }

        @JvmStatic
        fun getInstance(): LiveApi = instance
    }

    /** The guild of the session user (the anchor center's call). */
    fun my_guild(): Observable<com.live.voice_room.bussness.live.data.bean.MyGuild> = com.live.voice_room.bussness.user.anchorCenter.data.CenterApi.getInstance().myGuild()

    /** Applies to join guild [guildId] ([type] 1 join; the anchor center's call). */
    fun applyGuild(guildId: Int, type: Int): Observable<Any> = com.live.voice_room.bussness.user.anchorCenter.data.CenterApi.getInstance().applyGuild(guildId, type)

    /** Sets the announcement of room [roomId] (anchor or admin); answers the saved text. */
    fun roomUpdateAnnouncement(roomId: String, announcement: String): Observable<String> = RoomManageService.get().roomUpdateAnnouncement(roomId, announcement).toData()

    /** Sets the title of room [roomId] (anchor or admin). */
    fun roomUpdateTitle(roomId: String, title: String): Observable<Any> = RoomManageService.get().roomUpdateTitle(roomId, title).toData()

    /** Sets the words that greet a user entering room [roomId]. */
    fun modifyWelcomeWords(roomId: Long, words: String): Observable<Any> = RoomManageService.get().modifyWelcomeWords(roomId, words).toData()

    /** Turns the welcome words of room [roomId] on (1) or off (0). */
    fun modifyWelcomeStatus(roomId: Long, status: Int): Observable<Any> = RoomManageService.get().modifyWelcomeStatus(roomId, status).toData()

    /** Sends [content] as a "thousand-people" banner from room [roomId], using a card of [type]. */
    fun sendThousandMsg(roomId: Long, type: Int, content: String): Observable<Any> = RoomManageService.get().sendThousandMsg(roomId, type, content).toData()

    /** Page [pageNum] of the people in room [roomId] whose name or id holds [keyword] (code 2 none, 3 past the end). */
    fun getLivePersonList(keyword: String?, roomId: Long, type: Int, pageNum: Int, pageSize: Int): Observable<com.live.voice_room.bussness.live.data.bean.LivePersonList> = RoomManageService.get().personList(roomId, keyword, type, pageNum, pageSize).toData()

    /** Page [pageNum] of the people in room [roomId]; [type] 1 the people on mic only. */
    fun livePresonList(roomId: Long, type: Int, keyword: String?, pageNum: Int, pageSize: Int): Observable<com.live.voice_room.bussness.live.data.bean.LivePersonList> = RoomManageService.get().personList(roomId, keyword, type, pageNum, pageSize).toData()

    /** The entries of the room's tools grid. */
    val liveToolsList: Observable<List<com.live.voice_room.bussness.live.data.bean.LiveToolsItemVo>> get() = ToolsAndGuildCalls.liveToolsList()

    /** Sends a red packet of [type] ("1" gifts, "2" diamonds) to [userIds] in [roomId]. */
    fun redPacket(roomId: String, userIds: String, type: String, amount: String, gifts: String): Observable<com.live.voice_room.bussness.live.features.packet.data.PacketData> = com.live.voice_room.bussness.live.features.packet.data.PacketApi.getInstance().redPacket(roomId, userIds, type, amount, gifts)

    /** [userId] becomes an admin of room [roomId] (the anchor's call). */
    fun controlAdd(roomId: Long, userId: Long): Observable<Any> = RoomManageService.get().manage(roomId, userId, "admin").toData()

    /** [userId] stops being an admin of room [roomId]. */
    fun controlRemove(roomId: Long, userId: Long): Observable<Any> = RoomManageService.get().manage(roomId, userId, "unadmin").toData()

    /** Mutes [userId] on the public screen of room [roomId] (anchor or admin). */
    fun shutUpAdd(roomId: Long, userId: Long): Observable<Any> = RoomManageService.get().manage(roomId, userId, "mute").toData()

    /** Lets [userId] speak again in room [roomId]. */
    fun shutUpRemove(roomId: Long, userId: Long): Observable<Any> = RoomManageService.get().manage(roomId, userId, "unmute").toData()

    /** Kicks [userId] out of room [roomId] and keeps them out. */
    fun blackListAdd(roomId: Long, userId: Long): Observable<Any> = RoomManageService.get().manage(roomId, userId, "black").toData()

    /** Lets [userId] back into room [roomId]. */
    fun blackListRemove(roomId: Long, userId: Long): Observable<Any> = RoomManageService.get().manage(roomId, userId, "unblack").toData()

    /** A page of the admins of room [roomId] whose name holds [keyword]. */
    fun controlList(roomId: Long, keyword: String?, pageNum: Int, pageSize: Int): Observable<com.live.voice_room.bussness.live.data.bean.BlackListList> = RoomManageService.get().manageList(roomId, "admin", keyword, pageNum, pageSize).toData().map { it.toJavaObject(com.live.voice_room.bussness.live.data.bean.BlackListList::class.java) }

    /** A page of the users muted in room [roomId]. */
    fun getShutUpList(roomId: Long, keyword: String?, pageNum: Int, pageSize: Int): Observable<com.live.voice_room.bussness.live.data.bean.ShutUpVo> = RoomManageService.get().manageList(roomId, "mute", keyword, pageNum, pageSize).toData().map { it.toJavaObject(com.live.voice_room.bussness.live.data.bean.ShutUpVo::class.java) }

    /** A page of the black list of room [roomId]. */
    fun blackListList(roomId: Long, keyword: String?, pageNum: Int, pageSize: Int): Observable<com.live.voice_room.bussness.live.data.bean.BlackListList> = RoomManageService.get().manageList(roomId, "black", keyword, pageNum, pageSize).toData().map { it.toJavaObject(com.live.voice_room.bussness.live.data.bean.BlackListList::class.java) }

    /** Page [pageNum] of room [roomId]'s rank: [rankTypeVp] 0 givers, 1 receivers; [rankType] 1 day, 2 week, 3 month, 4 this live. */
    fun getLiveRankList(rankTypeVp: Int, rankType: Int, roomId: Long, pageNum: Int, pageSize: Int): Observable<com.live.voice_room.bussness.live.data.bean.LiveRankList> = CardService.get().liveRankList(rankTypeVp, rankType, roomId, pageNum, pageSize).toData()

    /** The gifts of the gift panel ([type] 1 the room's panel), cheapest first. */
    fun getGifts(type: Int): Observable<List<com.live.voice_room.bussness.live.data.bean.GiftInfo>> = GiftService.get().gifts(type).toData()

    /** The user's backpack: [type] 0 everything, 3 the gifts that may go into a red packet. */
    fun package_list(type: Int): Observable<List<com.live.voice_room.bussness.live.data.bean.PackageInfo>> = GiftService.get().packageList(type).toData()

    /**
     * Sends [giftNum] of gift [giftId] to each of [userIds] (comma separated) in [roomId], paid in
     * diamonds: subCode 1 sent (obj the SendGiftInfo JSON); error 3 too few diamonds.
     */
    fun giftHandsel(
        userIds: String, giftId: Int, giftNum: Int, roomId: Long, batterEffect: Int, baseNum: Int, pkStatus: Int,
        batterId: String, wholeWheat: String, sync: String, mysteryFlag: Int,
    ): Observable<HttpResult<String?>> = GiftService.get()
        .handsel(userIds, giftId, giftNum, roomId, batterEffect, baseNum, pkStatus, batterId, wholeWheat, sync, mysteryFlag, "0")
        .map { if (it.isSuccess) it else throw com.hray.library.util.http.HttpErrorException(it.code, it.msg) }.onMain()

    /** As [giftHandsel], but the gifts come out of the backpack ([source] "1"). */
    fun giftHandsel2(
        userIds: String, giftId: Int, giftNum: Int, roomId: Long, batterEffect: Int, baseNum: Int, pkStatus: Int,
        batterId: String, wholeWheat: String, source: String, sync: String, mysteryFlag: Int,
    ): Observable<HttpResult<String?>> = GiftService.get()
        .handsel(userIds, giftId, giftNum, roomId, batterEffect, baseNum, pkStatus, batterId, wholeWheat, sync, mysteryFlag, source)
        .map { if (it.isSuccess) it else throw com.hray.library.util.http.HttpErrorException(it.code, it.msg) }.onMain()

    /** Uses one noble card [giftId] of the backpack: the user becomes (or stays longer) a noble. */
    fun useNobleCard(giftId: Int): Observable<Any> = GiftService.get().useNobleCard(giftId).toData()

    /** Whether the user may turn on the mystery man in [roomId] (a noble right); an error says why not. */
    fun checkOpenMysteryMan(roomId: Long): Observable<Any> = GiftService.get().checkOpenMysteryMan(roomId).toData()

    /** The users on the seats of voice room [roomId], by seat. */
    fun voiceLianMaiList(roomId: String): Observable<MutableList<com.live.voice_room.bussness.live.data.bean.VoiceLianmaiBean>> = GiftService.get().voiceLianMaiList(roomId).toData()

    /** Page [pageNum] of [pageSize] of the people in room [roomId] ([type] 1 the people on mic). */
    fun livePresonList(roomId: Long, type: Int, pageNum: Int, pageSize: Int): Observable<com.live.voice_room.bussness.live.data.bean.LivePersonList> = livePresonList(roomId, type, null, pageNum, pageSize)

    /** Page [pageNum] of the mic queue of room [roomId]; an empty queue answers 2, a page past its end 3. */
    fun voiceShangMaiList(roomId: String, pageNum: Int, pageSize: Int): Observable<com.live.voice_room.bussness.live.data.bean.LiveMicroSortList> = RoomSettingsService.get().voiceShangMaiList(roomId, pageNum, pageSize).toData()

    /** The auto-linker switches of room [roomId]: JSON with `lianmaiAutoUser` and `lianmaiAutoAnchor` (1 on). */
    fun voiceAutoStatus(roomId: String): Observable<String> = RoomSettingsService.get().voiceAutoStatus(roomId).toData()

    /** Sets the anchors' ([ladAllow]) or the audience's ([ladSwitch]) auto-linker switch, 1 on; null leaves it. */
    fun voiceAutoUpdateStatus(roomId: String, ladAllow: Int?, ladSwitch: Int?): Observable<String> = RoomSettingsService.get().voiceAutoUpdateStatus(roomId, ladAllow, ladSwitch).toData()

    /** Sets how room [roomId] is entered (open or password, free, ticket or per time) as [vo] says. */
    fun convertPaidRoom(roomId: Long, vo: OpenRoomTypeVo): Observable<Any> = RoomSettingsService.convertPaidRoom(roomId, vo).toData()

    /** Sets the ticket price of ticket room [roomId]. */
    fun updatePaymentConfigPrice(roomId: Long, price: Long): Observable<Any> = RoomSettingsService.get().updatePaymentConfigPrice(roomId, price).toData()

    /** Invites the friends [userIds] (comma separated) to enter free; the data has their `freeUserKey`. */
    fun inviteFreeUser(userIds: String): Observable<Any> = RoomSettingsService.get().inviteFreeUser(userIds).toData()

    /** Resets the heart count of room [roomId]. */
    fun cleanLiveHeart(roomId: Long): Observable<Any> = RoomSettingsService.get().cleanLiveHeart(roomId).toData()

    /** The room's seat emojis. */
    fun expression_list(): Observable<com.live.voice_room.bussness.live.data.bean.Emoji>? = EmojiStreamService.get().expressionList().toData()

    /** A fresh pull-stream address of room [roomId]. */
    fun roomPullStreamUrl(roomId: String): Observable<com.live.voice_room.bussness.live.data.bean.PullUrlResult>? = EmojiStreamService.get().roomPullStreamUrl(roomId).toData()

    /** The price tiers of guarding an anchor (days and diamonds). */
    fun priceGuard(): Observable<List<com.live.voice_room.bussness.live.data.bean.PriceGuard>> = GuardService.get().priceGuard().toData()

    /** Buys tier [priceId] of guarding the anchor of [roomId]: subCode 1 bought, 3 too few diamonds, 4 refused (msg); obj JoinGuard JSON. */
    fun joinGuard(roomId: Long, priceId: Int): Observable<HttpResult<String?>> = GuardService.get().joinGuard(roomId, priceId)
        .map { if (it.isSuccess) it else throw HttpErrorException(it.code, it.msg) }.onMain()

    /** Page [pageNum] of the guardians of the anchor of [roomId]; none answers 2, a page past the end 3. */
    fun listGuard(roomId: Long, pageNum: Int, pageSize: Int): Observable<com.live.voice_room.bussness.live.data.bean.ListGuard> = GuardService.get().listGuard(roomId, pageNum, pageSize).toData()

    /** Page [pageNum] of the nobles in room [roomId]; none answers 2, a page past the end 3. */
    fun noble_room_list(roomId: Long, pageNum: Int, pageSize: Int): Observable<com.live.voice_room.bussness.live.data.bean.Noble> = GuardService.get().nobleRoomList(roomId, pageNum, pageSize).toData()
}
