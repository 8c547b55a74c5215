// Stands in for the app's WeChat Pay wrapper, a billing service that can't be had here (no WeChat
// client, no merchant account): every payment answers unpaid, as a failed PayResultEvent of
// channel 2, on the main thread. No diamonds or noble are granted.
package wechat

import android.app.Activity
import android.os.Handler
import android.os.Looper
import event.PayResultEvent
import org.greenrobot.eventbus.EventBus

class WechatPay(private val activity: Activity) {

    fun payRecharge(amount: Double, userId: Long, payId: String, payUseType: Int, activityId: Long, awardId: Long, appId: String) = unpaid()

    fun payPaypal(amount: Double, userId: Long, payId: String, appId: String) = unpaid()

    fun payVip(amount: Double, userId: Long, vipConfigId: String, appId: String) = unpaid()

    private fun unpaid() {
        Handler(Looper.getMainLooper()).post {
            EventBus.getDefault().post(PayResultEvent(2, 2, "WeChat Pay is not available: not paid"))
        }
    }
}
