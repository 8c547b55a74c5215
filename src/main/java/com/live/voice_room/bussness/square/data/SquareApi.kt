package com.live.voice_room.bussness.square.data

import com.hray.library.util.http.basebean.HttpResult
import com.hray.library.util.http.toData
import com.live.voice_room.bussness.square.data.bean.LabelBean
import com.live.voice_room.bussness.square.data.bean.LabelBeanResult
import com.live.voice_room.bussness.user.userInfo.data.bean.RankRewardList
import com.live.voice_room.bussness.square.data.bean.SquareDetail
import com.live.voice_room.bussness.square.data.bean.SquareList
import com.live.voice_room.bussness.square.data.bean.SquareUpdate
import com.live.voice_room.bussness.square.data.bean.Text
import com.live.voice_room.bussness.square.data.bean.Texts
import gk.ApiClient
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/** Square calls of the backend: the feeds, a post, its comments, likes, rewards, topics and publishing. */
class SquareApi private constructor() {

    private fun service(): Service = ApiClient.getInstance().create(Service::class.java)

    /** A page of topics; [keyword] searches them by name ([type] 0 all). */
    fun getLabels(type: Int, keyword: String?, pageNum: Int, pageSize: Int): Observable<LabelBeanResult> =
        service().getLabels(type, keyword ?: "", pageNum, pageSize).toData()

    /**
     * A page of posts of feed [type] (1 hot, 2 followed users, 3 latest, 4 the posts of user [userId]),
     * of content [dataType] (0 all, 1 images, 2 voice, 3 video, 4 text, 5 gift, 7 paid), by authors
     * of sex [ext] (0 all, 1 men, 2 women), with topic [labelId] when not 0. Code 2: none at all.
     */
    fun square_list(dataType: Int, type: Int, ext: Int, pageNum: Int, labelId: Int, userId: Long): Observable<SquareList> =
        service().squareList(dataType, type, ext, pageNum, PAGE_SIZE, labelId, userId).toData()

    /** One post. */
    fun square_getInfoById(id: String): Observable<SquareDetail> = service().squareInfo(id).toData()

    /** A page of the comments of post [squareId] ([type] 1), or of the replies to comment [textId] ([type] 0). */
    fun square_common(squareId: Int, type: Int, textId: Int, pageNum: Int): Observable<Texts> =
        service().squareComments(squareId, type, textId, pageNum, PAGE_SIZE).toData()

    /** Comment [textId] of post [squareId]. */
    fun squareCommentDetail(squareId: Long, textId: Long): Observable<Text> =
        service().commentDetail(squareId, textId).toData()

    /**
     * Comments on post [squareId] ([type] 1), or replies ([type] 2 to comment [parentId], 3 to the reply
     * [targetId] under it); [privacy] 1 is a private comment that costs [money] diamonds, 2 public.
     */
    fun squareCommentAdd(
        squareId: Int, type: Int, content: String, privacy: Int, money: Int, targetId: Long, parentId: Long,
    ): Observable<Any> = service().commentAdd(squareId, type, content, privacy, money, targetId, parentId).toData()

    /** Likes (1), deletes (2) or reports (3, for [reason]) comment [id]. */
    fun squareCommentUpdate(id: Int, action: Int, reason: String?): Observable<Any> =
        service().commentUpdate(id, action, reason ?: "").toData()

    /** Likes (1), counts a play (2), rewards with (3) or claims (4) [money] diamonds of post [id]. */
    fun square_update(id: String, action: Int, money: Int): Observable<SquareUpdate> =
        service().squareUpdate(id, action, money, 0, "").toData()

    /** Reports (5, for [reason]) or deletes (6) post [id]; [type] repeats the action. */
    fun square_update(id: String, action: Int, type: Int, reason: String?): Observable<SquareList> =
        service().squareReport(id, action, 0, type, reason ?: "").toData()

    /** A page of the users who rewarded post [squareId], most diamonds first. */
    fun square_rewardList(squareId: Int, pageNum: Int): Observable<RankRewardList> =
        service().rewardList(squareId, pageNum, PAGE_SIZE).toData()

    /**
     * Publishes a post of [type] (1 images, 2 voice, 3 video, 4 text) with the uploaded [url]s, topic
     * [label], viewing price [price], clip length [duration] and [ext] JSON; answers its id.
     */
    fun squareAdd(
        type: Int, content: String?, label: LabelBean?, url: String?, price: Int, duration: Int, ext: String?,
    ): Observable<String> = service().squareAdd(
        type, content ?: "", label?.id ?: 0, label?.labelName ?: "", url ?: "", price, duration, ext ?: "",
    ).toData()

    @JvmSuppressWildcards
    interface Service {
        @FormUrlEncoded
        @POST("square/labelList")
        fun getLabels(
            @Field("type") type: Int, @Field("keyword") keyword: String,
            @Field("pageNum") pageNum: Int, @Field("pageSize") pageSize: Int,
        ): Observable<HttpResult<LabelBeanResult>>

        @FormUrlEncoded
        @POST("square/list")
        fun squareList(
            @Field("dataType") dataType: Int, @Field("type") type: Int, @Field("sex") sex: Int,
            @Field("pageNum") pageNum: Int, @Field("pageSize") pageSize: Int,
            @Field("labelId") labelId: Int, @Field("userId") userId: Long,
        ): Observable<HttpResult<SquareList>>

        @FormUrlEncoded
        @POST("square/info")
        fun squareInfo(@Field("id") id: String): Observable<HttpResult<SquareDetail>>

        @FormUrlEncoded
        @POST("square/commentList")
        fun squareComments(
            @Field("squareId") squareId: Int, @Field("type") type: Int, @Field("textId") textId: Int,
            @Field("pageNum") pageNum: Int, @Field("pageSize") pageSize: Int,
        ): Observable<HttpResult<Texts>>

        @FormUrlEncoded
        @POST("square/commentDetail")
        fun commentDetail(@Field("squareId") squareId: Long, @Field("textId") textId: Long): Observable<HttpResult<Text>>

        @FormUrlEncoded
        @POST("square/commentAdd")
        fun commentAdd(
            @Field("squareId") squareId: Int, @Field("type") type: Int, @Field("content") content: String,
            @Field("privacy") privacy: Int, @Field("money") money: Int,
            @Field("targetId") targetId: Long, @Field("parentId") parentId: Long,
        ): Observable<HttpResult<Any>>

        @FormUrlEncoded
        @POST("square/commentUpdate")
        fun commentUpdate(
            @Field("id") id: Int, @Field("action") action: Int, @Field("reason") reason: String,
        ): Observable<HttpResult<Any>>

        @FormUrlEncoded
        @POST("square/update")
        fun squareUpdate(
            @Field("id") id: String, @Field("action") action: Int, @Field("money") money: Int,
            @Field("type") type: Int, @Field("reason") reason: String,
        ): Observable<HttpResult<SquareUpdate>>

        @FormUrlEncoded
        @POST("square/update")
        fun squareReport(
            @Field("id") id: String, @Field("action") action: Int, @Field("money") money: Int,
            @Field("type") type: Int, @Field("reason") reason: String,
        ): Observable<HttpResult<SquareList>>

        @FormUrlEncoded
        @POST("square/rewardList")
        fun rewardList(
            @Field("squareId") squareId: Int, @Field("pageNum") pageNum: Int, @Field("pageSize") pageSize: Int,
        ): Observable<HttpResult<RankRewardList>>

        @FormUrlEncoded
        @POST("square/add")
        fun squareAdd(
            @Field("type") type: Int, @Field("content") content: String, @Field("labelId") labelId: Int,
            @Field("labelName") labelName: String, @Field("url") url: String, @Field("money") money: Int,
            @Field("videoTime") videoTime: Int, @Field("ext") ext: String,
        ): Observable<HttpResult<String>>
    }

    companion object {
        /** Posts and comments a page holds. */
        const val PAGE_SIZE = 10

        @JvmField
        val instance = SquareApi()

        @JvmStatic
        fun getInstance(): SquareApi = instance
    }
}
