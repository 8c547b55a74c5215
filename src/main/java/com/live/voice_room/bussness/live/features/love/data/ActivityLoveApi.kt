package com.live.voice_room.bussness.live.features.love.data

import com.hray.library.util.http.basebean.HttpResult
import com.hray.library.util.http.toData
import com.live.voice_room.bussness.live.features.love.data.bean.LoveGift
import com.live.voice_room.bussness.live.features.love.data.bean.LoveLottery
import com.live.voice_room.bussness.live.features.love.data.bean.LoveRecord
import gk.ApiClient
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/** Calls of the backend about love wishing: the gifts, the user's wishing cards, wishes and records. */
class ActivityLoveApi private constructor() {

    private fun service(): Service = ApiClient.getInstance().create(Service::class.java)

    fun loveGiftList(): Observable<List<LoveGift>> = service().loveGiftList().toData()

    /** The user's cards of activity [type] (2 love wishing) as JSON: {"activitiyCoin": n}. */
    fun activityLovePropNum(type: Int): Observable<String> = service().activityLovePropNum(type).toData()

    /** Makes [num] wishes for gift config [activityConfigId] in [roomId]; code 3 with too few cards. */
    fun loveLottery(activityConfigId: Long, num: Int, roomId: Long): Observable<LoveLottery> =
        service().loveLottery(activityConfigId, num, roomId).toData()

    /** Page [pageNum] of the user's wishes ([pageSize] rows); code 2 none at all, 3 past the end. */
    fun recordList(pageNum: Int, pageSize: Int): Observable<LoveRecord> = service().recordList(pageNum, pageSize).toData()

    @JvmSuppressWildcards
    interface Service {
        @POST("activity/love/giftList")
        fun loveGiftList(): Observable<HttpResult<List<LoveGift>>>

        @FormUrlEncoded
        @POST("activity/propNum")
        fun activityLovePropNum(@Field("type") type: Int): Observable<HttpResult<String>>

        @FormUrlEncoded
        @POST("activity/love/lottery")
        fun loveLottery(@Field("activityConfigId") activityConfigId: Long, @Field("num") num: Int, @Field("roomId") roomId: Long): Observable<HttpResult<LoveLottery>>

        @FormUrlEncoded
        @POST("activity/love/record")
        fun recordList(@Field("pageNum") pageNum: Int, @Field("pageSize") pageSize: Int): Observable<HttpResult<LoveRecord>>
    }

    companion object {
        @get:JvmName("instance")
        val instance: ActivityLoveApi by lazy { ActivityLoveApi() }

        @JvmStatic
        fun getInstance(): ActivityLoveApi = instance
    }
}
