/*
 * Wraps the noble center's backend calls. Each public method builds a Retrofit Service from the
 * shared ApiClient and passes the HttpResult envelope through toData, so callers receive an
 * Observable of the payload alone. The private constructor and the lazy companion property keep to
 * one instance; Java code reaches it through getInstance(). The calls share no state, so they can
 * be made in any order.
 */
package com.live.voice_room.bussness.user.nobleCenter.data

import com.hray.library.util.http.basebean.HttpResult
import com.hray.library.util.http.toData
import com.live.voice_room.bussness.user.anchorCenter.data.bean.NobleType
import com.live.voice_room.bussness.user.nobleCenter.data.bean.NobleConfig
import com.live.voice_room.bussness.user.nobleCenter.data.bean.NobleIncome
import com.live.voice_room.bussness.user.nobleCenter.data.bean.NobleRecord
import gk.ApiClient
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/** Noble center calls of the backend. */
class NobleCenterApi private constructor() {

    /**
     * Each call asks ApiClient for a Service; no field keeps one between calls.
     */
    private fun service(): Service = ApiClient.getInstance().create(Service::class.java)

    /** The signed-in user's noble record. */
    fun noble_my_record(): Observable<NobleRecord> = service().myRecord().toData()

    /** Noble level [type] (1–5) with its prices and privileges. */
    fun noble(type: Int): Observable<NobleType> = service().noble(type).toData()

    /** The prices of opening or renewing each level. */
    fun noble_config_open_list(): Observable<List<NobleConfig>> = service().openList().toData()

    /** The users of room [roomId] a noble can be given to. */
    fun noble_income_list(roomId: Long): Observable<List<NobleIncome>> = service().incomeList(roomId).toData()

    /**
     * Suppresses the wildcards Kotlin could add to generic types such as List<NobleConfig> in the
     * Java signatures that Retrofit reads by reflection.
     */
    @JvmSuppressWildcards
    interface Service {
        // This call has no fields, so it needs no @FormUrlEncoded.
        @POST("noble/myRecord")
        fun myRecord(): Observable<HttpResult<NobleRecord>>

        // @Field parameters only work with @FormUrlEncoded; the level goes as form field "type".
        @FormUrlEncoded
        @POST("noble/info")
        fun noble(@Field("type") type: Int): Observable<HttpResult<NobleType>>

        // Like myRecord, a POST with no fields; the payload is the whole list of levels.
        @POST("noble/config/openList")
        fun openList(): Observable<HttpResult<List<NobleConfig>>>

        @FormUrlEncoded
        @POST("noble/incomeList")
        fun incomeList(@Field("roomId") roomId: Long): Observable<HttpResult<List<NobleIncome>>>
    }

    /**
     * lazy is synchronized by default, so even concurrent first access creates a single instance.
     */
    companion object {
        @get:JvmName("instance")
        val instance: NobleCenterApi by lazy { NobleCenterApi() }

        /**
         * Returns the same object as instance.
         */
        @JvmStatic
        fun getInstance(): NobleCenterApi = instance
    }
}
