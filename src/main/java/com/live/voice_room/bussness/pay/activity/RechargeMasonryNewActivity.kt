/*
 * Runs the diamond recharge screen. It shows the current balance, a banner, a three-column grid of
 * priced packages and an optional custom-amount card. initView registers for EventBus, wires the
 * views and loads the rate list, which fills both the grid and customInfo. onResume reloads the
 * user's balance each time the screen returns. A package tap and a custom-dialog amount both end
 * in startRechargeChannel, which passes a money amount and a diamond count to
 * RechargeChannelActivity.
 */
package com.live.voice_room.bussness.pay.activity

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.text.TextUtils
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fengyou.books.R
import com.hray.library.ui.base.HActivity
import com.hray.library.ui.base.mvp.HMvpPresenter
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.rx.RxLifecycleUtils
import com.live.voice_room.app.AppConfig
import com.live.voice_room.bussness.pay.data.bean.CustomInfoVo
import com.live.voice_room.bussness.pay.data.bean.RechargeBean
import com.live.voice_room.bussness.pay.data.bean.RechargeUsdtVo
import com.live.voice_room.bussness.pay.dialog.PayCustomMoneyDialog
import com.live.voice_room.bussness.user.userInfo.data.UserApi
import com.live.voice_room.bussness.user.userInfo.data.bean.UserInfo
import com.live.voice_room.common.widget.CommonBanner
import com.live.voice_room.event.DiamondBus
import com.live.voice_room.main.data.bean.BannerBean
import ff.applyFont
import ff.setClickListener
import com.hray.library.util.http.HttpObserver
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import recharge.RechargeApiHolder
import store.UnreadMessageStore
import util.ClickGuard
import we.KeyboardUtils
import we.ToastUtils
import nk.FeedbackHelper
import nk.MoneyFormatter
import nk.StringUtils
import nk.UserSession

/**
 * 用户充值钻石。
 */
class RechargeMasonryNewActivity : HActivity<HMvpPresenter<*>>() {

    /**
     * Set only by a successful rate response. Until then, or when the server sends none, it stays
     * null and showCustomPayDialog returns without showing anything.
     */
    private var customInfo: CustomInfoVo? = null
    private lateinit var mAdapter: BaseQuickAdapter<RechargeBean, BaseViewHolder>
    /**
     * Keeps the LiveData observer from being attached twice if registerObserver is called again.
     */
    private var observerRegistered = false

    override fun getLayoutId(): Int = R.layout.pay_activity_recharge_masonry_new

    /**
     * Runs on every return to the screen, so the balance is reloaded after leaving for a payment
     * screen and coming back.
     */
    override fun onResume() {
        super.onResume()
        if (UserSession.isLogin()) fetchUserInfo()
    }

    override fun initView() {
        // Paired with the unregister in onDestroy; without it onEventMainThread never receives
        // DiamondBus posts.
        EventBus.getDefault().register(this)
        findViewById<AppCompatTextView>(R.id.tv_diamond_num)
            .applyFont(assets)
        prepareView()
        registerObserver()

        findViewById<AppCompatTextView>(R.id.tv_diamond_num).text = StringUtils.formatNumber(UserSession.getDiamondBalance())
        val paint = findViewById<AppCompatTextView>(R.id.tv_recharge).paint
        // Assigning flags replaces every other paint flag, which is why anti-aliasing is turned
        // back on in the next line.
        paint.flags = Paint.UNDERLINE_TEXT_FLAG
        paint.isAntiAlias = true

        findViewById<CommonBanner>(R.id.banner).apply {
            setRound(8f)
            getData(9)
            setOnBannerClickListener(object : CommonBanner.OnBannerClickListener {
                override fun onBannerClick(bean: BannerBean) {
                    // Only banners with transferType 1 react to a tap. A user without real-name
                    // verification, or a tap the fast-click guard rejects, is dropped silently.
                    if (bean.transferType == 1) {
                        if (!UserSession.isRealNameVerified()) return
                        if (ClickGuard.isFastClick()) return
                        FeedbackHelper.openUrl(
                            this@RechargeMasonryNewActivity,
                            bean.linkUrl
                        )
                    }
                }
            })
        }
        findViewById<RecyclerView>(R.id.rv_recharge_list).layoutManager =
            GridLayoutManager(this, 3)
        // The diamond count sent on is base plus bonus, e.g. base 100 and give 10 send 110.
        mAdapter = RechargeMasonryAdapter().apply {
            setOnItemClickListener { adapter, _, position ->
                if (ClickGuard.isFastClick()) return@setOnItemClickListener
                // Returns without action when the item at that position is not a RechargeBean.
                val item = adapter.getItem(position) as? RechargeBean ?: return@setOnItemClickListener
                startRechargeChannel(item.moneyTotal, item.diamondsBaseNum + item.diamondsGiveNum)
            }
        }
        findViewById<RecyclerView>(R.id.rv_recharge_list).adapter = mAdapter

        findViewById<CardView>(R.id.cardview_custom_pay).setClickListener {
            showCustomPayDialog()
        }
        findViewById<AppCompatTextView>(R.id.tv_recharge).setClickListener {
            FeedbackHelper.openUrl(
                this@RechargeMasonryNewActivity,
                AppConfig.rechargeUrl()
            )
        }
        fetchRechargeRates()
    }

    private fun prepareView() {
    }

    private fun fetchUserInfo() {
        // The request is tied to the activity lifecycle. Errors are ignored, so the shown balance
        // simply stays as it was.
        UserApi.getInstance().getUserInfo(UserSession.getUserId(), false, 0)
            ?.`as`(RxLifecycleUtils.bindLifecycle<UserInfo>())
            ?.subscribe(object : HttpObserver<UserInfo?>() {
                override fun onError(e: HttpErrorException) {
                }

                override fun onSuccess(userInfo: UserInfo?) {
                    if (userInfo != null) {
                        // This activity is itself subscribed to DiamondBus, so the post also
                        // updates the balance text through onEventMainThread before the direct
                        // assignment below.
                        val diamondBus = DiamondBus("" + userInfo.diamondBalance)
                        EventBus.getDefault().post(diamondBus)
                        UserSession.setDiamondBalance(userInfo.diamondBalance)
                        findViewById<AppCompatTextView>(R.id.tv_diamond_num).text =
                            StringUtils.formatNumber(userInfo.diamondBalance)
                    }
                }
            })
    }

    private fun fetchRechargeRates() {
        RechargeApiHolder.api()
            .usdtRates().`as`(RxLifecycleUtils.bindLifecycle<RechargeUsdtVo>())
            .subscribe(
                object : HttpObserver<RechargeUsdtVo>() {
                    override fun onSuccess(result: RechargeUsdtVo?) {
                        // A null result or a null rateList leaves the grid, customInfo and the
                        // card unchanged.
                        val list = result?.rateList ?: return
                        mAdapter.setList(list)
                        customInfo = result.customInfo
                        // The custom-amount card is shown only when the response carries
                        // customInfo.
                        val showCard = result.customInfo != null
                        findViewById<CardView>(R.id.cardview_custom_pay).visibility =
                            if (showCard) View.VISIBLE else View.GONE
                        result.customInfo?.let { info ->
                            findViewById<AppCompatTextView>(R.id.tv_min_recharge).text =
                                String.format(getString(R.string.str_min_pay_money), info.minPayAmount.toInt().toString())
                        }
                    }

                    override fun onError(e: HttpErrorException?) {
                        ToastUtils.show(e?.message)
                    }
                }
            )
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(bus: DiamondBus) {
        // An empty diamond string is skipped. Strings posted by fetchUserInfo come from the
        // integer balance.
        if (TextUtils.isEmpty(bus.diamond)) return
        findViewById<AppCompatTextView>(R.id.tv_diamond_num).text = StringUtils.formatNumber(bus.diamond.toInt())
    }

    private fun registerObserver() {
        if (observerRegistered) return
        observerRegistered = true
        UnreadMessageStore.liveData().observe(this) {
            // When the store holds 1111 the custom dialog opens. The value is then reset to null
            // so the same value does not open it again.
            if (it != null && 1111 == it) {
                showCustomPayDialog()
                UnreadMessageStore.liveData().value = null
            }
        }
    }

    private fun showCustomPayDialog() {
        val info = customInfo ?: return
        PayCustomMoneyDialog.show(this, info) {
            // An empty amount from the dialog is ignored.
            if (it.isEmpty()) return@show
            try {
                customInfo?.let { vo ->
                    val rate = vo.diamondsBaseNum.toString()
                    // Diamonds equal the amount times diamondsBaseNum, e.g. "50" with base 10
                    // gives 500. toInt then drops any fraction. A parse failure in either
                    // conversion is caught below and nothing starts.
                    val converted = MoneyFormatter.multiply(it, rate).toDouble()
                    startRechargeChannel(it.toDouble(), converted.toInt())
                }
            } catch (e: Throwable) {
                // 金额无法解析时忽略
            }
        }
    }

    private fun startRechargeChannel(money: Double, diamondNum: Int) {
        RechargeChannelActivity.startWithMoney(this, money, diamondNum)
    }

    class RechargeMasonryAdapter : BaseQuickAdapter<RechargeBean, BaseViewHolder>(R.layout.pay_item_recharge_item_new) {
        override fun convert(holder: BaseViewHolder, item: RechargeBean) {
            // Each cell shows base plus bonus diamonds and the price with a "¥ " prefix.
            val total = item.diamondsBaseNum + item.diamondsGiveNum
            holder.setText(R.id.tv_diamond_num, StringUtils.formatNumber("$total").toString())
            holder.setText(R.id.tv_money, "¥ " + KeyboardUtils.formatMoney(item.moneyTotal, true))
        }
    }

    companion object {
        fun start(context: Context?) {
            // A null context makes the call a no-op.
            if (context == null) return
            context.startActivity(Intent(context, RechargeMasonryNewActivity::class.java))
        }
    }
}
