/*
 * Runs a payment screen. onCreate reads the amount from the launching intent, plus an id when the
 * intent carries an activity pay, and registers with EventBus. loadCountries then seeds one
 * country, and selectCountry loads its channels. Each commit method takes the checked channel from
 * getSelectedChannel and hands the payment to WechatPay, AlipayUtil or PayHelper. Results come
 * back as EventBus events or as a notify deep link, and unclear outcomes go to queryOrderStatus,
 * which asks the server and routes the user onward. amount, payId and payHelper are set early and
 * read later, and onDestroy must undo the EventBus registration.
 */
package com.live.voice_room.bussness.pay.presenter

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import androidx.lifecycle.LifecycleOwner
import com.fengyou.books.R
import com.hray.library.ui.common.H5Activity
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.rx.RxLifecycleUtils
import com.live.voice_room.bussness.login.activity.LoginMainActivity
import com.live.voice_room.bussness.pay.activity.RechargeMasonryNewActivity
import com.live.voice_room.bussness.pay.data.bean.CountryBean
import com.live.voice_room.bussness.pay.data.bean.OrderResult
import com.live.voice_room.bussness.pay.data.bean.RechargeChannelBean
import com.live.voice_room.bussness.pay.presenter.contorl.IPayChannelControl.IPayChannelPresenter
import com.live.voice_room.bussness.user.anchorCenter.data.bean.VipVo
import com.live.voice_room.bussness.user.userInfo.data.UserApi
import com.live.voice_room.main.view.activity.MainActivity
import com.live.voice_room.main.view.activity.SplashActivity
import com.vlive.module_common_business.pay.alipay.AlipayUtil
import event.PayResultEvent
import com.hray.library.util.http.HttpObserver
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import stack.ActivityStack
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import payment.PayHelper
import repository.PayRepository
import nk.UserSession
import we.ResourceHelper
import we.ToastUtils
import wechat.WechatPay

class PayChannelPresenter :
    IPayChannelPresenter() {
    /**
     * Set once in onCreate and sent with the channel query. The PayHelper branches of
     * commitRecharge and commitPaypal read this field rather than their amount parameter.
     */
    private var amount = 0.00
    /**
     * Holds the last PayHelper created by a commit method, so paypalResult can read its orderInfo
     * when the outcome is unknown. It stays null until a PayHelper branch runs.
     */
    private var payHelper: PayHelper? = null
    /**
     * Filled by loadCountries. getSelectedChannel scans it for a checked channel.
     */
    private var countryList: List<CountryBean>? = null
    private var activityPay: H5Activity.ActivityPay? = null
    /**
     * Stays empty unless the intent carried an activity pay. It is passed to every recharge and
     * PayPal call.
     */
    private var payId = ""

    /**
     * Each of these four helpers only closes the hosting activity. They run from delayed posts
     * after a success toast has been shown.
     */
    private fun finishAfterAlipay() { view?.getActivity()?.finish() }
    private fun finishAfterWechat() { view?.getActivity()?.finish() }
    private fun finishAfterPaypal() { view?.getActivity()?.finish() }
    private fun finishAfterPaypalResult() { view?.getActivity()?.finish() }

    override fun onCreate(intent: Intent?, savedInstanceState: Bundle?) {
        val vip = intent?.getSerializableExtra("vipVo") as? VipVo
        // An activity pay takes precedence over VIP and cnyMoney. Its money is parsed as a Double,
        // and a null money or id throws here.
        if (intent?.getSerializableExtra("activityPay") != null) {
            activityPay = intent.getSerializableExtra("activityPay") as H5Activity.ActivityPay
            amount = activityPay?.money!!.toDouble()
            payId = activityPay?.id!!
        }else{
            // Without an activity pay, a VIP total wins; otherwise cnyMoney is used, defaulting to
            // 0.0. The intent must be non-null on this path.
            amount = vip?.moneyTotal ?: intent!!.getDoubleExtra("cnyMoney", 0.00)
        }
        // This registration is what lets payResult and paypalResult receive events. onDestroy
        // pairs with it.
        EventBus.getDefault().register(this)
    }

    override fun loadCountries() {
        // Only one country is offered. Marking it selected and calling selectCountry starts the
        // channel load at once.
        countryList = listOf(CountryBean("China"))
        countryList!![0].select = true
        selectCountry(countryList!![0])
    }

    override fun handleNotifyIntent(intent: Intent?) {
        if (intent == null) {
            return
        }
        val url = intent.data ?: return
        val urlData = url.toString()
        // Only links carrying the payment-notify scheme are handled; any other link is ignored.
        if(urlData.contains("exampleapp://codapaynotify") || urlData.contains("exampleapp://codapaynotify")){
            if (UserSession.isLogin()) {
                // The order id sits between "orderId=" and "&status" in the callback link
                if (urlData.indexOf("orderId=") > 0 && urlData.indexOf("&status") > 0) {
                    // For "...?orderId=A12&status=1", the start is the index of "orderId=" plus
                    // its 8 characters, and the end is the index of "&status", which yields "A12".
                    // A match at index 0 is skipped by the checks above.
                    val orderId = urlData.substring(urlData.indexOf("orderId=") + 8, urlData.indexOf("&status"))
                    queryOrderStatus(orderId)
                }
            } else {
                val stack=ActivityStack.getInstance()
              // For a logged-out user: if MainActivity is in the stack, open login; otherwise
              // restart from the splash screen with a bundle key that names the recharge screen.
              if (stack.hasActivity(MainActivity::class.java)){
                  LoginMainActivity.start(view?.getActivity()!!)
                  view?.getActivity()?.finish()
              }else{
                  val bundle = Bundle()
                  bundle.putString("to_recharge_masonry_new_activity",
                      RechargeMasonryNewActivity::class.java.simpleName)
                  SplashActivity.start(view?.getActivity()!!, bundle)
                  view?.getActivity()?.finish()
              }
            }
        }
    }

    override fun commitRecharge(payUseType: Int, activityId: Long, awardId: Long, context: Activity, amount: Double) {
        // The channel name is lowercased and matched by substring: the first label goes to
        // WechatPay, the second to AlipayUtil, and any other checked channel goes through
        // PayHelper. With no checked channel, or no view, only the select-channel toast appears.
        val channel = getSelectedChannel()
        val name = channel?.name?.lowercase(Locale.getDefault())
        when {
            name != null && name.contains("微信") -> { WechatPay(context).payRecharge(amount, UserSession.getUserId(), payId, payUseType, activityId, awardId, "YOUR_WECHAT_APP_ID") }
            name != null && name.contains("支付宝") -> { AlipayUtil(context).payRecharge(amount, UserSession.getUserId(), payId, payUseType, activityId, awardId) }
            channel != null && view!=null-> {
                payHelper = PayHelper(view?.getActivity()!!)
                // Replaces payHelper, so a later unknown PayPal result queries this order.
                payHelper!!.pay(this.amount, UserSession.getUserId(), payId, channel, payUseType, activityId, awardId)
            }
            else -> ToastUtils.show(ResourceHelper.getString(R.string.please_select_pay_channel))
        }
    }

    override fun commitPaypal(context: Activity, amount: Double) {
        val channel = getSelectedChannel()
        val name = channel?.name?.lowercase(Locale.getDefault())
        when {
            name != null && name.contains("微信") -> { WechatPay(context).payPaypal(amount, UserSession.getUserId(), payId, "YOUR_WECHAT_APP_ID") }
            name != null && name.contains("支付宝") -> { AlipayUtil(context).payPaypal(amount, UserSession.getUserId(), payId) }
            channel != null&&view!=null -> {
                payHelper = PayHelper(view?.getActivity()!!)
                payHelper!!.payPaypal(this.amount, UserSession.getUserId(), payId, channel)
            }
            else -> ToastUtils.show(ResourceHelper.getString(R.string.please_select_pay_channel))
        }
    }

    override fun commitVipPayment(context: Activity, amount: Double, vipConfigId: String) {
        val channel = getSelectedChannel()
        val name = channel?.name?.lowercase(Locale.getDefault())
        when {
            name != null && name.contains("微信") -> { WechatPay(context).payVip(amount, UserSession.getUserId(), vipConfigId, "YOUR_WECHAT_APP_ID") }
            name != null && name.contains("支付宝") -> { AlipayUtil(context).payVip(amount, UserSession.getUserId(), vipConfigId) }
            channel != null&&view!=null -> {
                payHelper = PayHelper(view?.getActivity()!!)
                // This branch passes the channel id rather than the channel object, along with an
                // empty callback.
                payHelper!!.payVip(amount, UserSession.getUserId(), channel.id, vipConfigId) { }
            }
            else -> ToastUtils.show(ResourceHelper.getString(R.string.please_select_pay_channel))
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        EventBus.getDefault().unregister(this)
        super.onDestroy(owner)
    }

    private fun loadUserInfo() {
        // Refreshes the user's info after a confirmed payment. A null observable is skipped, and
        // otherwise it is bound to the lifecycle and reported to PayUserInfoObserver.
        val loadUserInfo = UserApi.getInstance()
            .getUserInfo(UserSession.getUserId(), false, 0)
        if (loadUserInfo != null) {
            loadUserInfo.`as`(RxLifecycleUtils.bindLifecycle())
                ?.subscribe(PayUserInfoObserver())
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun payResult(result: PayResultEvent) {
        val message: String?
        if (result.status == 1) {
            CoroutineScope(Dispatchers.Main).launch { }
            // Status 1 with channel 1, 2 or 3 shows that channel's success text and finishes after
            // 1200 ms. Any other channel finishes at once with no toast. A non-success status
            // shows the event's own message.
            when (result.channel) {
                1 -> {
                    message = ResourceHelper.getString(R.string.alipay_pay_success)
                    Handler().postDelayed({ finishAfterAlipay() }, 1200)
                }
                2 -> {
                    message = ResourceHelper.getString(R.string.wechat_pay_success)
                    Handler().postDelayed({ finishAfterWechat() }, 1200)
                }
                3 -> {
                    message = ResourceHelper.getString(R.string.paypal_pay_success)
                    Handler().postDelayed({ finishAfterPaypal() }, 1200)
                }
                else -> {
                    view?.getActivity()?.finish()
                    return
                }
            }
        } else {
            message = result.message
        }
        ToastUtils.show(message)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun paypalResult(paypalResult: H5Activity.PaypalResultEvent) {
        val message: String?
        if (paypalResult.code == H5Activity.paypalStatus.success()) {
            message = ResourceHelper.getString(R.string.pay_success)
            Handler()
                .postDelayed({ finishAfterPaypalResult() }, 1000)
        } else if (paypalResult.code == H5Activity.paypalStatus.cancelled()) {
            message = ResourceHelper.getString(R.string.pay_failure)
        } else { // unknown
            val orderInfo = payHelper?.orderInfo?:return
            queryOrderStatus(orderInfo.orderId)
            return
        }
        ToastUtils.show(message)
    }

    override fun selectCountry(country: CountryBean) {
        // Channels already loaded only re-show the list. Otherwise this fetches channels for this
        // country and amount, and PayChannelObserver fills them in.
        if (country.payChannelList != null) {
            view?.showCountries(false, countryList)
            return
        }
        PayRepository.getInstance().loadCountryChannels(country.payCountry, amount)
            .`as`(RxLifecycleUtils.bindLifecycle())
            .subscribe(PayChannelObserver(country, this))
    }

    /**
     * Asks the server for an order's state. It is reached from the notify link and from unknown
     * PayPal outcomes.
     */
    private fun queryOrderStatus(orderId: String) {
        PayRepository.getInstance()
            .queryOrder(orderId)
            .`as`(RxLifecycleUtils.bindLifecycle())
            .subscribe(object : HttpObserver<OrderResult?>() {
                override fun onError(resultException: HttpErrorException?) {
                    // Only a 403 is acted on: its message is shown, then the user is routed the
                    // same way as after a paid order. Other errors are silent.
                    if (resultException != null && resultException.code == 403) {
                        ToastUtils.show(resultException.message)
                        val stack=ActivityStack.getInstance()
                        if (stack.hasActivity(RechargeMasonryNewActivity::class.java)){
                            stack.finishActivity(RechargeMasonryNewActivity::class.java)
                            view?.getActivity()?.finish()
                        }else{
                            if (stack.hasActivity(MainActivity::class.java)){
                                RechargeMasonryNewActivity.start(view?.getActivity())
                                view?.getActivity()?.finish()
                            }else{
                                val bundle = Bundle()
                                bundle.putString("to_recharge_masonry_new_activity",
                                    RechargeMasonryNewActivity::class.java.simpleName)
                                SplashActivity.start(view?.getActivity()!!, bundle)
                                view?.getActivity()?.finish()
                            }
                        }
                    }
                }

                override fun onSuccess(orderResultHttpResult: OrderResult?) {
                    if (orderResultHttpResult != null) {
                        // Status 1 means paid. It refreshes user info, shows a toast, then closes
                        // an open recharge screen along with this one, opens recharge when
                        // MainActivity exists, or restarts via the splash screen.
                        if (orderResultHttpResult.orderStatus == 1) {
                            loadUserInfo()
                            ToastUtils.show(ResourceHelper.getString(R.string.pay_success))
                            val stack=ActivityStack.getInstance()
                            if (stack.hasActivity(RechargeMasonryNewActivity::class.java)){
                                stack.finishActivity(RechargeMasonryNewActivity::class.java)
                                view?.getActivity()?.finish()
                            }else{
                                if (stack.hasActivity(MainActivity::class.java)){
                                    RechargeMasonryNewActivity.start(view?.getActivity())
                                    view?.getActivity()?.finish()
                                }else{
                                    val bundle = Bundle()
                                    bundle.putString("to_recharge_masonry_new_activity",
                                        RechargeMasonryNewActivity::class.java.simpleName)
                                    SplashActivity.start(view?.getActivity()!!, bundle)
                                    view?.getActivity()?.finish()
                                }
                            }
                        } else if (orderResultHttpResult.orderStatus == 2) {
                            // Status 2 shows the failure text and 0 the pending text; any other
                            // status does nothing.
                            ToastUtils.show(ResourceHelper.getString(R.string.pay_failure))
                        } else if (orderResultHttpResult.orderStatus == 0) {
                            ToastUtils.show(ResourceHelper.getString(R.string.pay_receive_continue))
                        }
                    }
                }
            })
    }

    private fun getSelectedChannel(): RechargeChannelBean? {
        // Returns the first checked channel across the countries in list order, or null when there
        // is no list, no channels, or nothing checked. With two countries where only the second
        // has a checked channel, that channel is returned.
        countryList?:return null
        for (country in countryList!!) {
            country.payChannelList?.let {country.payChannelList!!.forEach { if (it.isCheck) return it }}
        }
        return null
    }
}
