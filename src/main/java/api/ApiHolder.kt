package api

import com.hray.library.util.http.basebean.HttpResult
import com.hray.library.util.http.toData
import com.live.voice_room.bussness.chat.data.bean.CheckChatEnableResult
import com.live.voice_room.bussness.chat.data.bean.FriendListResult
import com.live.voice_room.bussness.chat.data.bean.SearchUserBean
import gk.ApiClient
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/** Calls of the backend about friends: the list, requests, deleting, search and the chat check. */
class ApiHolder private constructor() {

    private fun service(): Service = ApiClient.getInstance().create(Service::class.java)

    /** A page of the session's friends, those whose nickname or id holds [keyword] when not empty. */
    fun getFriendList(keyword: String, pageNum: Int, pageSize: Int): Observable<FriendListResult> =
        service().friendList(keyword, pageNum, pageSize).toData()

    /** Asks [userId] to become a friend, with the [verify] wording they are shown. */
    fun addFriend(userId: Long, verify: String): Observable<Any> = service().addFriend(userId, verify).toData()

    /** A page of the friend requests the session's user got, newest first. */
    fun getFriendApplyList(pageNum: Int, pageSize: Int): Observable<SearchUserBean> =
        service().applyList(pageNum, pageSize).toData()

    /** Agrees to the friend request of [userId]. */
    fun agreeFriendApply(userId: Long): Observable<Any> = service().agreeApply(userId).toData()

    /** Refuses the friend request of [userId]. */
    fun refuseFriendApply(userId: Long): Observable<Any> = service().refuseApply(userId).toData()

    /** Ends the friendship with [userId]; code 4 when they were no friends. */
    fun deleteFriend(userId: Long): Observable<Any> = service().deleteFriend(userId).toData()

    /** A page of the users whose nickname or id holds [keyword]. */
    fun searchUsers(keyword: String, pageNum: Int, pageSize: Int): Observable<SearchUserBean> =
        service().searchUsers(keyword, pageNum, pageSize).toData()

    /** Whether the session's user may send messages to [friendId]. */
    fun checkChatEnable(friendId: Long): Observable<CheckChatEnableResult> =
        service().checkChatEnable(friendId).toData()

    @JvmSuppressWildcards
    interface Service {
        @FormUrlEncoded
        @POST("friend/list")
        fun friendList(
            @Field("keyword") keyword: String, @Field("pageNum") pageNum: Int, @Field("pageSize") pageSize: Int
        ): Observable<HttpResult<FriendListResult>>

        @FormUrlEncoded
        @POST("friend/add")
        fun addFriend(@Field("userId") userId: Long, @Field("verify") verify: String): Observable<HttpResult<Any>>

        @FormUrlEncoded
        @POST("friend/applyList")
        fun applyList(@Field("pageNum") pageNum: Int, @Field("pageSize") pageSize: Int): Observable<HttpResult<SearchUserBean>>

        @FormUrlEncoded
        @POST("friend/agree")
        fun agreeApply(@Field("userId") userId: Long): Observable<HttpResult<Any>>

        @FormUrlEncoded
        @POST("friend/refuse")
        fun refuseApply(@Field("userId") userId: Long): Observable<HttpResult<Any>>

        @FormUrlEncoded
        @POST("friend/delete")
        fun deleteFriend(@Field("userId") userId: Long): Observable<HttpResult<Any>>

        @FormUrlEncoded
        @POST("user/search")
        fun searchUsers(
            @Field("keyword") keyword: String, @Field("pageNum") pageNum: Int, @Field("pageSize") pageSize: Int
        ): Observable<HttpResult<SearchUserBean>>

        @FormUrlEncoded
        @POST("friend/checkChatEnable")
        fun checkChatEnable(@Field("userId") userId: Long): Observable<HttpResult<CheckChatEnableResult>>
    }

    companion object {
        @get:JvmName("instance")
        val instance: ApiHolder by lazy { ApiHolder() }

        @JvmStatic
        fun getInstance(): ApiHolder = instance
    }
}
