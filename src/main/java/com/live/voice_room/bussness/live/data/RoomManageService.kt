/*
 * Declares form-encoded POST calls for a room's texts and people. Retrofit turns each annotated
 * method into a request whose @Field parameters form the body, and each call yields an RxJava
 * Observable of the backend's HttpResult. Callers chain the companion's get() with one method and
 * subscribe. @JvmSuppressWildcards keeps wildcards out of the generic return types as Java sees
 * them, which is where Retrofit reads those types.
 */
package com.live.voice_room.bussness.live.data

import com.hray.library.util.http.basebean.HttpResult
import gk.ApiClient
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * The backend paths of the room's texts and management (announcement, title, welcome words, the
 * thousand-people banner, the people of a room, admins, mute and black lists), called through
 * [LiveApi].
 */
@JvmSuppressWildcards
interface RoomManageService {
    /**
     * roomId goes as a String here and in the title call, while the other calls send a Long.
     */
    @FormUrlEncoded
    @POST("room/updateAnnouncement")
    fun roomUpdateAnnouncement(@Field("roomId") roomId: String, @Field("announcement") announcement: String): Observable<HttpResult<String>>

    @FormUrlEncoded
    @POST("room/updateTitle")
    fun roomUpdateTitle(@Field("roomId") roomId: String, @Field("title") title: String): Observable<HttpResult<Any>>

    @FormUrlEncoded
    @POST("room/welcomeWords")
    fun modifyWelcomeWords(@Field("roomId") roomId: Long, @Field("welcomeWords") words: String): Observable<HttpResult<Any>>

    @FormUrlEncoded
    @POST("room/welcomeStatus")
    fun modifyWelcomeStatus(@Field("roomId") roomId: Long, @Field("status") status: Int): Observable<HttpResult<Any>>

    @FormUrlEncoded
    @POST("live/thousandMsg")
    fun sendThousandMsg(@Field("roomId") roomId: Long, @Field("type") type: Int, @Field("content") content: String): Observable<HttpResult<Any>>

    @FormUrlEncoded
    @POST("room/person/list")
    fun personList(
        @Field("roomId") roomId: Long, @Field("keyword") keyword: String?, @Field("type") type: Int,
        @Field("pageNum") pageNum: Int, @Field("pageSize") pageSize: Int,
    ): Observable<HttpResult<com.live.voice_room.bussness.live.data.bean.LivePersonList>>

    @FormUrlEncoded
    @POST("room/manage")
    fun manage(@Field("roomId") roomId: Long, @Field("userId") userId: Long, @Field("action") action: String): Observable<HttpResult<Any>>

    /**
     * The answer stays a raw JSONObject, so the caller must pick out of it the list it asked for.
     */
    @FormUrlEncoded
    @POST("room/manage/list")
    fun manageList(
        @Field("roomId") roomId: Long, @Field("list") list: String, @Field("keyword") keyword: String?,
        @Field("pageNum") pageNum: Int, @Field("pageSize") pageSize: Int,
    ): Observable<HttpResult<com.alibaba.fastjson.JSONObject>>

    companion object {
        // Asks the ApiClient instance to create an implementation every time it is called.
        fun get(): RoomManageService = ApiClient.getInstance().create(RoomManageService::class.java)
    }
}
