/*
 * Shows a bottom popup where the user picks a noble level from 1 to 5, sees its price, diamond
 * rebate and one‑month validity window, optionally picks a beneficiary while in a live room, and
 * then opens the recharge screen with the chosen amount. show() seeds the selected level and
 * beneficiary fields before the popup is created. onCreate() fills placeholder texts and then
 * starts three independent requests: beneficiaries, level configs and the user's own record. Their
 * results can arrive in any order, and each one re-renders through setSelLevelView,
 * setUseValidTime or setBeneficiaryInfo. The shared state is mSelLevel, configList, money and
 * beneficiary_id, and EventBus registration lasts from onCreate to onDestroy.
 */
package com.live.voice_room.bussness.user.nobleCenter.dialog

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.text.HtmlCompat
import com.fengyou.books.R
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.language.SupportLanguageUtil
import com.hray.library.util.rx.RxLifecycleUtils
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.pay.activity.RechargeChannelActivity
import com.live.voice_room.bussness.user.nobleCenter.data.NobleCenterApi
import com.live.voice_room.bussness.user.nobleCenter.data.bean.NobleConfig
import com.live.voice_room.bussness.user.nobleCenter.data.bean.NobleIncome
import com.live.voice_room.bussness.user.nobleCenter.data.bean.NobleRecord
import com.live.voice_room.bussness.user.nobleCenter.widget.NobleOpenItemView
import com.live.voice_room.event.OpenNoble
import com.lxj.xpopup.core.BottomPopupView
import event.NobleChangedEvent
import ff.setClickListener
import com.hray.library.util.http.HttpObserver
import image.ImageLoader
import java.util.Calendar
import java.util.Date
import com.lxj.xpopup.XPopup
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import we.ToastUtils
import nk.UserSession
import utils.currentDateArray
import utils.formatDate
import utils.formatPrice
import nk.StringUtils

/**
 * Every view lookup uses findViewById on the popup layout, so the helpers below only work after
 * onCreate has inflated R.layout.user_dialog_noble_open_new.
 */
class NobleOpenNewDialog(context: Context) : BottomPopupView(context) {
    companion object {

        /**
         * 显示开通会员弹窗
         *
         * @param level 选中的等级
         * @param beneficiary_id ：受益人ID
         * @param beneficiary_nickname 受益人昵称
         * @param beneficiary_head 受益人头像
         */
        fun show(
            context: Context?,
            level: Int = 1,
            beneficiary_id: Long = 0,
            beneficiary_nickname: String = "",
            beneficiary_head: String = "",
        ) {
            // The fields are assigned before show(), so onCreate already sees the preset level and
            // beneficiary.
            context?.let {
                val dialog = NobleOpenNewDialog(it)
                dialog.mSelLevel = level
                dialog.mId = beneficiary_id
                dialog.mNickname = beneficiary_nickname
                dialog.mHead = beneficiary_head
                XPopup.Builder(it).hasShadowBg(false).enableDrag(false).asCustom(dialog).show()
            }
        }
    }

    /**
     * Amount passed to the recharge screen; only setPayInfoView assigns it, so it stays 0.0 until
     * a config whose type matches the selected level has arrived.
     */
    private var money: Double = 0.0

    /**
     * Null until getNobleConfig succeeds; while it is null, setSelLevelView skips the price and
     * rebate texts.
     */
    private var configList: List<NobleConfig>? = null

    /**
     * Selected level: 2 to 5 map to their own item views, and any value below 2 highlights qtView;
     * onCreate turns 0 into 1.
     */
    private var mSelLevel: Int = 1

    /**
     * 0 means no beneficiary candidate; setBeneficiaryInfo treats 0 as "none" and clears the
     * field.
     */
    private var mId: Long = 0

    //预存受益人信息
    private var mNickname = ""
    private var mHead = ""

    //受益人ID
    private var beneficiary_id: Long = -1

    //当前等级
    private var level = 0
    /**
     * Expiry timestamp from the record request; it stays 0 until that request succeeds.
     */
    private var start_time: Long = 0L

    private var nobleRecord: NobleRecord? = null

    override fun getImplLayoutId(): Int {
        return R.layout.user_dialog_noble_open_new
    }

    override fun onCreate() {
        super.onCreate()
        EventBus.getDefault().register(this)
        initData()
        initClick()
        // initData must run first because setUseValidTime, called through setSelLevelView,
        // compares against the cached level.
        if (mSelLevel == 0) {
            mSelLevel = 1
        }
        setSelLevelView(mSelLevel)
        setUseValidTime()
        // These three requests do not wait for each other; each success handler redraws the part
        // it affects.
        getBeneficiary()
        getNobleConfig()
        getNobleRecord()
    }

    /**
     * 获取我的贵族使用记录
     */
    private fun getNobleRecord() {
        NobleCenterApi.getInstance()
            .noble_my_record()
            ?.`as`(RxLifecycleUtils.bindLifecycle())
            ?.subscribe(object : HttpObserver<NobleRecord>() {
                override fun onError(e: HttpErrorException?) {
                    // Errors with code 1 are silently ignored; every other error shows its message
                    // as a toast.
                    if (e?.code != 1) {
                        ToastUtils.show(e?.message)
                    }
                }

                override fun onSuccess(t: NobleRecord?) {
                    t?.let {
                        // The open type is persisted to the session, and the validity text is
                        // recomputed so a renewal of the current level starts from this expiry
                        // time.
                        UserSession.saveNobleOpenType(it.nobleOpenType)
                        nobleRecord = it
                        start_time = it.expireTime
                        setUseValidTime()
                    }
                }
            })
    }

    private fun getBeneficiary() {
        // Beneficiaries are only offered inside a live room; elsewhere the field is cleared.
        if (LiveRoomManager.getInstance().isLiveRoom()) {
            // A beneficiary preset through show() is shown directly, with the picker list hidden
            // and no request sent.
            if (mId != 0L) {
                setBeneficiaryInfo()
                findViewById<ScrollView>(R.id.sv_beneficiary).visibility = View.GONE
            } else {
                NobleCenterApi.getInstance().noble_income_list(LiveRoomManager.getInstance().getRoomId())
                    ?.`as`(RxLifecycleUtils.bindLifecycle())
                    ?.subscribe(object : HttpObserver<List<NobleIncome>>() {
                        override fun onError(e: HttpErrorException?) {
                            if (e?.code != 1) {
                                setNullBeneficiary()
                            }
                        }

                        override fun onSuccess(t: List<NobleIncome>?) {
                            // The list is cleared before rebuilding so that a repeated result does
                            // not duplicate rows.
                            findViewById<LinearLayout>(R.id.ll_beneficiary).removeAllViews()
                            if (t.isNullOrEmpty()) {
                                setNullBeneficiary()
                            } else {
                                // The first income entry becomes the default beneficiary until the
                                // user taps another row.
                                mNickname = t[0].nickname
                                mId = t[0].userId
                                mHead = t[0].headimgUrl
                                setBeneficiaryInfo()
                                t.forEach {
                                    val view = View.inflate(context, R.layout.user_item_beneficiary, null)
                                    val iv_head = view.findViewById<ImageView>(R.id.iv_head)
                                    val tv_name = view.findViewById<TextView>(R.id.tv_name)
                                    val tv_id = view.findViewById<TextView>(R.id.tv_id)
                                    ImageLoader.loadImage(context, iv_head, StringUtils.formatUrl(it.headimgUrl))
                                    tv_name.text = it.nickname.toString()
                                    tv_id.text = "(${it.userId})"
                                    // Tapping a row makes that user the beneficiary and collapses
                                    // the list.
                                    view.setOnClickListener { _ ->
                                        mNickname = it.nickname
                                        mId = it.userId
                                        mHead = it.headimgUrl
                                        setBeneficiaryInfo()
                                        findViewById<ScrollView>(R.id.sv_beneficiary).visibility = View.GONE
                                    }
                                    findViewById<LinearLayout>(R.id.ll_beneficiary).addView(view)
                                }
                            }
                        }
                    })
            }
        } else {
            setNullBeneficiary()
        }
    }

    private fun getNobleConfig() {
        NobleCenterApi.getInstance().noble_config_open_list()
            ?.`as`(RxLifecycleUtils.bindLifecycle())
            ?.subscribe(object : HttpObserver<List<NobleConfig>>() {
                // Failures are ignored, so configList stays null and money stays at its previous
                // value.
                override fun onError(e: HttpErrorException?) {

                }

                // Types 2 to 5 fill their fixed views, and any other type goes to qtView, so if
                // several other types arrive, the last one is what qtView shows.
                override fun onSuccess(t: List<NobleConfig>?) {
                    configList = t
                    t?.forEach {
                        when (it.type) {
                            2 -> {
                                findViewById<NobleOpenItemView>(R.id.byView).initData(it)

                            }
                            3 -> {
                                findViewById<NobleOpenItemView>(R.id.hjView).initData(it)

                            }
                            4 -> {
                                findViewById<NobleOpenItemView>(R.id.bjView).initData(it)

                            }
                            5 -> {
                                findViewById<NobleOpenItemView>(R.id.zsView).initData(it)

                            }
                            else -> {
                                findViewById<NobleOpenItemView>(R.id.qtView).initData(it)
                            }
                        }
                    }
                    // The selection is re-applied now that configList exists, so the price, rebate
                    // and money for the current level appear.
                    setSelLevelView(mSelLevel)
                }
            })
    }

    private fun initData() {
        //用户级别
        level = UserSession.getNobleType()
        //开通信息
        findViewById<AppCompatTextView>(R.id.tv_open_info).text =
            HtmlCompat.fromHtml(context.getString(R.string.noble_info1, 0, "0"), HtmlCompat.FROM_HTML_MODE_LEGACY)
        findViewById<AppCompatTextView>(R.id.tv_valid_time).text =
            HtmlCompat.fromHtml(context.getString(R.string.noble_info2, 0, "1", "2"), HtmlCompat.FROM_HTML_MODE_LEGACY)
        //用户信息
        findViewById<AppCompatTextView>(R.id.tv_nickname).text = UserSession.nickname()
        ImageLoader.loadImage(
            context, findViewById<AppCompatImageView>(R.id.iv_avatar), UserSession.getUserAvatar()
        )
        // In the languages this check accepts, both info texts get two fixed lines.
        if (SupportLanguageUtil.isSupportLanguage(context)) {
            findViewById<AppCompatTextView>(R.id.tv_open_info).setLines(2)
            findViewById<AppCompatTextView>(R.id.tv_valid_time).setLines(2)
        }
    }


    private fun initClick() {
        // Toggles the beneficiary list; isShown is also false when an ancestor is hidden, in which
        // case a tap makes the list visible.
        findViewById<AppCompatTextView>(R.id.tv_beneficiary).setClickListener {
            findViewById<ScrollView>(R.id.sv_beneficiary).let { sv ->
                val isShown = sv.isShown
                sv.setVisibility(if (isShown) View.GONE else View.VISIBLE)
            }
        }

        //立即开通
        findViewById<AppCompatTextView>(R.id.tv_pay).setClickListener {
            // The popup closes first, then the recharge screen opens; renewing one's own current
            // level forces beneficiary_id to -1 so no one else receives it.
            dismiss()
            if (hasRenew()) { //自己不能转送
                beneficiary_id = -1
            }
            RechargeChannelActivity.startWithType(
                context, money, mSelLevel, beneficiary_id
            )
        }
        //选择贵族
        findViewById<NobleOpenItemView>(R.id.zsView).setOnClickListener {
            setSelLevelView(5)
        }
        findViewById<NobleOpenItemView>(R.id.bjView).setOnClickListener {
            setSelLevelView(4)
        }
        findViewById<NobleOpenItemView>(R.id.hjView).setOnClickListener {
            setSelLevelView(3)
        }
        findViewById<NobleOpenItemView>(R.id.byView).setOnClickListener {
            setSelLevelView(2)
        }
        findViewById<NobleOpenItemView>(R.id.qtView).setOnClickListener {
            setSelLevelView(1)
        }
    }

    /**
     * The parameter shadows the field, so this.mSelLevel is used for the stored value; the
     * comparisons below read the stored value.
     */
    private fun setSelLevelView(mSelLevel: Int) {
        this.mSelLevel = mSelLevel
        findViewById<NobleOpenItemView>(R.id.zsView).setSelectView(this.mSelLevel == 5)
        findViewById<NobleOpenItemView>(R.id.bjView).setSelectView(this.mSelLevel == 4)
        findViewById<NobleOpenItemView>(R.id.hjView).setSelectView(this.mSelLevel == 3)
        findViewById<NobleOpenItemView>(R.id.byView).setSelectView(this.mSelLevel == 2)
        findViewById<NobleOpenItemView>(R.id.qtView).setSelectView(this.mSelLevel < 2)
        // Each config whose type equals the selected level calls setPayInfoView, so with
        // duplicates the last one wins, and with no match money keeps its old value.
        configList?.forEach {
            if (it.type == mSelLevel) {
                setPayInfoView(it)
            }
        }
        setUseValidTime()
        // The beneficiary is re-evaluated because hasRenew() depends on the newly selected level.
        setBeneficiaryInfo()
    }

    /**
     * 开通时长时间信息
     */
    private fun setUseValidTime() {
        val start: String
        val instance: Calendar
        // Selecting the user's current level gives a window from start_time to one month later,
        // and any other level gives today to one month later; before the record arrives,
        // start_time is 0, so the start is the epoch.
        if (level == mSelLevel) {
            start = formatDate(start_time, true)
            instance = Calendar.getInstance()
            instance.time = Date(start_time)
        } else {
            start = formatDate(Date().time, true)
            instance = Calendar.getInstance()
        }
        // Calendar adds one calendar month, so a day-of-month that does not exist in the next
        // month is clamped to that month's last day.
        instance.add(Calendar.MONTH, 1)
        val end = formatDate(instance.time.time, true)
        findViewById<AppCompatTextView>(R.id.tv_valid_time).text =
            HtmlCompat.fromHtml(context.getString(R.string.noble_info2, 1, start, end), HtmlCompat.FROM_HTML_MODE_LEGACY)
    }

    private fun setPayInfoView(it: NobleConfig) {
        // True means renewal pricing: the config type equals the cached level and nobleState() is
        // not 3, the same test hasRenew() makes against a fresh session read.
        val b = level == (it.type) && UserSession.nobleState() != 3
        val streets = currentDateArray()
        // The button and info texts are updated only when currentDateArray returns at least three
        // elements, but money is set in either case.
        if (streets.size > 2) {
            // The first three elements are joined with hyphens, for example elements 2024, 5 and 7
            // become "2024-5-7", with no zero padding.
            val currentTime = (streets[0]).toString() + "-" + streets[1] + "-" + streets[2]
            findViewById<AppCompatTextView>(R.id.tv_pay).text = if (b) {
                context.getString(R.string.noble_pay2, formatPrice(it.renewPrice))
            } else {
                context.getString(R.string.noble_pay, formatPrice(it.moneyPrice))
            }
            findViewById<AppCompatTextView>(R.id.tv_open_info).text = if (b) {
                HtmlCompat.fromHtml(
                    context.getString(R.string.noble_info11, it.renewRebateDiamond, currentTime),
                    HtmlCompat.FROM_HTML_MODE_LEGACY
                )
            } else {
                HtmlCompat.fromHtml(
                    context.getString(R.string.noble_info1, it.rebateDiamond, currentTime),
                    HtmlCompat.FROM_HTML_MODE_LEGACY
                )
            }
        }
        // Renewal uses renewPrice and a new purchase uses moneyPrice; this value goes directly to
        // RechargeChannelActivity.
        money = if (b) {
            it.renewPrice
        } else {
            it.moneyPrice
        }
    }

    private fun setBeneficiaryInfo() {
        // The field is cleared outside a live room, when renewing one's own level, or when no
        // candidate id is set.
        if (!LiveRoomManager.getInstance().isLiveRoom() || hasRenew() || mId == 0L) {
            setNullBeneficiary()
            return
        }
        findViewById<AppCompatTextView>(R.id.tv_beneficiary).let {
            it.text = "$mNickname($mId)"
            beneficiary_id = mId
            it.setTextColor(Color.parseColor("#E8B880"))
            it.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.beneficiary_down, 0)
            it.isEnabled = true
        }
    }

    /**
     * 自己不能转送
     */
    private fun hasRenew(): Boolean {
        // Reads the level fresh from UserSession instead of the cached level field, so it reflects
        // session changes made after initData.
        return mSelLevel == UserSession.getNobleType() && UserSession.nobleState() != 3
    }

    /**
     * Shows the empty-value text, removes the arrow, disables the field and hides the picker list.
     */
    private fun setNullBeneficiary() {
        findViewById<AppCompatTextView>(R.id.tv_beneficiary).let {
            it.text = context.getString(R.string.null_value)
            it.setTextColor(Color.parseColor("#66FFFFFF"))
            it.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
            it.isEnabled = false
        }
        findViewById<ScrollView>(R.id.sv_beneficiary).visibility = View.GONE
    }

    /**
     * Either an OpenNoble or a NobleChangedEvent closes the popup on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: OpenNoble) {
        dismiss()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: NobleChangedEvent) {
        dismiss()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering here pairs with the registration in onCreate, so events stop reaching a
        // destroyed popup.
        EventBus.getDefault().unregister(this)
    }
}
