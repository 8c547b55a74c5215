package gk

import app.net.HeaderInterceptor
import com.alibaba.fastjson.support.retrofit.Retrofit2ConverterFactory
import com.hray.library.util.http.basebean.HttpResult
import com.hray.library.util.http.toData
import com.live.voice_room.main.data.bean.AttentionList
import com.live.voice_room.main.data.bean.BannerBean
import com.live.voice_room.main.data.bean.BannerRank
import com.live.voice_room.main.data.bean.MainRank
import com.live.voice_room.main.data.bean.SearchInfo
import com.live.voice_room.main.data.bean.SignVo
import com.live.voice_room.main.data.bean.Update
import io.reactivex.Observable
import com.live.voice_room.main.data.bean.Label
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import java.util.Properties
import java.util.concurrent.TimeUnit

/**
 * Holds the Retrofit client of the app's backend, built for the base URL setting [BASE_URL_KEY]
 * (a system property, else `app.properties`), and the calls that belong to no area's Api.
 */
class ApiClient private constructor(val baseUrl: String) {

    private val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(
            OkHttpClient.Builder()
                .addInterceptor(HeaderInterceptor())
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .build()
        )
        .addConverterFactory(Retrofit2ConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()

    private val service: Service = create(Service::class.java)

    fun <S> create(service: Class<S>): S = retrofit.create(service)

    /** Banners of one place in the app, e.g. 10 for the splash ad. */
    fun getBanners(type: Int): Observable<List<BannerBean>> = service.getBanners(type).toData()

    /** The newest release of the app. */
    fun checkUpdate(): Observable<Update> = service.checkUpdate().toData()

    /** Today's sign-in task: hasGet 1 while its reward can be taken. */
    fun getSignInfo(): Observable<SignVo> = service.getSignInfo().toData()

    /** Takes the daily sign-in reward of task [taskId]; a second sign-in the same day answers 3. */
    fun signIn(taskId: String?): Observable<SignVo> = service.signIn(taskId ?: "").toData()

    /** The room tags an anchor can pick. */
    fun getLabelList(): Observable<List<Label>> = service.getLabelList().toData()

    /** The first three of each rank for the home rank strip of [type] (1 video, 2 voice). */
    fun getBannerRank(type: Int, roomId: Long): Observable<BannerRank> = service.getBannerRank(type, roomId).toData()

    /** The home calls that the app makes through [ApiClient.service]. */
    class HomeService internal constructor(private val calls: HomeCalls) {
        /** Page [pageNum] of the anchors the user follows ([type] -1 all), live ones first. */
        fun getAttentionList(type: Int, pageNum: Int, pageSize: Int): Observable<AttentionList> =
            calls.getAttentionList(type, pageNum, pageSize).toData()

        /** Users ([type] 1) or rooms (2) whose name or id holds [keyword]. */
        fun search(keyword: String, type: Int, pageNum: Int, pageSize: Int): Observable<SearchInfo> =
            calls.search(keyword, type, pageNum, pageSize).toData()

        /** Rank [pageType] (1 charm, 2 wealth, 3 popularity, 4 rich) of [dataType] (1 day, 2 week, 3 month). */
        fun getMainRank(dataType: Int, pageType: Int, rankType: Int): Observable<MainRank> =
            calls.getMainRank(dataType, pageType, rankType).toData()
    }

    @JvmSuppressWildcards
    interface HomeCalls {
        @FormUrlEncoded
        @POST("user/attentionList")
        fun getAttentionList(
            @Field("type") type: Int, @Field("pageNum") pageNum: Int, @Field("pageSize") pageSize: Int,
        ): Observable<HttpResult<AttentionList>>

        @FormUrlEncoded
        @POST("rank/main")
        fun getMainRank(
            @Field("dataType") dataType: Int, @Field("pageType") pageType: Int, @Field("rankType") rankType: Int,
        ): Observable<HttpResult<MainRank>>

        @FormUrlEncoded
        @POST("search/all")
        fun search(
            @Field("keyword") keyword: String, @Field("type") type: Int, @Field("pageNum") pageNum: Int,
            @Field("pageSize") pageSize: Int,
        ): Observable<HttpResult<SearchInfo>>
    }

    @JvmSuppressWildcards
    interface Service {
        @POST("live/labelList")
        fun getLabelList(): Observable<HttpResult<List<Label>>>

        @FormUrlEncoded
        @POST("rank/banner")
        fun getBannerRank(@Field("type") type: Int, @Field("roomId") roomId: Long): Observable<HttpResult<BannerRank>>

        @POST("sign/info")
        fun getSignInfo(): Observable<HttpResult<SignVo>>

        @FormUrlEncoded
        @POST("sign/signIn")
        fun signIn(@Field("taskId") taskId: String): Observable<HttpResult<SignVo>>

        @FormUrlEncoded
        @POST("banner/list")
        fun getBanners(@Field("type") type: Int): Observable<HttpResult<List<BannerBean>>>

        @POST("app/checkUpdate")
        fun checkUpdate(): Observable<HttpResult<Update>>
    }

    companion object {
        const val BASE_URL_KEY = "app.baseUrl"

        private var client: ApiClient? = null

        /** The base URL setting, always ending with a slash. */
        @JvmStatic
        fun baseUrl(): String {
            val url = System.getProperty(BASE_URL_KEY) ?: Properties().run {
                ApiClient::class.java.getResourceAsStream("/app.properties")?.use { load(it) }
                getProperty(BASE_URL_KEY)
            } ?: error("$BASE_URL_KEY is not set")
            return if (url.endsWith("/")) url else "$url/"
        }

        /** The home calls of the client for the current base URL. */
        @JvmStatic
        val service: HomeService
            get() = HomeService(getInstance().create(HomeCalls::class.java))

        @JvmStatic
        fun service(): HomeService = service

        @JvmStatic
        fun getApiService(): HomeService = service

        /** The client for the current base URL; a changed setting gives a new client. */
        @JvmStatic
        @Synchronized
        fun getInstance(): ApiClient {
            val url = baseUrl()
            return client?.takeIf { it.baseUrl == url } ?: ApiClient(url).also { client = it }
        }

        /** The client's own calls (checkUpdate, banners); the same as [getInstance]. */
        @JvmStatic
        fun getService(): ApiClient = getInstance()

        /** The same as [getInstance]. */
        @get:JvmName("instance")
        val instance: ApiClient
            get() = getInstance()

        /** The notice reward calls of the client for the current base URL. */
        @JvmStatic
        fun getApi(): com.live.voice_room.bussness.chat.data.NoticeApi =
            getInstance().create(com.live.voice_room.bussness.chat.data.NoticeApi::class.java)
    }
}
