package com.live.voice_room.bussness.user.anchorCenter.activity

import com.live.voice_room.bussness.user.anchorCenter.data.CenterApi
import com.live.voice_room.main.data.bean.AnchorList
import com.live.voice_room.main.data.bean.GuildDetail
import com.live.voice_room.main.data.bean.RoomList
import gk.ApiClient
import io.reactivex.Observable
import oj.CalendarDate
import java.util.Calendar

// The guild calls the guild screens make through ApiClient.service(), and the date helpers of the
// record filter.

/** Guild [guildId] with the user's join status. */
fun ApiClient.HomeService.guildDetail(guildId: Int): Observable<GuildDetail> = CenterApi.getInstance().guildDetail(guildId)

/** Page [pageNum] of guild [guildId]'s anchors. */
fun ApiClient.HomeService.guildAnchors(guildId: Int, pageNum: Int): Observable<AnchorList> =
    CenterApi.getInstance().guildAnchors(guildId, pageNum)

/** Page [pageNum] of guild [guildId]'s rooms. */
fun ApiClient.HomeService.guildRooms(guildId: Int, pageNum: Int): Observable<RoomList> =
    CenterApi.getInstance().guildRooms(guildId, pageNum)

/** The date as "yyyy-MM-dd". */
fun CalendarDate.toDateString(): String =
    "%04d-%02d-%02d".format(year.toInt(), month.toInt(), day.toInt())

/** The start of the date's day in local time, in milliseconds. */
fun CalendarDate.toMillis(): Long = Calendar.getInstance().run {
    clear()
    set(year.toInt(), month.toInt() - 1, day.toInt())
    timeInMillis
}
