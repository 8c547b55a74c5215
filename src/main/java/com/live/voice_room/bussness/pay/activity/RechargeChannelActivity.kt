/*
 * Shows one payment's amount and description and lets the user pick a pay channel and confirm it.
 * A starter in the companion puts extras on the intent, and initView reads them back in a fixed
 * order: an H5 activity payment first, then a VIP plan, then a plain amount with a noble type. The
 * presenter loads the countries and returns them through onPayChannelResult, which fills the
 * channel list. Tapping a row enables the confirm button. The click then goes through onPayClick,
 * which picks one of the presenter's commit methods from the type and the VIP plan. Views are
 * looked up once and cached by id.
 */
package com.live.voice_room.bussness.pay.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fengyou.books.R
import com.hray.library.ui.base.HActivity
import com.hray.library.ui.common.H5Activity
import com.hray.library.widget.shape.widget.HTextView
import com.hray.library.widget.viewstate.ViewState
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.pay.data.bean.CountryBean
import com.live.voice_room.bussness.pay.data.bean.RechargeChannelBean
import com.live.voice_room.bussness.pay.presenter.PayChannelPresenter
import com.live.voice_room.bussness.pay.presenter.contorl.IPayChannelControl
import com.live.voice_room.bussness.user.anchorCenter.data.bean.VipVo
import com.live.voice_room.main.view.activity.MainActivity
import stack.ActivityStack
import li.PayView
import nk.StringUtils
import nk.UserSession
import com.fengyou.books.R.id as ViewIds
import util.ClickGuard
import utils.DateUtil
import we.KeyboardUtils
import util.Logger
import we.ToastUtils
import image.ImageLoader

class RechargeChannelActivity : HActivity<IPayChannelControl.IPayChannelPresenter>(),
    PayView {

    companion object Launcher {
        /**
         * This starter sets no type, so the diamond count stays visible and a click takes the
         * non-recharge branch of onPayClick.
         */
        fun startWithMoney(context: Context, cnyMoney: Double, diamonds: Int) {
            context.startActivity(Intent(context, RechargeChannelActivity::class.java).putExtra("cnyMoney", cnyMoney).putExtra("diamonds", diamonds))
        }

        /**
         * type selects the noble open (1–5) or renew (6–10) text and the pay type used on confirm;
         * renewalId travels as receiveUserId.
         */
        fun startWithType(
            context: Context,
            cnyMoney: Double,
            type: Int,
            renewalId: Long,
        ) {
            context.startActivity(
                Intent(
                    context,
                    RechargeChannelActivity::class.java
                ).putExtra("cnyMoney", cnyMoney)
                    .putExtra("type", type).putExtra("receiveUserId", renewalId)
            )
        }

        /**
         * The ActivityPay goes in as a serializable extra; when it is present, initView takes its
         * amount and text over every other extra.
         */
        fun startWithActivityPay(
            context: Context,
            activityPay: H5Activity.ActivityPay?,
        ) {
            val bundle = Bundle()
            bundle.putSerializable("activityPay", activityPay)
            context.startActivity(
                Intent(
                    context,
                    RechargeChannelActivity::class.java
                ).putExtras(bundle)
            )
        }

        /**
         * These accessors let the companion's click handlers reach the adapter and presenter of
         * the instance they are given.
         */
        private fun getChannelAdapter(activity: RechargeChannelActivity): BaseQuickAdapter<RechargeChannelBean, BaseViewHolder> = activity.countryAdapter

        private fun getPresenter(activity: RechargeChannelActivity): IPayChannelControl.IPayChannelPresenter? = activity.getPresenter()

        /**
         * Types 1–5 open and 6–10 renew the same five noble levels in the same order.
         */
        const val TYPE_1 = 1
        const val TYPE_2 = 2
        const val TYPE_3 = 3
        const val TYPE_4 = 4
        const val TYPE_5 = 5
        const val TYPE_6 = 6
        const val TYPE_7 = 7
        const val TYPE_8 = 8
        const val TYPE_9 = 9
        const val TYPE_10 = 10

        private fun onPayClick(
            activity: RechargeChannelActivity,
            type: Int,
            renewalId: Long,
            vipVo: VipVo?,
            v: View,
        ) {
            // Fast repeat taps are dropped, and juvenile mode blocks payment with a toast before
            // any request is made.
            if (ClickGuard.isFastClick()) return
            if (UserSession.isJuvenileMode()
            ) {
                ToastUtils.show(activity.getString(R.string.str_juvenile_use_restrict))
                return
            }
            if (type > 0) {
                // A renewal type folds onto the pay type of its open counterpart: type 7 becomes
                // 2, and type 3 stays 3.
                val payType = if (type > 5) type - 5 else type
                // The current live room id is sent along with the receiving user id and the amount
                // set in initView.
                getPresenter(activity)?.commitRecharge(
                    payType,
                    renewalId,
                    LiveRoomManager.getInstance().roomId,
                    activity,
                    activity.money
                )
            } else {
                // Starts that carry no positive type end up here: a VipVo leads to VIP payment,
                // and anything else goes to PayPal with the bare amount.
                if (vipVo != null) {
                    getPresenter(activity)?.commitVipPayment(
                        activity,
                        activity.money,
                        vipVo.id.toString()
                    )
                } else getPresenter(activity)?.commitPaypal(
                    activity,
                    activity.money
                )
            }
        }

        /**
         * Retry only asks for the countries again; the answer comes back through
         * onPayChannelResult.
         */
        private fun onRetryClick(activity: RechargeChannelActivity) {
            getPresenter(activity)?.loadCountries()
        }
    }

    /**
     * Views are kept here after their first lookup, so the repeated casts in initView and the
     * adapter read the map. An id not found in the layout returns null and is not cached.
     */
    private val viewCache = mutableMapOf<Int, View>()

    fun findCachedView(viewId: Int): View? {
        return viewCache[viewId] ?: findViewById<View>(viewId)?.also { viewCache[viewId] = it }
    }

    override fun getLayoutId(): Int {
        return R.layout.pay_activity_recharge_channel
    }

    override fun createPresenter(): IPayChannelControl.IPayChannelPresenter {
        return PayChannelPresenter()
    }

    override fun getActivity(): Activity {
        return this
    }

    /**
     * This is the amount charged, the same figure shown after the ¥ sign; it is set only in
     * initView and read when confirm is clicked.
     */
    var money = 0.0
    /**
     * Assigned in initView; if onPayChannelResult or a row click came before that, the lateinit
     * access would throw.
     */
    lateinit var countryAdapter: BaseQuickAdapter<RechargeChannelBean, BaseViewHolder>
    var activityPay: H5Activity.ActivityPay? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The first intent and any later one sent to this same instance go through the same
        // presenter call.
        getPresenter(this)?.handleNotifyIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        getPresenter(this)?.handleNotifyIntent(intent)
    }

    override fun initView() {
        // Missing extras become type 0 and renewalId 0, which sends a click to the non-recharge
        // branch of onPayClick.
        val type = intent.getIntExtra("type", 0)
        val renewalId = intent.getLongExtra("receiveUserId", 0L)
        val vipVo = intent.getSerializableExtra("vipVo") as? VipVo
        // The ActivityPay money string is parsed to a Double for both the label and the amount
        // charged, so it must be non-null and numeric. Its mess field becomes the description.
        if (intent.getSerializableExtra("activityPay") != null) {
            activityPay =
                intent.getSerializableExtra("activityPay") as H5Activity.ActivityPay
            (findCachedView(ViewIds.payMoneyText) as TextView).text =
                "¥${KeyboardUtils.formatMoney(activityPay?.money!!.toDouble(), true)}"

            (findCachedView(ViewIds.payDescText) as TextView).text =
                activityPay?.mess
            this.money = activityPay?.money!!.toDouble()
        } else {
            if (vipVo == null) {
                // With no VIP plan, the amount comes from cnyMoney and falls back to 0.0 when it
                // is absent.
                this.money = intent.getDoubleExtra("cnyMoney", 0.0)

                // The diamond count is shown only for types outside 1..10: type 0 shows it, while
                // type 6 hides it.
                val diamonds = intent.getIntExtra("diamonds", 0)


                (findCachedView(ViewIds.payMoneyText) as TextView).text =
                    "¥${KeyboardUtils.formatMoney(money, true)}"

                (findCachedView(ViewIds.payDescText) as TextView).text =
                    getString(R.string.top_up)

                (findCachedView(ViewIds.diamondsText) as TextView).visibility = if (type > TYPE_10 || type < TYPE_1) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                (findCachedView(ViewIds.diamondsText) as TextView).text =
                    StringUtils.formatNumber(diamonds.toString())

                // Each known type replaces the top-up text with an open or renew label plus a
                // noble name; other types keep the top-up text.
                when (type) {
                    TYPE_1 -> {
                        (findCachedView(ViewIds.payDescText) as TextView).text =
                            getString(R.string.noble_tab_open) + getString(R.string.noble_1)
                    }
                    TYPE_2 -> {
                        (findCachedView(ViewIds.payDescText) as TextView).text =
                            getString(R.string.noble_tab_open) + getString(R.string.noble_2)
                    }
                    TYPE_3 -> {
                        (findCachedView(ViewIds.payDescText) as TextView).text =
                            getString(R.string.noble_tab_open) + getString(R.string.noble_3)
                    }
                    TYPE_4 -> {
                        (findCachedView(ViewIds.payDescText) as TextView).text =
                            getString(R.string.noble_tab_open) + getString(R.string.noble_4)
                    }
                    TYPE_5 -> {
                        (findCachedView(ViewIds.payDescText) as TextView).text =
                            getString(R.string.noble_tab_open) + getString(R.string.noble_5)
                    }
                    TYPE_6 -> {
                        (findCachedView(ViewIds.payDescText) as TextView).text =
                            getString(R.string.noble_tab_renew) + getString(R.string.noble_1)
                    }
                    TYPE_7 -> {
                        (findCachedView(ViewIds.payDescText) as TextView).text =
                            getString(R.string.noble_tab_renew) + getString(R.string.noble_2)
                    }
                    TYPE_8 -> {
                        (findCachedView(ViewIds.payDescText) as TextView).text =
                            getString(R.string.noble_tab_renew) + getString(R.string.noble_3)
                    }
                    TYPE_9 -> {
                        (findCachedView(ViewIds.payDescText) as TextView).text =
                            getString(R.string.noble_tab_renew) + getString(R.string.noble_4)
                    }
                    TYPE_10 -> {
                        (findCachedView(ViewIds.payDescText) as TextView).text =
                            getString(R.string.noble_tab_renew) + getString(R.string.noble_5)
                    }
                    else -> {

                    }
                }
            } else {
                // A VipVo supplies both the amount and a description built from its duration.
                money = vipVo.moneyTotal
                (findCachedView(ViewIds.payMoneyText) as TextView).text =
                    "¥${KeyboardUtils.formatMoney(vipVo.moneyTotal)}"

                (findCachedView(ViewIds.payDescText) as TextView).text =
                    getString(R.string.str_vip) + " " + DateUtil.formatDuration(vipVo.durationNum)
            }
        }

        val activity = this
        (findCachedView(ViewIds.confirmPayButton) as HTextView).setOnClickListener {
            // The click reuses the type, renewalId and vipVo read above instead of reading the
            // intent again.
            onPayClick(
                activity,
                type,
                renewalId,
                vipVo,
                it
            )
        }


        (findCachedView(ViewIds.channelRecyclerView) as RecyclerView).layoutManager = LinearLayoutManager(this)
        // The adapter has to exist before loadCountries runs, because its result is written into
        // this adapter.
        countryAdapter = createChannelAdapter()
        (findCachedView(ViewIds.channelRecyclerView) as RecyclerView).adapter = (countryAdapter)
        (findCachedView(ViewIds.channelViewState) as ViewState).setState(0)
        (findCachedView(ViewIds.channelViewState) as ViewState).setOnTryListener {
            // The retry listener on the state view reloads the countries.
            onRetryClick(activity)
        }

        // 延迟加载国家支付列表
        runDelayed(200L) {
            // The countries come back through onPayChannelResult.
            getPresenter(this)?.loadCountries()
        }
    }

    /**
     * The state view is hidden on both outcomes. Only the first country's channels are listed; a
     * non-empty list is required for get(0), and a null list passes null to setList.
     */
    override fun onPayChannelResult(success: Boolean, data: List<CountryBean>?) {
        (findCachedView(ViewIds.channelViewState) as ViewState).visibility = View.GONE
        if (success) {
            countryAdapter.setList(data?.get(0)?.payChannelList)
        } else {
            // On failure the rows already there are simply redrawn.
            countryAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Rows use pay_item_channel; selection is stored in each bean's isCheck, so it survives
     * rebinding and refreshes.
     */
    private fun createChannelAdapter() = object :
        BaseQuickAdapter<RechargeChannelBean, BaseViewHolder>(R.layout.pay_item_channel) {
        override fun convert(holder: BaseViewHolder, item: RechargeChannelBean) {
            ImageLoader.loadImage(
                this@RechargeChannelActivity,
                holder.getView<ImageView>(R.id.payImg),
                item.payLogo, R.color.color_f2f2f2
            )
            val payItemLL = holder.getView<LinearLayout>(R.id.payItemLL)
            holder.getView<ImageView>(R.id.checkImg)?.isSelected = item.isCheck
            holder.getView<TextView>(com.youth.banner.R.id.text)?.text = item.name
            // Tapping a row enables confirm and makes this row the only checked one: every item is
            // cleared, this one is set, then the whole list is redrawn.
            payItemLL.setOnClickListener {
                (findCachedView(ViewIds.confirmPayButton) as HTextView).isEnabled = true
                getChannelAdapter(this@RechargeChannelActivity).data.forEach {
                    it.isCheck = false
                }
                item.isCheck = true
                getChannelAdapter(this@RechargeChannelActivity).notifyDataSetChanged()
            }
        }
    }

    /**
     * The normal back handling runs first; MainActivity is then started if it is not already on
     * the activity stack.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        if (!ActivityStack.getInstance().hasActivity(MainActivity::class.java)) {
            MainActivity.start(this)
        }
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only logs the result; the request code, result code and data are not used here.
        Logger.info("huaweiPay", "RechargeChannelActivity-onActivityResult")
    }
}
