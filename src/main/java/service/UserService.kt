/*
 * Sends the user's certification and reads its state back through one lazily made instance. Each
 * call builds a Retrofit service from the shared ApiClient and unwraps the HttpResult with toData,
 * so callers get plain beans as Observables.
 */
package service

import com.hray.library.util.http.basebean.HttpResult
import com.hray.library.util.http.toData
import com.vlive.module_common_business.certify.data.bean.CertifyRequestBean
import com.vlive.module_common_business.certify.data.bean.CertifyResultBean
import gk.ApiClient
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/** The user's real-name certification. */
class UserService private constructor() {

    /**
     * The service is not cached; a new one comes from ApiClient on each request.
     */
    private fun service(): Service = ApiClient.getInstance().create(Service::class.java)

    /** Submits the name, id number and the id card photos ([type] 2: id card) for review. */
    fun certify(name: String, idcard: String, frontUrl: String, backUrl: String, type: Int): Observable<CertifyRequestBean> =
        service().certify(name, idcard, frontUrl, backUrl, type).toData()

    /** The certification state of the session's user. */
    fun getCertifyResult(): Observable<CertifyResultBean> = service().certifyResult().toData()

    interface Service {
        // The five values go as form fields of the body, and the photos travel as URL strings, not
        // as file bytes.
        @FormUrlEncoded
        @POST("user/certify")
        fun certify(
            @Field("name") name: String,
            @Field("idcard") idcard: String,
            @Field("frontUrl") frontUrl: String,
            @Field("backUrl") backUrl: String,
            @Field("type") type: Int
        ): Observable<HttpResult<CertifyRequestBean>>

        // The call takes no parameters, so nothing in this request names the user whose state
        // comes back.
        @POST("user/certifyResult")
        fun certifyResult(): Observable<HttpResult<CertifyResultBean>>
    }

    companion object {
        /**
         * Java sees this getter as instance() beside getInstance(); both return the same object,
         * made on first use.
         */
        @get:JvmName("instance")
        val instance: UserService by lazy { UserService() }

        @JvmStatic
        fun getInstance(): UserService = instance
    }
}
