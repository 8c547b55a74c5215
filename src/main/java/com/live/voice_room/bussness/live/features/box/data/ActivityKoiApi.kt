package com.live.voice_room.bussness.live.features.box.data

import com.hray.library.util.http.basebean.HttpResult
import com.hray.library.util.http.toData
import com.live.voice_room.bussness.live.features.box.data.bean.KoiConfig
import com.live.voice_room.bussness.live.features.box.data.bean.KoiLottery
import com.live.voice_room.bussness.live.features.box.data.bean.KoiRank
import com.live.voice_room.bussness.live.features.box.data.bean.PropExchangeVo
import gk.ApiClient
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/** Calls of the backend about the lucky box ("koi" fish pond) and the prop shop. */
class ActivityKoiApi private constructor() {

    private fun service(): Service = ApiClient.getInstance().create(Service::class.java)

    /** The box of [scene] for the user in [roomId]; code 3 when the activity is over. */
    fun getConfig(scene: Int, roomId: Long): Observable<KoiConfig> = service().getConfig(scene, roomId).toData()

    /** Draws [num] times in [scene]; the server draws from its prize table. Code 3: too little bait. */
    fun lottery(scene: Int, num: Int, roomId: Long): Observable<KoiLottery> = service().lottery(scene, num, roomId).toData()

    /** The records of [scene]: [queryType] 1 the biggest wins of all, 2 the user's own. */
    fun record(queryType: Int, scene: Int): Observable<List<KoiRank>> = service().record(queryType, scene).toData()

    /** Buys [quantity] of prop [goodsFlag] with diamonds; code 5 when they are not enough. */
    fun propExchange(goodsFlag: String?, quantity: Int): Observable<PropExchangeVo> =
        service().propExchange(goodsFlag ?: "", quantity).toData()

    @JvmSuppressWildcards
    interface Service {
        @FormUrlEncoded
        @POST("activity/koi/config")
        fun getConfig(@Field("scene") scene: Int, @Field("roomId") roomId: Long): Observable<HttpResult<KoiConfig>>

        @FormUrlEncoded
        @POST("activity/koi/lottery")
        fun lottery(@Field("scene") scene: Int, @Field("num") num: Int, @Field("roomId") roomId: Long): Observable<HttpResult<KoiLottery>>

        @FormUrlEncoded
        @POST("activity/koi/record")
        fun record(@Field("queryType") queryType: Int, @Field("scene") scene: Int): Observable<HttpResult<List<KoiRank>>>

        @FormUrlEncoded
        @POST("mall/goods/exchange")
        fun propExchange(@Field("goodsFlag") goodsFlag: String, @Field("quantity") quantity: Int): Observable<HttpResult<PropExchangeVo>>
    }

    companion object {
        @get:JvmName("instance")
        val instance: ActivityKoiApi by lazy { ActivityKoiApi() }

        @JvmStatic
        fun getInstance(): ActivityKoiApi = instance
    }
}
