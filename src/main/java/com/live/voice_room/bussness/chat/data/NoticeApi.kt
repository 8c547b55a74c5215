package com.live.voice_room.bussness.chat.data

import com.hray.library.util.http.basebean.HttpResult
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * Claims of the rewards that official notices announce. The answer's subCode tells the outcome:
 * 1 claimed, 2 claimed before, 3 expired.
 */
interface NoticeApi {
    /** Claims the sports reward of the day [returnDate] (yyyy-MM-dd). */
    @FormUrlEncoded
    @POST("lottery/sportsReceive")
    fun receiveSportsLottery(@Field("returnDate") returnDate: String): Observable<HttpResult<String>>

    /** Claims the dart reward of the day [returnDate] (yyyy-MM-dd). */
    @FormUrlEncoded
    @POST("lottery/dartReceive")
    fun receiveDartLottery(@Field("returnDate") returnDate: String): Observable<HttpResult<String>>
}
