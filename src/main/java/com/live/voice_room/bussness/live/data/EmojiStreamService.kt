/*
 * Two Retrofit calls whose Observables LiveApi unwraps with toData; only the stream call sends
 * fields.
 */
package com.live.voice_room.bussness.live.data

import com.hray.library.util.http.basebean.HttpResult
import com.live.voice_room.bussness.live.data.bean.Emoji
import com.live.voice_room.bussness.live.data.bean.PullUrlResult
import gk.ApiClient
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/** The backend paths of the room's seat emojis and pull stream, called through [LiveApi]. */
@JvmSuppressWildcards
interface EmojiStreamService {
    @POST("live/expressionList")
    fun expressionList(): Observable<HttpResult<Emoji>>

    /**
     * The room id goes as text here, as LiveApi passes it.
     */
    @FormUrlEncoded
    @POST("live/pullStreamUrl")
    fun roomPullStreamUrl(@Field("roomId") roomId: String): Observable<HttpResult<PullUrlResult>>

    companion object {
        fun get(): EmojiStreamService = ApiClient.getInstance().create(EmojiStreamService::class.java)
    }
}
