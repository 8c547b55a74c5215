// Part of the backend stand-in (see BackendServer.kt): the recharge center's packages, the pay
// channels and the orders. Payment itself is a billing service that is not here: no path ever
// marks an order paid, so an order stays unpaid unless a test sets it paid.
package server

import com.alibaba.fastjson.JSONObject
import java.util.concurrent.ConcurrentHashMap

/** An order: [status] 0 processing, 1 paid, 2 failed; paid diamonds are added once. */
class PayOrder(val id: String, val userId: Long, val amount: Double, val diamonds: Long) {
    @Volatile
    var status: Int = 0
    var credited: Boolean = false
}

private val payOrders = java.util.WeakHashMap<BackendState, ConcurrentHashMap<String, PayOrder>>()

/** The orders of this server, by id. */
val BackendState.orders: ConcurrentHashMap<String, PayOrder>
    get() = synchronized(payOrders) { payOrders.getOrPut(this) { ConcurrentHashMap() } }

/** Recharge and pay paths. */
class PayRoutes(private val state: BackendState) {

    /** The packages: price, base diamonds, bonus diamonds. */
    private val packages = listOf(
        Triple(6.0, 60, 0), Triple(30.0, 300, 10), Triple(98.0, 980, 50),
        Triple(298.0, 2980, 200), Triple(648.0, 6480, 600), Triple(998.0, 9980, 1200)
    )

    /** The channels by country: id and name (names tell the app which SDK pays). */
    private val channels = mapOf(
        "China" to listOf("wx" to "WeChat Pay (微信支付)", "ali" to "Alipay (支付宝)", "paypal" to "PayPal")
    )

    fun register(routes: MutableMap<String, (Request) -> Any>) {
        routes["recharge/rates"] = { req ->
            state.requireUser(req)
            JSONObject().fluentPut("rateList", packages.mapIndexed { i, (money, base, give) ->
                JSONObject().fluentPut("id", i + 1).fluentPut("moneyTotal", money).fluentPut("diamondsBaseNum", base)
                    .fluentPut("diamondsGiveNum", give)
            }).fluentPut("customInfo", JSONObject().fluentPut("minPayAmount", 10).fluentPut("maxPayAmount", 5000)
                .fluentPut("diamondsBaseNum", 10))
        }
        routes["pay/channels"] = { req ->
            state.requireUser(req)
            val list = channels[req.string("country")] ?: throw BackendError(BackendServer.CODE_FAILED, "No pay channels in this country")
            val amount = req.string("amount").toDoubleOrNull() ?: 0.0
            if (amount <= 0) throw BackendError(BackendServer.CODE_FAILED, "Bad amount")
            list.map { (id, name) ->
                JSONObject().fluentPut("id", id).fluentPut("name", name).fluentPut("payLogo", req.fileUrl("pay/$id.png"))
            }
        }
        routes["pay/queryOrder"] = { req ->
            val user = state.requireUser(req)
            val order = state.orders[req.string("orderId")]?.takeIf { it.userId == user.id }
                ?: throw BackendError(BackendServer.CODE_FAILED, "No such order")
            synchronized(order) {
                if (order.status == 1 && !order.credited) {
                    order.credited = true
                    user.diamondBalance += order.diamonds
                }
            }
            JSONObject().fluentPut("orderId", order.id).fluentPut("orderStatus", order.status)
        }
    }
}
