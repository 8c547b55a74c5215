package com.live.voice_room.bussness.live.data

import com.hray.library.util.http.basebean.HttpResult
import com.hray.library.util.http.toData
import com.live.voice_room.bussness.live.data.bean.LiveToolsItemVo
import gk.ApiClient
import io.reactivex.Observable
import retrofit2.http.POST

/** The calls of the room's tools grid and of the guild check that [LiveApi] and UserApi hand on. */
internal object ToolsAndGuildCalls {

    private fun service(): Service = ApiClient.getInstance().create(Service::class.java)

    fun liveToolsList(): Observable<List<LiveToolsItemVo>> = service().liveToolsList().toData()

    fun verifyGuild(): Observable<String> = service().verifyGuild().toData()

    @JvmSuppressWildcards
    interface Service {
        @POST("live/tools/list")
        fun liveToolsList(): Observable<HttpResult<List<LiveToolsItemVo>>>

        @POST("guild/verify")
        fun verifyGuild(): Observable<HttpResult<String>>
    }
}
