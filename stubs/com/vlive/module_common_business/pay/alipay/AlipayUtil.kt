// Stands in for the Alipay module of com.vlive.module_common_business, a billing service that can't
// be had here: every payment answers unpaid, as a failed PayResultEvent of channel 1, on the main
// thread. No diamonds or noble are granted.
package com.vlive.module_common_business.pay.alipay

import android.app.Activity
import android.os.Handler
import android.os.Looper
import event.PayResultEvent
import org.greenrobot.eventbus.EventBus

class AlipayUtil(private val activity: Activity) {

    fun payRecharge(amount: Double, userId: Long, payId: String, payUseType: Int, activityId: Long, awardId: Long) = unpaid()

    fun payPaypal(amount: Double, userId: Long, payId: String) = unpaid()

    fun payVip(amount: Double, userId: Long, vipConfigId: String) = unpaid()

    private fun unpaid() {
        Handler(Looper.getMainLooper()).post {
            EventBus.getDefault().post(PayResultEvent(1, 2, "Alipay is not available: not paid"))
        }
    }
}
