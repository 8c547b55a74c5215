package com.live.voice_room.bussness.user.personalized.data

import com.hray.library.util.http.basebean.HttpResult
import com.hray.library.util.http.toData
import com.live.voice_room.bussness.user.personalized.data.bean.PersonalizedBean
import com.live.voice_room.bussness.user.personalized.data.bean.PersonalizedPage
import gk.ApiClient
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * Dress calls of the backend. [type] is the kind of item: 1 avatar frame, 2 entrance car, 3 medal,
 * 4 chat bubble.
 */
class PersonalizedApi private constructor() {

    private fun service(): Service = ApiClient.getInstance().create(Service::class.java)

    /** The items of [type] the signed-in user owns (code 2 none). */
    fun getHaveList(type: Int): Observable<List<PersonalizedBean>> = service().haveList(type).toData()

    /** Page [pageNum] of the items of [type] the user does not own (code 2 none, 3 past the end). */
    fun getNotHaveList(type: Int, pageNum: Int, pageSize: Int): Observable<PersonalizedPage> =
        service().notHaveList(type, pageNum, pageSize).toData()

    /**
     * Wears ([status] 1) or takes off (2) the owned items [ids] (comma separated) of [type]; wearing
     * null or empty ids goes back to the default. Medals are worn as the whole list [ids].
     */
    fun save(type: Int, ids: String?, status: Int): Observable<Any> =
        service().save(type, ids ?: "", status).toData()

    @JvmSuppressWildcards
    interface Service {
        @FormUrlEncoded
        @POST("dress/haveList")
        fun haveList(@Field("type") type: Int): Observable<HttpResult<List<PersonalizedBean>>>

        @FormUrlEncoded
        @POST("dress/notHaveList")
        fun notHaveList(
            @Field("type") type: Int, @Field("pageNum") pageNum: Int, @Field("pageSize") pageSize: Int
        ): Observable<HttpResult<PersonalizedPage>>

        @FormUrlEncoded
        @POST("dress/save")
        fun save(@Field("type") type: Int, @Field("ids") ids: String, @Field("status") status: Int): Observable<HttpResult<Any>>
    }

    companion object {
        @get:JvmName("instance")
        val instance: PersonalizedApi by lazy { PersonalizedApi() }

        @JvmStatic
        fun getInstance(): PersonalizedApi = instance
    }
}
