package com.live.voice_room.bussness.pay.presenter.contorl

import android.app.Activity
import android.content.Intent
import com.hray.library.ui.base.mvp.HMvpPresenter
import com.live.voice_room.bussness.pay.data.bean.CountryBean
import li.PayView

/** The contract of the pay screen. */
interface IPayChannelControl {

    /** Loads the countries and channels and pays through the chosen channel. */
    abstract class IPayChannelPresenter : HMvpPresenter<PayView>() {
        abstract fun loadCountries()

        /** Handles a pay provider's link back into the app (`…://codapaynotify?orderId=…`). */
        abstract fun handleNotifyIntent(intent: Intent?)

        abstract fun selectCountry(country: CountryBean)

        /** Pays [amount] for [payUseType] (a noble level; 0 diamonds) for user [activityId] in room [awardId]. */
        abstract fun commitRecharge(payUseType: Int, activityId: Long, awardId: Long, context: Activity, amount: Double)

        abstract fun commitPaypal(context: Activity, amount: Double)

        abstract fun commitVipPayment(context: Activity, amount: Double, vipConfigId: String)
    }
}
