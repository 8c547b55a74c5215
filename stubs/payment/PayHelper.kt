// Stands in for the app's helper of the other pay channels (PayPal and the web pay pages), a
// billing service that can't be had here: every payment answers unpaid, as a failed
// PayResultEvent of channel 3, on the main thread. No order is made and no diamonds are granted.
package payment

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.live.voice_room.bussness.pay.data.bean.RechargeChannelBean
import event.PayResultEvent
import org.greenrobot.eventbus.EventBus

class PayHelper(private val activity: Activity) {

    /** The order of the last payment; none is ever made here. */
    class OrderInfo(val orderId: String)

    var orderInfo: OrderInfo? = null
        private set

    fun pay(amount: Double, userId: Long, payId: String, channel: RechargeChannelBean, payUseType: Int, activityId: Long, awardId: Long) =
        unpaid(channel.name)

    fun payPaypal(amount: Double, userId: Long, payId: String, channel: RechargeChannelBean) = unpaid(channel.name)

    fun payVip(amount: Double, userId: Long, channelId: String, vipConfigId: String, onOrder: () -> Unit) = unpaid(channelId)

    private fun unpaid(channel: String) {
        Handler(Looper.getMainLooper()).post {
            EventBus.getDefault().post(PayResultEvent(3, 2, "$channel is not available: not paid"))
        }
    }
}
