/*
 * Wraps the backend's pay endpoints behind one lazily made instance. Each call builds a Retrofit
 * service from the shared ApiClient and sends a form-encoded POST. It then unwraps the HttpResult
 * envelope with toData, so callers get the bare channel list or order result as an Observable.
 */
package repository

import com.hray.library.util.http.basebean.HttpResult
import com.hray.library.util.http.toData
import com.live.voice_room.bussness.pay.data.bean.OrderResult
import com.live.voice_room.bussness.pay.data.bean.RechargeChannelBean
import gk.ApiClient
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/** The backend's pay calls: the channels of a country and the state of an order. */
class PayRepository private constructor() {

    /**
     * The service is built again on every call rather than kept, so each request uses what
     * ApiClient.getInstance returns at that moment.
     */
    private fun service(): Service = ApiClient.getInstance().create(Service::class.java)

    /** The channels [payCountry] offers for paying [amount]. */
    fun loadCountryChannels(payCountry: String, amount: Double): Observable<List<RechargeChannelBean>> =
        service().channels(payCountry, amount).toData()

    /** The state of order [orderId]. */
    fun queryOrder(orderId: String): Observable<OrderResult> = service().queryOrder(orderId).toData()

    @JvmSuppressWildcards
    interface Service {
        // FormUrlEncoded is required for Field parameters; Retrofit sends the Double amount as its
        // text, so 10.0 goes as "10.0".
        @FormUrlEncoded
        @POST("pay/channels")
        fun channels(@Field("country") country: String, @Field("amount") amount: Double): Observable<HttpResult<List<RechargeChannelBean>>>

        @FormUrlEncoded
        @POST("pay/queryOrder")
        fun queryOrder(@Field("orderId") orderId: String): Observable<HttpResult<OrderResult>>
    }

    companion object {
        private val repository by lazy { PayRepository() }

        @JvmStatic
        fun getInstance(): PayRepository = repository
    }
}
