package recharge

import com.hray.library.util.http.basebean.HttpResult
import com.hray.library.util.http.toData
import com.live.voice_room.bussness.pay.data.bean.RechargeUsdtVo
import gk.ApiClient
import io.reactivex.Observable
import retrofit2.http.POST

/** The recharge center's calls of the backend. */
object RechargeApiHolder {

    @JvmStatic
    fun api(): RechargeApi = RechargeApi(ApiClient.getInstance().create(Service::class.java))

    class RechargeApi internal constructor(private val service: Service) {
        /** The diamond packages and the custom amount's limits. */
        fun usdtRates(): Observable<RechargeUsdtVo> = service.usdtRates().toData()
    }

    @JvmSuppressWildcards
    interface Service {
        @POST("recharge/rates")
        fun usdtRates(): Observable<HttpResult<RechargeUsdtVo>>
    }
}
