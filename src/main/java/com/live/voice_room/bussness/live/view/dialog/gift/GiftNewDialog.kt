/*
 * Runs the bottom gift panel of a live room or private chat, where the user sends shop gifts,
 * backpack items or red and blue packets to chosen recipients. A ViewPager2 holds three pages, and
 * the selected page index becomes mSelType, which decides the button texts, which views show and
 * which send path onClick takes. Recipients live in allMicList as rows with an isGiftCheck flag,
 * and every send path joins the checked user ids into one comma string for LiveApi. Items with a
 * nonzero batterEffect enter combo mode: a CountDownView gathers taps while a one-second Flowable
 * interval flushes the gathered taps through sendComboGift or sendComboPackage under one batterId.
 * EventBus is registered in onCreate and unregistered in dismiss, and its events change the
 * recipient, the free-gift counter, the diamond balance and the mystery-man state.
 */
package com.live.voice_room.bussness.live.view.dialog.gift

import nk.StringUtils
import nk.UserSession
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import joke.AnimManager
import anim.AnimModels
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fengyou.books.R
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.http.basebean.HttpResult
import com.hray.library.util.rx.RxLifecycleUtils
import com.hray.library.widget.shape.widget.HConstraintLayout
import com.hray.library.widget.shape.widget.HTextView
import com.live.voice_room.bussness.chat.view.activity.ChatNewActivity
import com.live.voice_room.bussness.chat.view.fragment.ChatFragment
import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.data.bean.AnchorWheatListResult
import com.live.voice_room.bussness.live.data.bean.FreeGiftInfoVo
import com.live.voice_room.bussness.live.data.bean.GiftInfo
import com.live.voice_room.bussness.live.data.bean.GiftNumberVo
import com.live.voice_room.bussness.live.data.bean.LiveMicroSortList
import com.live.voice_room.bussness.live.data.bean.LivePersonList
import com.live.voice_room.bussness.live.data.bean.MysteryManStatusVo
import com.live.voice_room.bussness.live.data.bean.PackageInfo
import com.live.voice_room.bussness.live.data.bean.SendGiftInfo
import com.live.voice_room.bussness.live.data.bean.VoiceLianmaiBean
import com.live.voice_room.bussness.live.features.packet.BlueKtView
import com.live.voice_room.bussness.live.features.packet.RedKtView
import com.live.voice_room.bussness.live.manager.LiveAnchorPkManager
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.manager.LiveStatisticsManager
import com.live.voice_room.bussness.live.manager.LiveVoiceLinkerManager
import com.live.voice_room.bussness.live.view.activity.LiveOnlineNewActivity
import com.live.voice_room.bussness.live.view.dialog.LiveVideoLinkerWaitDialog
import com.live.voice_room.bussness.live.view.dialog.SendThousandMsgDialog
import com.live.voice_room.bussness.pay.activity.RechargeMasonryNewActivity
import com.live.voice_room.bussness.square.ui.widget.HorizontalRecyclerView
import com.live.voice_room.bussness.user.userInfo.data.UserApi
import com.live.voice_room.common.widget.CountDownView
import com.live.voice_room.event.DiamondBus
import com.live.voice_room.event.GiftChange
import com.lxj.xpopup.core.BottomPopupView
import ff.applyFont
import ff.setClickListener
import image.ImageLoader
import indicator.IndicatorBinder
import io.reactivex.Flowable
import io.reactivex.disposables.Disposable
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.concurrent.TimeUnit
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import com.hray.library.util.http.HttpObserver
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import stack.ActivityStack
import state.AnimStateEvent
import app.time.TimeFormatter
import we.DensityUtils
import util.Logger
import we.RtlHelper
import we.ToastUtils
import com.lxj.xpopup.XPopup
import com.alibaba.fastjson.JSON

/**
 * A BottomPopupView that is also the single View.OnClickListener for every button in its layout;
 * onClick dispatches on the view id.
 */
class GiftNewDialog: BottomPopupView, View.OnClickListener {

    /**
     * Every argument has a default. A blank head or name, or a zero give_id, makes initData fall
     * back to the room host, and a nonzero gift_id is handed to the gift page in onShow so it can
     * preselect that gift.
     */
    constructor(
        context: Context,
        roomId: Long = 0,
        send_to_head: String = "", // 指定人-头像
        send_to_name: String = "", // 指定人-名字
        gift_id: Int = 0, // 指定礼物
        give_id: Long = 0, // 指定人-用户ID
        is_sync: Boolean = false
    ) : super(context) {
        // The arguments are copied into mutable properties because initData and the EventBus
        // handlers overwrite the recipient fields later.
        this.roomId = roomId
        this.send_to_head = send_to_head
        this.send_to_name = send_to_name
        this.gift_id = gift_id
        this.give_id = give_id
        this.is_sync = is_sync
    }

    /**
     * Passed to every send request and to the mystery-man check; a value of -1 also makes each
     * successful send post ChatFragment.GiftSuccess.
     */
    var roomId = 0L
    var send_to_head: String = ""
    var send_to_name: String = ""
    /**
     * Read only in onShow, where it is passed to GiftItemView.getGifts on every show.
     */
    var gift_id: Int = 0
    /**
     * Recipient user id. initHorRecyclerview compares it against each row to decide which rows
     * start checked; the recipient events later overwrite it.
     */
    var give_id: Long = 0
    /**
     * The user's sync toggle, flipped by iv_sync. It only reaches the request when the sync switch
     * is visible, as isOpenSync requires both.
     */
    var is_sync: Boolean = false

    /**
     * Taps not yet flushed by the interval. Sending starts it at 1, each tap on the countdown adds
     * 1, and each flush that sends resets it to 0.
     */
    private var count = 0
    /**
     * Total taps in the current combo run; it is never reset by a flush. For a gift with a nonzero
     * batterEffect, taps of 1 then 2 then 1 give flushes sendComboGift(1,1), sendComboGift(3,2)
     * and sendComboGift(4,1).
     */
    private var sumCount = 0
    /**
     * actionType of the package item last bound or clicked. A nonzero value swaps the send row for
     * tv_give_packet showing the use text; 3 routes that button to useNobleCard and 4 to
     * SendThousandMsgDialog.
     */
    private var mActionType = 0
    /**
     * True when every non-self recipient row is checked. It picks the all-mic button texts, is
     * sent to the API as "1" or "0", and triggers sendWholeWheatAnim after a successful send.
     */
    private var isSendAll = false
    private var isEnableAllMicView = false
    /**
     * Quantity picker. Each tap on tv_number builds a new PopupWindow in initPopWindow and stores
     * it here, so closePopWindow only reaches the latest one.
     */
    private var popWindow: PopupWindow? = null

    private var mGiftItemView: GiftItemView? = null
    var mPacketItemView: PacketItemView? = null
    private var mRedPacketItemView: RedPacketItemView? = null

    /**
     * Combo id shared by every flush of one run. A flush creates it from currentTimeMillis only
     * when it is null, and closeBatter (when an interval is live), a new selection and each single
     * send clear it.
     */
    private var batterId: String? = null
    /**
     * The one-second interval that flushes combo taps. Holding it here lets closeBatter, and any
     * new combo start, dispose the previous run first.
     */
    private var sendGiftDisposable: Disposable? = null

    private var isShowAllMicView = false
    private var isVoiceRoom = false
    /**
     * Whether sends go out in mystery mode (the request's last argument 2 instead of 1). Only
     * setMysteryMenOpen assigns it.
     */
    private var isOpenMysteryMen = false

    /**
     * True when the gift last selected or bound has giftType 90. It hides the normal send row on
     * the gift tab and sends through tv_give_packet instead.
     */
    private var isFreeGift = false
    /**
     * The free-gift bean reported by the gift page. tv_give_packet only sends while its
     * freeGiftNum is above zero, and the FreeGiftInfoVo handler keeps that count and the countdown
     * current.
     */
    private var freeGiftBean: GiftInfo? = null

    /**
     * Set in initData when the top activity is ChatNewActivity. It gives the panel a taller pager,
     * a single fixed recipient and the sync switch.
     */
    private var isPrivateMsgSendGift = false

    /**
     * Replaced with the page's list through onGiftsLoaded; selGiftPos indexes into it, so every
     * reader checks the bounds first.
     */
    private var giftInfoList: List<GiftInfo> = ArrayList<GiftInfo>()
    /**
     * Backpack items reported by PacketItemView. The send paths deduct giftQuantity from these
     * beans before the server answers.
     */
    var packageInfoList: MutableList<PackageInfo> = ArrayList<PackageInfo>()
    /**
     * -1 means nothing is selected. The send paths return early on -1 or on an index past the end
     * of the list.
     */
    private var selGiftPos = -1
    var selPacketPos = -1

    /**
     * Comma-joined ids of the checked rows, rebuilt at the start of every send. For checked users
     * 5 and 9 it becomes "5,9".
     */
    private var receiveUserIdsAll = ""

    /**
     * Red-packet recipient set by the LivePerson event. givePackget refuses to open the packet
     * view while it is still 0.
     */
    var redPacketUrlId: Long = 0
    private var redPacketPersonNick: String? = null
    private var redPacketPersonUrl: String? = null
    /**
     * View of the selected gift, captured on the first bind after a reset. Its tag holds the icon
     * URL that sendWholeWheatAnim animates, and a null value makes the next bind capture it again.
     */
    private var currCheckGiftImageView: ImageView? = null //礼物
    var currCheckPackageGiftImageView: ImageView? = null //礼物

    /**
     * When true, every tab change in setViewType reloads the backpack page.
     */
    var needRefreshPackage = false
    /**
     * Adapter position of the free gift, set by onFreeGiftBound. The FreeGiftInfoVo handler does
     * nothing while it is negative.
     */
    private var freePos = -1

    private var mViewList: MutableList<View> = ArrayList()

    // 0为礼物，1为背包，2为红包
    private var mSelType = 0

    /**
     * Whether the sync switch is on screen. isOpenSync ANDs it with is_sync, so a hidden switch
     * always sends "0".
     */
    private var isShowSynView = false

    // 初始化所有麦位用户信息
    private val allMicList: ArrayList<VoiceLianmaiBean> = ArrayList()

    /**
     * Stays null in private chat, where initHorRecyclerview returns before creating it; every use
     * goes through ?.
     */
    private var micAdapter: BaseQuickAdapter<VoiceLianmaiBean, BaseViewHolder>? = null

    companion object {

        /**
         * A null context returns null and shows nothing. The XPopup options give no shadow and no
         * drag, and the view is destroyed on dismiss, so every open builds a fresh panel and a
         * fresh onCreate.
         */
        fun show(context: Context?, roomId: Long): GiftNewDialog? {
            if (context == null) return null
            val dialog = GiftNewDialog(context, roomId)
            XPopup.Builder(context)
                .hasShadowBg(false)
                .enableDrag(false)
                .autoFocusEditText(false)
                .isDestroyOnDismiss(true)
                .isViewMode(true)
                .asCustom(dialog)
                .show()
            // The caller gets the instance, so it can read public state such as packageInfoList or
            // call getReceiveUserIdsAllStr.
            return dialog
        }

        /**
         * 指定[give_id]用户
         * 指定[gift_id]礼物
         */
        fun show(
            context: Context?,
            roomId: Long,
            gift_id: Int, // 指定礼物
            give_id: Long, // 指定人-用户ID
            send_to_head: String, // 指定人-头像
            send_to_name: String // 指定人-名字
        ): GiftNewDialog? {
            // Preselects both a gift and a recipient; the builder options match the plain overload
            // above.
            if (context == null) return null
            val dialog = GiftNewDialog(context, roomId, send_to_head, send_to_name, gift_id, give_id)
            XPopup.Builder(context)
                .hasShadowBg(false)
                .enableDrag(false)
                .autoFocusEditText(false)
                .isDestroyOnDismiss(true)
                .isViewMode(true)
                .asCustom(dialog)
                .show()
            return dialog
        }

        // 仅选中用户
        fun showGiftDialogForUser(
            context: Context?,
            roomId: Long,
            send_to_head: String, // 指定人-头像
            send_to_name: String, // 指定人-名字
            give_id: Long // 指定人-用户ID
        ): GiftNewDialog? {
            // Passes 0 as gift_id, so onShow asks the gift page for gift 0 and only the recipient
            // is preset.
            if (context == null) return null
            val dialog = GiftNewDialog(
                context,
                roomId,
                send_to_head,
                send_to_name,
                0,
                give_id
            )
            XPopup.Builder(context)
                .hasShadowBg(false)
                .enableDrag(false)
                .autoFocusEditText(false)
                .isDestroyOnDismiss(true)
                .isViewMode(true)
                .asCustom(dialog)
                .show()
            return dialog
        }

        /**
         * Like showGiftDialogForUser but also presets is_sync. The toggle only matters in private
         * chat, the one case where setSyncViewShow can show the switch.
         */
        fun showGiftDialogWithSyncFlag(
            context: Context?,
            roomId: Long,
            send_to_head: String,
            send_to_name: String,
            give_id: Long,
            is_sync: Boolean
        ): GiftNewDialog? {
            // Returns null for a null context; otherwise the flow is the same as the other
            // factories.
            if (context == null) return null
            val dialog = GiftNewDialog(
                context,
                roomId,
                send_to_head, // 指定人-头像
                send_to_name, // 指定人-名字
                0,
                give_id, // 指定人-用户ID
                is_sync
            )
            XPopup.Builder(context)
                .hasShadowBg(false)
                .enableDrag(false)
                .autoFocusEditText(false)
                .isDestroyOnDismiss(true)
                .isViewMode(true)
                .asCustom(dialog)
                .show()
            return dialog
        }

        /** Opens the panel with the user [give_id] chosen as the recipient (the seat menu's call). */
        fun show(context: Context?, roomId: Long, send_to_head: String, send_to_name: String, give_id: Long): GiftNewDialog? =
            showGiftDialogForUser(context, roomId, send_to_head, send_to_name, give_id)
    }

    /**
     * Posts AnimStateEvent(false) to undo the true event posted in onShow. Combo is stopped with
     * false so the send row is not restored, EventBus is unregistered after its onCreate
     * registration, and the linker listener is cleared so roster changes stop reaching this
     * panel's list.
     */
    override fun dismiss() {
        EventBus.getDefault().post(AnimStateEvent(false))
        closePopWindow()
        closeBatter(false)
        EventBus.getDefault().unregister(this)
        LiveVoiceLinkerManager.instance.setOnGiftLinkerChangerListener(null)
        super.dismiss()
    }

    /**
     * Compares the whole comma string with the host id. During a PK outside punishment only a send
     * to the host alone passes: "12" passes when the host is 12, while "12,34" is refused with a
     * toast and the method returns true.
     */
    private fun cantGiveInPk(userIds: String) : Boolean {
        if (userIds != LiveRoomManager.instance.anchorId.toString() &&
            LiveAnchorPkManager.instance.isPkStateNotPunish
        ) {
            ToastUtils.show(R.string.cant_give_in_pk)
            return true
        } else {
            return false
        }
    }

    /**
     * The tip appears only when UserSession allows it and the mystery toggle is visible. It is
     * anchored below iv_hide_person on the end side, which becomes START under RTL.
     */
    private fun showMysteryMenPopWindow() {
        // 提示隐身人功能
        if(UserSession.canShowMysteryTips() && findViewById<View>(R.id.iv_hide_person).visibility == View.VISIBLE){
            // tips只出现一次
            UserSession.setMysteryTipsShown(false)
            val contentView: View =
                LayoutInflater.from(context).inflate(R.layout.pop_mystery_men_tips, null, false)
            //设置背景
            val tipsBgIv: AppCompatImageView =
                contentView.findViewById<AppCompatImageView>(R.id.iv_tips_bg)
            ImageLoader.loadImage(context, tipsBgIv, R.mipmap.ic_mystery_men_tips_bg)
            // A local PopupWindow, separate from the popWindow field, so closePopWindow and
            // dismiss do not touch it.
            val popWindow: PopupWindow =
            PopupWindow(contentView, DensityUtils.dp2px(208f), DensityUtils.dp2px(66f))
            popWindow.isTouchable = true
            popWindow.isFocusable = true
            popWindow.showAsDropDown(
                findViewById<View>(R.id.iv_hide_person),
                0,
                DensityUtils.dp2px(3f),
                Gravity.BOTTOM or (if(RtlHelper.isRtl()) Gravity.START else Gravity.END)
            )
        }
    }

    /**
     * 显示弹窗
     */
    private fun initPopWindow(textView: TextView) {
        // Builds the quantity list. Choosing a row writes its num into tv_number, which every send
        // path parses with toInt and treats as 1 when empty.
        val contentView: View =
            LayoutInflater.from(context).inflate(R.layout.dialog_gift_number_new, null, false)
        val recyclerView = contentView.findViewById<RecyclerView>(R.id.recyclerView_gift_num)
        val val_list: MutableList<GiftNumberVo> = ArrayList()
        val adapter = GiftNumberAdapter(val_list)
        // The listener is attached before the list is filled; it reads adapter.data at click time,
        // so the order does not matter.
        adapter.setOnItemClickListener { adapter, view, position ->
            var numberVo: GiftNumberVo? = null
            if (adapter.data.size > position) {
                val data = adapter.data[position]
                if (data is GiftNumberVo) {
                    numberVo = data
                }
            }
            if (null == numberVo) return@setOnItemClickListener
            adapter.notifyDataSetChanged()
            val numberText = numberVo.num.toString()
            findViewById<TextView>(R.id.tv_number).text = numberText
            if (popWindow != null) {
                popWindow!!.dismiss()
            }
        }
        // Eight fixed quantities: 1, 10, 66, 188, 520, 1314, 3344 and 8888.
        val_list.add(GiftNumberVo(1, context.getString(R.string.gift_1)))
        val_list.add(GiftNumberVo(10, context.getString(R.string.gift_10)))
        val_list.add(GiftNumberVo(66, context.getString(R.string.gift_66)))
        val_list.add(GiftNumberVo(188, context.getString(R.string.gift_188)))
        val_list.add(GiftNumberVo(520, context.getString(R.string.gift_520)))
        val_list.add(GiftNumberVo(1314, context.getString(R.string.gift_1314)))
        val_list.add(GiftNumberVo(3344, context.getString(R.string.gift_3344)))
        val_list.add(GiftNumberVo(8888, context.getString(R.string.gift_8888)))
        // Reversed, so 8888 is at the top and 1 at the bottom.
        val_list.reverse()
        adapter.setList(val_list)
        val linearLayoutManager = LinearLayoutManager(context)
        recyclerView.layoutManager = linearLayoutManager
        recyclerView.adapter = adapter
        val popW = DensityUtils.dp2px(146f)
        // One 40dp row per item plus 4dp padding: 8 × 40 + 4 = 324dp tall, 146dp wide.
        val popH = DensityUtils.dp2px(40f) * val_list.size + DensityUtils.dp2px(4f)
        popWindow = PopupWindow(contentView, popW, popH)
        popWindow!!.setAnimationStyle(R.style.popupWindowScale)
        popWindow!!.isTouchable = true
        popWindow!!.isFocusable = true
        // Shown against tv_number, shifted 13dp along x and 4dp up.
        popWindow!!.showAsDropDown(
            textView,
            DensityUtils.dp2px(13f),
            -DensityUtils.dp2px(4f),
            Gravity.TOP or Gravity.CENTER_HORIZONTAL
        )
    }

    private fun closePopWindow() {
        if (popWindow != null) {
            popWindow!!.dismiss()
        }
    }

    /**
     * Hides and stops the countdown. The send and number row comes back only when isCloseWindow is
     * true and neither a free gift on the gift tab nor an action item on the package tab owns the
     * button. The interval is disposed and batterId cleared only when an interval exists.
     */
    private fun closeBatter(isCloseWindow: Boolean = true) {
        val countDownView = findViewById<CountDownView>(R.id.countDownView)
        if (countDownView != null) {
            countDownView.stopCountDdwn()
            countDownView.visibility = View.GONE
        }
        // Same rule as setViewType: an action item on the package tab keeps tv_give_packet in
        // place of the send row.
        var isPackageAnim = mActionType != 0 && mSelType == 1
        var isFreeShow = isFreeGift && mSelType == 0
        if (isCloseWindow && !isFreeShow && !isPackageAnim) {
            showGiftAndNumView(true)
        }
        if (sendGiftDisposable != null) {
            sendGiftDisposable!!.dispose()
            sendGiftDisposable = null
            batterId = null
        }
    }

    /**
     * Wires the gift page's callbacks to this panel's state: loading gives giftInfoList, binding
     * captures the selected view, and clicking changes the selection.
     */
    private fun getGiftItemView(): GiftItemView {
        return GiftItemView(context).apply {
            mGiftFuncListener = (object : GiftItemView.GiftFuncListener {
                // Stores the free gift's bean and position, then replays the statistics manager's
                // current FreeGiftInfoVo through the event handler so the countdown and count show
                // right away.
                override fun onFreeGiftBound(position: Int, bean: GiftInfo?) {
                    //免费礼物领取
                    freeGiftBean = bean
                    freePos = position
                    onEventMainThread(LiveStatisticsManager.instance.mFreeGiftInfoVo)
                }

                override fun onGiftsLoaded(list: List<GiftInfo>) {
                    this@GiftNewDialog.giftInfoList = list
                }

                // Only the first bind after currCheckGiftImageView is cleared does any work. It
                // captures the view and icon URL and sets the free-gift state and the button
                // layout for that item.
                override fun onSelectedItemBound(holder: BaseViewHolder, bean: GiftInfo) {
                    if (currCheckGiftImageView == null) {
                        currCheckGiftImageView = holder.getView(R.id.iv_img)
                        currCheckGiftImageView?.tag = bean.iconUrl
                        isFreeGift = bean.giftType == 90
                        setAllMicViewAlpha()
                        setGiveViewShow(!isFreeGift)
                        if (isFreeGift) {
                            updateSendView()
                        }
                    }
                }

                // Ignored unless the gift tab is showing. Tapping the selected free gift again
                // leaves the combo alone; any other tap closes it, and a repeat tap stops there.
                override fun onGiftSelected(position: Int, clickData: GiftInfo) {
                    if (mSelType != 0) return
                    closePopWindow()
                    isFreeGift = clickData.giftType == 90
                    val selItem = (selGiftPos == position)
                    if (!isFreeGift || !selItem) {
                        closeBatter()
                    }
                    if (selItem) return
                    selGiftPos = position
                    setGiveViewShow(!isFreeGift)
                    // A free gift hides the send row. While all-mic is on, the GiftChange handler
                    // retargets give_id to the host, which also calls hideSendAll.
                    if (isFreeGift) {
                        updateSendView()
                        if (isSendAll) {
                            val liveUserInfo = LiveRoomManager.instance.roomInfo?.liveUserInfo
                            liveUserInfo?.let {
                                onEventMainThread(GiftChange(it.userId, it.nickname, it.headimgUrl))
                            }
                        }
                    }
                    setAllMicViewAlpha()
                    // Starts a fresh combo and clears the captured view; notifyDataSetChanged
                    // rebinds, so onSelectedItemBound captures the new item's view.
                    count = 0
                    sumCount = 0
                    batterId = null
                    currCheckGiftImageView = null
                    setSyncViewShow()
                    mGiftItemView?.getGiftAdapter()?.notifyDataSetChanged()
                }
            })
        }
    }

    /**
     * Backpack counterpart of getGiftItemView: loading gives packageInfoList, binding captures the
     * selected view and action type, and clicking moves the selection.
     */
    private fun getPacketItemView(): PacketItemView {
        return PacketItemView(context).apply {
            mPacketFuncListener = (object : PacketItemView.PacketFuncListener {
                override fun onPackagesLoaded(list: MutableList<PackageInfo>) {
                    packageInfoList = list
                }

                // Runs on the first bind after a reset, even on another tab. mActionType is stored
                // then, but the button layout only changes when the package tab is showing.
                override fun onPackageBound(holder: BaseViewHolder, bean: PackageInfo) {
                    if (currCheckPackageGiftImageView == null) {
                        currCheckPackageGiftImageView = holder.getView(R.id.iv_img)
                        currCheckPackageGiftImageView?.tag = bean.iconUrl
                        mActionType = bean.actionType
                        val isShowView = bean.actionType != 0
                        if (mSelType == 1) {
                            setGiveViewShow(!isShowView)
                            setUseView(bean.actionType, bean.giftDescribe)
                        }
                    }
                }

                // setUseView runs before the same-item check, so the description refreshes on
                // every tap. The position is stored even off the package tab; only the button and
                // combo handling needs mSelType == 1.
                override fun onPackageSelected(position: Int, clickData: PackageInfo) {
                    setUseView(clickData.actionType, clickData.giftDescribe)
                    if (selPacketPos == position) return
                    selPacketPos = position
                    if (mSelType != 1) return
                    val isShowView = clickData.actionType != 0
                    closePopWindow()
                    // An action item passes false, so closing the combo does not bring back the
                    // send row that setGiveViewShow hides next.
                    closeBatter(!isShowView)
                    setGiveViewShow(!isShowView)
                    count = 0
                    sumCount = 0
                    batterId = null
                    currCheckPackageGiftImageView = null
                    setSyncViewShow()
                    mPacketItemView?.getPacketAdapter()?.notifyDataSetChanged()
                }
            })
        }
    }

    /**
     * Keeps the packet type the page reports; givePackget treats 0 as a red packet and any other
     * value as a blue one.
     */
    private fun getRedPacketItemView(): RedPacketItemView {
        return RedPacketItemView(context).apply {
            mRedPacketListener = (object : RedPacketItemView.RedPacketListener {
                override fun onPacketSelected(type: Int) {
                    redType = type
                }
            })
        }
    }

    /**
     * Screen location of the selected gift cell, or {0,0} when the grid is missing or the cell is
     * scrolled off. sendWholeWheatAnim treats a y of 100 px or less as missing.
     */
    private fun getSendAllMicGiftLocal(): IntArray {
        val location = IntArray(2)
        val recycleView = mGiftItemView?.getRecycleView()
        val layoutManager = recycleView?.layoutManager

        // The safe cast only passes a GridLayoutManager; holding it as LinearLayoutManager works
        // because GridLayoutManager extends it.
        val gridManager: LinearLayoutManager? = layoutManager as? GridLayoutManager
        if (gridManager == null) return location

        val firstVisibleItem = gridManager.findFirstVisibleItemPosition()
        val lastVisibleItem = gridManager.findLastVisibleItemPosition()

        if (firstVisibleItem <= selGiftPos && selGiftPos <= lastVisibleItem) {
            val targetView = gridManager.findViewByPosition(selGiftPos)
            if (targetView == null) return location
            targetView.getLocationOnScreen(location)
        }
        return location
    }

    /**
     * Same lookup for the backpack grid, keyed by selPacketPos.
     */
    private fun getSendAllMicPacketGiftLocal(): IntArray {
        val location = IntArray(2)
        val recycleView = mPacketItemView?.getRecycleView()
        val layoutManager = recycleView?.layoutManager

        val gridManager: LinearLayoutManager? = layoutManager as? GridLayoutManager
        if (gridManager == null) return location

        val firstVisibleItem = gridManager.findFirstVisibleItemPosition()
        val lastVisibleItem = gridManager.findLastVisibleItemPosition()

        if (firstVisibleItem <= selPacketPos && selPacketPos <= lastVisibleItem) {
            val targetView = gridManager.findViewByPosition(selPacketPos)
            if (targetView == null) return location
            targetView.getLocationOnScreen(location)
        }
        return location
    }

    /**
     * Registers before setup so no event is lost. The pages must exist before clicks and data are
     * wired, and initData must run before initHorRecyclerview because it sets isPrivateMsgSendGift
     * and the fallback recipient.
     */
    override fun onCreate() {
        super.onCreate()
        EventBus.getDefault().register(this)
        initViewPage2()
        initClick()
        initData()
        initHorRecyclerview()
        setMysteryMenOpen(UserSession.isMysteryOpen())
        // Forced because mSelType already starts at 0, and without the flag setViewType would
        // return without laying out the views.
        setViewType(0, true)
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_live_gift_new
    }

    /**
     * AnimStateEvent(true) is posted 100 ms late on the main looper. Gifts and packages are
     * reloaded on every show, and the gift request carries gift_id for preselection.
     */
    override fun onShow() {
        super.onShow()
        Handler(Looper.getMainLooper()).postDelayed({
            EventBus.getDefault().post(AnimStateEvent(true))
        }, 100)
        showMysteryMenPopWindow()
        mGiftItemView?.getGifts(gift_id)
        mPacketItemView?.refreshPackage()
    }

    /**
     * 初始化Tab
     */
    private fun initCommonNavigator(titleList: List<String>): CommonNavigator {
        val navigator = CommonNavigator(context)
        val tabIndicatorAdapter = TabAdapter(titleList, this)
        navigator.adapter = tabIndicatorAdapter
        return navigator
    }

    /**
     * The order of mViewList must match the titles and mSelType: gifts first, then packages, then
     * red packets.
     */
    private fun initViewPage2() {
        val titleList =
            listOf(context.getString(R.string.gift), context.getString(R.string.package_list), context.getString(R.string.red_packet))
        mGiftItemView = getGiftItemView()
        mViewList.add(mGiftItemView!!)

        mPacketItemView = getPacketItemView()
        mViewList.add(mPacketItemView!!)
        mViewList.add(getRedPacketItemView())
        val pagerAdapter = FrameAdapter()
        pagerAdapter.setList(mViewList)
        findViewById<ViewPager2>(R.id.viewpager2Gift).adapter = pagerAdapter
        findViewById<MagicIndicator>(R.id.indicator).navigator = initCommonNavigator(titleList)
        // Every page stays alive, so their grids and adapters remain reachable while another tab
        // is shown.
        findViewById<ViewPager2>(R.id.viewpager2Gift).offscreenPageLimit = titleList.size
        IndicatorBinder.bind(
            findViewById<MagicIndicator>(R.id.indicator),
            findViewById<ViewPager2>(R.id.viewpager2Gift)
        )
        // The page index maps straight to mSelType: 0 is gifts, 1 is packages, 2 is red packets.
        findViewById<ViewPager2>(R.id.viewpager2Gift).registerOnPageChangeCallback(mOnPageChangeCallback)
    }

    /**
     * tv_give and tv_give_packet use setOnClickListener directly while most views use the
     * setClickListener extension; all of them end in onClick.
     */
    private fun initClick() {
        findViewById<TextView>(R.id.tv_red_name).setClickListener(this)
        findViewById<TextView>(R.id.tv_give).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_give_packet).setOnClickListener(this)
        findViewById<CountDownView>(R.id.countDownView).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.tv_pay).setClickListener(this)
        findViewById<AppCompatTextView>(R.id.tv_number).setClickListener(this)
        findViewById<AppCompatImageView>(R.id.iv_back).setClickListener(this)
        findViewById<AppCompatImageView>(R.id.iv_sync).setClickListener(this)
        findViewById<View>(R.id.tv_help_center).setClickListener(this)
        findViewById<View>(R.id.tv_help_back).setClickListener(this)
        findViewById<TextView>(R.id.tv_all_mic).setOnClickListener(this)
        // When the countdown runs out, the combo closes and the send row comes back.
        findViewById<CountDownView>(R.id.countDownView).setOnCountDownListener {
            closeBatter()
        }
        findViewById<HConstraintLayout>(R.id.fl_help).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_gift_desc).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.iv_hide_person).setOnClickListener(this)
    }

    /**
     * Sets fonts, pager height, room kind, shown balance and the default recipient, then starts a
     * request whose result overwrites the balance.
     */
    private fun initData() {
        findViewById<AppCompatTextView>(R.id.tv_diamond).applyFont(context?.assets)
        findViewById<AppCompatTextView>(R.id.tv_number).applyFont(context?.assets)
        //判断是否从私信跳转
        isPrivateMsgSendGift = ActivityStack.getInstance().currentActivity() is ChatNewActivity
        // 从私聊打开礼物时加高
        val layoutParams = findViewById<ViewPager2>(R.id.viewpager2Gift).layoutParams as ConstraintLayout.LayoutParams
        // The pager is 289dp in private chat and 249dp elsewhere.
        layoutParams.height = DensityUtils.dp2px(if (isPrivateMsgSendGift) 289f else 249f)
        findViewById<ViewPager2>(R.id.viewpager2Gift).layoutParams = layoutParams
        //设置是否语音房间
        isVoiceRoom = LiveRoomManager.instance.isLiveRoom && !LiveRoomManager.instance.isVideoLive

        //设置钻石
        findViewById<TextView>(R.id.tv_diamond).text =
            StringUtils.formatNumber(LiveRoomManager.instance.diamondAalance)

        // If any of head, name or id is missing, all three are replaced by the host's details when
        // room info has them; otherwise they stay as they are.
        if (TextUtils.isEmpty(send_to_head) || TextUtils.isEmpty(send_to_name) || give_id == 0L) {
            if (LiveRoomManager.instance.roomInfo != null) {
                val liveUserInfo = LiveRoomManager.instance.roomInfo?.liveUserInfo
                if (liveUserInfo != null) {
                    send_to_head = liveUserInfo.headimgUrl
                    send_to_name = liveUserInfo.nickname
                    give_id = liveUserInfo.userId
                    setSendUserHeadName(send_to_head, send_to_name)
                }
            }
        } else {
            setSendUserHeadName(send_to_head, send_to_name)
        }

        //查询钻石余额
        UserApi.getInstance()
            .getUserInfo(UserSession.getUserId(), false, 0)
            .`as`(RxLifecycleUtils.bindLifecycle())
            .subscribe(UserInfoSubscriber())
    }

    /**
     * Stores the strings only and draws nothing. When all-mic is on it first refreshes the button
     * text and closes the combo, but isSendAll keeps its value.
     */
    private fun setSendUserHeadName(headUrl: String?, headName: String?) {
        if(isSendAll){
            hideSendAll()
        }
        send_to_head = headUrl?:""
        send_to_name = headName?:""
    }

    /**
     * Draws the red-packet recipient's avatar and name in the red-packet header.
     */
    private fun setRedSendUserHeadName(headUrl: String?, name: String?) {
        ImageLoader.loadImage(context, findViewById<ImageView>(R.id.iv_avatar), StringUtils.formatUrl(headUrl))
        findViewById<HTextView>(R.id.tv_red_name).text = name
    }

    /**
     * Private chat gets one checked row for the preset user and returns before the adapter and the
     * roster listener are set up.
     */
    private fun initHorRecyclerview() {
        if (isPrivateMsgSendGift) {
            // 只处理私聊
            allMicList.clear()
            allMicList.add(VoiceLianmaiBean().also {
                it.userId = give_id
                it.roomId = roomId
                it.nickname = send_to_name
                it.headimgUrl = send_to_head
                it.isGiftCheck = true
            })
            return
        } else {
            allMicList.clear()
            // 自己房间，则主播不上麦
            val isOwnerRoom = LiveRoomManager.instance.roomInfo?.liveUserInfo != null &&
                    UserSession.getUserId() == LiveRoomManager.instance.roomInfo?.liveUserInfo?.userId
            if (!isOwnerRoom) {
                LiveRoomManager.instance.roomInfo?.liveUserInfo?.let {
                    allMicList.add(VoiceLianmaiBean().also { bean ->
                        bean.seatNum = -1
                        bean.userId = it.userId
                        bean.numId = it.numId.toInt()
                        bean.roomId = roomId
                        bean.nickname = it.nickname
                        bean.headimgUrl = it.headimgUrl
                        // The host starts checked only when it is give_id and not the current
                        // user.
                        bean.isGiftCheck = it.userId == give_id && it.userId != UserSession.getUserId()
                    })
                }
            }
            // 排除自己
            LiveVoiceLinkerManager.instance.linerList?.forEach {
                if (it.userId != UserSession.getUserId()) {
                    // also returns the same bean from the manager's linerList, so isGiftCheck is
                    // written onto those shared objects.
                    allMicList.add(it.also { bean ->
                        bean.isGiftCheck = it.userId == give_id
                    })
                }
            }
            if (!allMicList.isEmpty()) {
                allMicList.sortWith(MicSeatComparator())
            }
        }

        findViewById<HorizontalRecyclerView>(R.id.rv_mic_list).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        micAdapter = MicUserAdapter()
        micAdapter?.let {
            // Tapping a row toggles its check and recomputes isSendAll from the rows; tapping the
            // current user only shows a toast.
            it.setOnItemClickListener { adapter, view, position ->
                if (adapter.data.size > position) {
                    val item = adapter.data[position]
                    if (item is VoiceLianmaiBean) {
                        // 不可以给自己送
                        if (item.userId == UserSession.getUserId()) {
                            ToastUtils.show(R.string.can_not_give_myself)
                            return@setOnItemClickListener
                        } else {
                            item.isGiftCheck = !item.isGiftCheck
                        }
                        // 更新全麦逻辑
                        allMicList[position].isGiftCheck = item.isGiftCheck
                        it.notifyItemChanged(position)
                        setAllMicView(true)
                    }
                }
            }
            it.setList(allMicList)
        }
        setAllMicView(true)

        findViewById<HorizontalRecyclerView>(R.id.rv_mic_list).adapter = micAdapter
        LiveVoiceLinkerManager.instance.setOnGiftLinkerChangerListener(object :
            LiveVoiceLinkerManager.OnLinkerChangeListener {
            // Rebuilds the list when the seats change. The host row is kept, checks move over by
            // user id, the current user is filtered out and the list is resorted. Example: with
            // users 7 and 8 checked and 8 leaving, 7 stays checked and a newcomer keeps whatever
            // flag its bean already has.
            override fun onLinkerChanged() {
                // 保留主播位置
                val updatedAllMicList = ArrayList<VoiceLianmaiBean>()
                if (allMicList.size > 0 && allMicList[0].seatNum == -1) {
                    updatedAllMicList.add(allMicList[0])
                }
                val tempMicMap = LinkedHashMap<String, Boolean>()
                // 标记当前已选择麦位状态
                allMicList.forEach {
                    tempMicMap[it.userId.toString()] = it.isGiftCheck
                }
                // Only ids already in the map are overwritten; beans for new seats keep their own
                // isGiftCheck.
                LiveVoiceLinkerManager.instance.linerList.forEach {
                    // 使用已有状态赋值最新麦位数据
                    if (tempMicMap.containsKey(it.userId.toString())) {
                        it.isGiftCheck = tempMicMap[it.userId.toString()] ?: false
                    }
                }
                updatedAllMicList.addAll(LiveVoiceLinkerManager.instance.linerList.filter {
                    it.userId != UserSession.getUserId()
                })
                allMicList.clear()
                allMicList.addAll(updatedAllMicList)
                allMicList.sortWith(LinkerOrderComparator())
                micAdapter?.setList(allMicList)
                // The check rule is applied again, so leaving or arriving users can turn isSendAll
                // on or off.
                setAllMicView(true)
                setGiftUserTopView();
            }
        })
    }

    /**
     * 切换Fragment
     */
    private val mOnPageChangeCallback: ViewPager2.OnPageChangeCallback =
        object : ViewPager2.OnPageChangeCallback() {
            // Swiping or tapping a tab both land here and rebuild the layout for the new index.
            override fun onPageSelected(position: Int) {
                setViewType(position)
            }
        }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.fl_help,
            R.id.tv_gift_desc -> {
            }

            R.id.tv_all_mic -> {
                // 不能给自己
                if (allMicList.isEmpty() || (allMicList.size == 1 && allMicList[0].userId == UserSession.getUserId())) {
                    ToastUtils.show(R.string.str_not_give_gift_user)
                } else {
                    // Flips all-mic without recomputing it from the rows, then checks every
                    // non-self row when on and clears every row when off.
                    isSendAll = !isSendAll
                    setAllMicView()
                    allMicList.forEach {
                        it.isGiftCheck = isSendAll && it.userId != UserSession.getUserId()
                    }
                    micAdapter?.notifyDataSetChanged()
                }
            }

            R.id.tv_pay -> {
                //充值
                RechargeMasonryNewActivity.start(context)
            }
            R.id.tv_number -> {
                val number = findViewById<View>(R.id.tv_number) as TextView
                initPopWindow(number)
            }

            R.id.tv_red_name -> {
                LiveOnlineNewActivity.start(context, 2)
            }

            // 点击赠送
            R.id.tv_give -> {
                // Juvenile mode blocks every send from this button.
                if (UserSession.isJuvenileMode()) {
                    ToastUtils.show(context.getString(R.string.str_juvenile_use_restrict))
                    return
                }
                // Only tabs 0 and 1 send here; on the red-packet tab the tap is just logged.
                when (mSelType) {
                    0 -> {
                        sendGift()
                    }
                    1 -> {
                        sendPackage()
                    }
                    else -> {
                        Logger.log("gift", "点击赠送礼物 type = $mSelType")
                    }
                }
            }

            // 点击礼物包
            R.id.tv_give_packet -> {
                if (UserSession.isJuvenileMode()) {
                    ToastUtils.show(context.getString(R.string.str_juvenile_use_restrict))
                    return
                }
                // Action type 3 uses a noble card and 4 closes the panel and opens
                // SendThousandMsgDialog. A free gift is sent while its count lasts; everything
                // else opens the packet flow.
                if (mSelType == 1 && mActionType == 3) {
                    useNobleCard()
                    return
                } else if (mSelType == 1 && mActionType == 4) {
                    if (selPacketPos == -1) return
                    if (selPacketPos >= packageInfoList.size) return
                    val info: PackageInfo = packageInfoList[selPacketPos]
                    dismiss()
                    SendThousandMsgDialog.show(context, info.giftId)
                } else if (mSelType == 0 && isFreeGift) {
                    // freeGiftBean comes from onFreeGiftBound and its count is kept current by the
                    // FreeGiftInfoVo handler.
                    if (freeGiftBean != null && freeGiftBean!!.freeGiftNum > 0) {
                        sendGift()
                    } else {
                        ToastUtils.show(R.string.str_no_free_gift)
                    }
                } else {
                    givePackget()
                }
            }

            // 点击红包视图，返回键
            R.id.iv_back -> {
                // Removes the views givePackget added, so the next open starts from an empty
                // frame.
                findViewById<HConstraintLayout>(R.id.hc_packet).visibility = View.GONE
                findViewById<FrameLayout>(R.id.fl_red_packet).removeAllViews()
            }

            R.id.iv_sync -> {
                // The new state takes effect on the next send through isOpenSync.
                is_sync = !is_sync
                setSyncViewImg(is_sync)
            }

            // 点击送多个
            R.id.countDownView -> {
                // Each tap restarts a five-second window and adds to both counters; when the
                // window ends without a tap, the combo closes. On the package tab without a
                // selection, taps do nothing.
                if (mSelType == 1 && selPacketPos == -1) return
                findViewById<CountDownView>(R.id.countDownView).stopCountDdwn()
                findViewById<CountDownView>(R.id.countDownView).setCountdownTime(5)
                findViewById<CountDownView>(R.id.countDownView).startCountDown()
                count++
                sumCount++
            }

            // 点击帮助视图
            R.id.tv_help_center -> {
                findViewById<HConstraintLayout>(R.id.fl_help).visibility = View.VISIBLE
            }

            // 点击帮助视图退出键
            R.id.tv_help_back -> {
                findViewById<HConstraintLayout>(R.id.fl_help).visibility = View.GONE
            }

            // 隐身人开关
            R.id.iv_hide_person -> {
                // The marry room blocks the toggle. Turning it off is local; turning it on waits
                // for the server check.
                if(LiveRoomManager.instance.isVoiceMarryRoom){
                    ToastUtils.showLong(R.string.str_marry_room_not_use_hide_person)
                    return
                }
                if (isOpenMysteryMen) {
                    UserSession.setMysteryOpen(false)
                    setMysteryMenOpen(false)
                } else {
                    // 检查开启隐身人状态
                    checkMysteryManStatus()
                }
            }
        }
    }

    /**
     *  打开隐身人
     */
    private fun checkMysteryManStatus() {
        // On success a host only gets a toast and mystery mode stays off; anyone else gets it on
        // and saved.
        LiveApi
            .getInstance()
            .checkOpenMysteryMan(roomId)
            ?.`as`(RxLifecycleUtils.bindLifecycle())
            ?.subscribe(object : HttpObserver<Any>(){
                override fun onError(e: HttpErrorException?) {
                    ToastUtils.showLong(e?.message)
                }
                override fun onSuccess(result: Any?) {
                    if(LiveRoomManager.instance.isAnchor){
                        ToastUtils.showLong(R.string.str_living_not_use_mystery_man)
                    }else{
                        UserSession.setMysteryOpen(true)
                        setMysteryMenOpen(true)
                        ToastUtils.showLong(R.string.str_hide_person_open_toast)
                    }
                }
            })
    }

    // 发红包
    private var redType = 0
    /**
     * Without a recipient it only shows a toast. Otherwise it shows the packet overlay, sets the
     * texts for the packet type and adds a RedKtView or BlueKtView that is given this panel.
     */
    private fun givePackget() {
        if (redPacketUrlId == 0L) {
            ToastUtils.show(context.getString(R.string.give_packet_to))
            return
        }
        findViewById<HConstraintLayout>(R.id.hc_packet).visibility = View.VISIBLE
        if (redType == 0) {
            //红包
            findViewById<AppCompatTextView>(R.id.tv_red_packet1).text = context.getString(R.string.give_red_packet_to1);
            findViewById<AppCompatTextView>(R.id.tv_red_packet2).text = context.getString(R.string.give_red_packet_to2);
            findViewById<AppCompatTextView>(R.id.tv_redman_name).text = " $redPacketPersonNick ";
            findViewById<FrameLayout>(R.id.fl_red_packet).addView(RedKtView(context, this));
        }else {
            // 蓝包
            findViewById<AppCompatTextView>(R.id.tv_red_packet1).text = context.getString(R.string.give_blue_packet_to1);
            findViewById<AppCompatTextView>(R.id.tv_red_packet2).text = context.getString(R.string.give_blue_packet_to2);
            findViewById<AppCompatTextView>(R.id.tv_redman_name).text = " $redPacketPersonNick ";
            // The blue view is kept so DiamondBus events can refresh its balance and recharge
            // prompt.
            blueView =   BlueKtView(context, this);
            findViewById<FrameLayout>(R.id.fl_red_packet).addView(blueView as BlueKtView)
        }
    }

    private var blueView: BlueKtView? = null

    private fun balanceNotEnough() {
        GiftBalanceEnoughDialog.show(context)
    }

    /**
     * The string must be a decimal integer, since toLong would throw otherwise; it updates both
     * the label and the stored balance that the send paths check.
     */
    private fun updateDiamondNum(diamond: String) {
        //更新钻石
        findViewById<TextView>(R.id.tv_diamond).text = StringUtils.formatNumber(diamond)
        UserSession.setDiamondBalance(diamond.toLong())
    }

    /**
     * =========================================================
     *  - 全麦判断
     *
     * =========================================================
     */
    private fun setAllMicView(isSeatSelect: Boolean = false,){
        if(isSeatSelect){
            val checkedCount = allMicList.filter {
                it.isGiftCheck
            }.size
            isSendAll = checkedCount > 0 && checkedCount == allMicList.filter {
                it.userId != UserSession.getUserId()
            }.size
        }
        findViewById<HTextView>(R.id.tv_all_mic).isSelected = isSendAll
        updateSendView()
    }

    /**
     * The send text depends on mystery mode (not on the packet tab) and all-mic, giving four
     * possible labels.
     */
    private fun updateSendView() {
        // 1. 隐身人开启时，全麦发送需筛选文案
        val isHideSend = isOpenMysteryMen && mSelType != 2
        var giveText = context.getString(R.string.give)
        if (isHideSend) {
            giveText =
                if (isSendAll) context.getString(R.string.str_hide_send_all_mic) // 全麦隐身发送
                else context.getString(R.string.str_hide_send) // 单一隐身发送
        } else if (isSendAll) {
            giveText = context.getString(R.string.send_all) // 全麦发送
        }
        findViewById<HTextView>(R.id.tv_give).text = giveText

        // 2. 使用文案
        if (mActionType != 0 && mSelType == 1 && !(isFreeGift && mSelType == 0)) {
            findViewById<HTextView>(R.id.tv_give_packet).text = context.getString(R.string.str_use)
        } else {
            findViewById<HTextView>(R.id.tv_give_packet).text =
                context.getString(if (isHideSend) R.string.str_hide_send else R.string.give)
        }
    }

    /**
     * Acts only in a voice live. A free gift on the gift tab calls hideSendAll, which updates the
     * text and closes the combo.
     */
    private fun setAllMicViewAlpha() {
        //如果非语音房间，不处理
        if (!LiveRoomManager.instance.isVoiceLive) return
        val isDisable = mSelType == 0 && isFreeGift
        isEnableAllMicView = !isDisable
        if(isDisable) {
            hideSendAll()
        }
    }

    private fun hideSendAll(){
        updateSendView()
        closeBatter()
    }

    /**
     * tv_give_packet is always the inverse of the send and number row.
     */
    private fun setGiveViewShow(isShow: Boolean) {
        findViewById<HTextView>(R.id.tv_give_packet).visibility = if (isShow) View.GONE else View.VISIBLE
        showGiftAndNumView(isShow)
    }


    /**
     * =========================================================
     * 倒计时，送礼逻辑控制
     * =========================================================
     */
    //点送多个，引发计时器，调接口控制
    private fun sendComboGift(sumClick: Int, clickCount: Int) {
        if (selGiftPos == -1) {
            Logger.log("gift", "点击赠送礼物 select_index = $selGiftPos")
            return
        }
        if (selGiftPos >= giftInfoList.size) return
        val giftBean = giftInfoList[selGiftPos]
        val numberText = findViewById<TextView>(R.id.tv_number).text.toString()
        val giftNumber = if (numberText.isNotEmpty()) numberText.toInt() else 1
        // Sends 1 for a gift whose batterEffect is 0, otherwise the running total sumClick.
        val batterEffect = if (giftBean.batterEffect == 0) 1 else sumClick
        receiveUserIdsAll = ""
        var cost = 0
        allMicList.forEach {
            if(it.isGiftCheck) {
                cost++
                receiveUserIdsAll += it.userId.toString() + ","
            }
        }
        if (receiveUserIdsAll.isNotEmpty()) {
            receiveUserIdsAll = receiveUserIdsAll.substring(0, receiveUserIdsAll.length - 1)
            if (batterId == null) {
                batterId = System.currentTimeMillis().toString()
            }
            // The first three factors are multiplied as Int before toLong, and the recipient count
            // after.
            val expectCharge = (giftBean.diamondNum * giftNumber * clickCount).toLong() * cost
            Logger.log("cost", "cost = $expectCharge")
            if (UserSession.getDiamondBalance() < expectCharge) {
                balanceNotEnough()
                closeBatter()
                return
            }
            if(cantGiveInPk(receiveUserIdsAll)){
                return
            }
            // The view is captured now, so a selection change before the reply does not change the
            // animation's icon.
            var batterPosition = currCheckGiftImageView
            val imageUrl = giftBean.iconUrl
            // The request carries both the total for this flush and the per-tap quantity.
            val finalGiftNumber = giftNumber * clickCount
            LiveApi.getInstance()
                .giftHandsel(
                    receiveUserIdsAll,
                    giftBean.giftId,
                    finalGiftNumber,
                    roomId,
                    batterEffect,
                    giftNumber,
                    if (LiveAnchorPkManager.instance.isPkStateNotPunish) 1 else 0,
                    batterId!!,//是否是连赠
                    if (isSendAll) "1" else "0",//是否是全麦
                    if (isOpenSync()) "1" else "0",//是否同步
                    if(isOpenMysteryMen) 2 else 1
                )
                ?.`as`(RxLifecycleUtils.bindLifecycle())
                ?.subscribe(object : HttpObserver<HttpResult<String?>>() {
                    override fun onError(e: HttpErrorException) {
                        // Error code 3 goes to the balance dialog and ends the combo; every error
                        // shows its message.
                        if (e.code == 3) {
                            balanceNotEnough()
                            closeBatter()
                        }
                        ToastUtils.show(e.message)
                    }

                    override fun onSuccess(result: HttpResult<String?>?) {
                        if (result == null) return
                        when (result.subCode) {
                            1 -> {

                                // 成功且礼物正常返回
                                val sendGiftInfo =
                                    JSON.parseObject(
                                        result.obj,
                                        SendGiftInfo::class.java
                                    )
                                // If mystery mode was requested but the reply's mysteryFlag is not
                                // 2, the panel turns mystery mode off.
                                if (isOpenMysteryMen && sendGiftInfo.mysteryFlag != 2) {
                                    setMysteryMenOpen(false)
                                }
                                updateDiamondNum(sendGiftInfo.diamondAalance)
                                UserSession.updateLevels(
                                    sendGiftInfo.platformLevel,
                                    sendGiftInfo.wealthNum,
                                    sendGiftInfo.wealthLevel,
                                    sendGiftInfo.charmNum,
                                    sendGiftInfo.charmLevel
                                )
                                if(isSendAll){
                                    sendWholeWheatAnim(batterPosition)
                                }

                                //主播超管页面送礼物直接消息提示
                                if (roomId == -1L) {
                                    EventBus.getDefault().post(
                                        ChatFragment.GiftSuccess(
                                            giftBean.giftName,
                                            imageUrl,
                                            finalGiftNumber
                                        )
                                    )
                                }
                            }
                            3 -> {
                                val sendGiftInfo =
                                    JSON.parseObject(
                                        result.obj,
                                        SendGiftInfo::class.java
                                    )
                                updateDiamondNum(sendGiftInfo.diamondAalance)
                                ToastUtils.show(result.msg)
                                UserSession.updateLevels(
                                    sendGiftInfo.platformLevel,
                                    sendGiftInfo.wealthNum,
                                    sendGiftInfo.wealthLevel,
                                    sendGiftInfo.charmNum,
                                    sendGiftInfo.charmLevel
                                )
                            }
                            4 -> ToastUtils.show(result.msg)
                            else -> {}
                        }
                    }
                })
        } else {
            ToastUtils.showLong(R.string.str_please_select_send_gift_user)
        }
    }

    //点送多个，引发计时器，调接口控制
    private fun sendComboPackage(sumClick: Int, count: Int) {
        if (selPacketPos == -1) {
            Logger.log("gift", "点击赠送礼物 select_index2 = $selPacketPos")
            return
        }
        if (selPacketPos >= packageInfoList.size) return
        val numberText = findViewById<TextView>(R.id.tv_number).text.toString()
        val giftNumber = if (numberText.isNotEmpty()) numberText.toInt() else 1
        receiveUserIdsAll = ""
        var cost = 0
        allMicList.forEach {
            if(it.isGiftCheck) {
                cost++
                receiveUserIdsAll += it.userId.toString() + ","
            }
        }
        if (receiveUserIdsAll.isNotEmpty()) {
            receiveUserIdsAll = receiveUserIdsAll.substring(0, receiveUserIdsAll.length - 1)
            val packageInfoBean: PackageInfo = packageInfoList[selPacketPos]
            val giftNum: Int = packageInfoBean.giftQuantity
            Logger.log("package", "number before = $giftNum")
            val consumeNum = cost * count * giftNumber
            // Refused when the stock is empty or short, which also closes the combo.
            if (giftNum == 0 || giftNum < consumeNum) {
                ToastUtils.show(R.string.package_not)
                closeBatter()
                return
            }
            if(cantGiveInPk(receiveUserIdsAll)) {
                return
            }
            packageInfoBean.giftQuantity = packageInfoBean.giftQuantity - consumeNum
            Logger.log("package", "number after = " + packageInfoBean.giftQuantity)
            mPacketItemView?.getPacketAdapter()?.notifyDataSetChanged()
            val batterEffect = if (packageInfoBean.batterEffect == 0) 1 else sumClick
            if (batterId == null) {
                batterId = System.currentTimeMillis().toString()
            }
            var batterPosition = currCheckPackageGiftImageView
            val imageUrl: String = packageInfoBean.iconUrl
            val finalGiftNumber = giftNumber * count
            LiveApi.getInstance()
                .giftHandsel2(
                    receiveUserIdsAll,
                    packageInfoBean.giftId,
                    finalGiftNumber,
                    roomId,
                    batterEffect,
                    giftNumber,
                    if (LiveAnchorPkManager.instance.isPkStateNotPunish) 1 else 0,
                    batterId!!,
                    if (isSendAll) "1" else "0",
                    "1", if (isOpenSync()) "1" else "0",
                    if(isOpenMysteryMen) 2 else 1
                )
                ?.`as`(RxLifecycleUtils.bindLifecycle())
                ?.subscribe(object : HttpObserver<HttpResult<String?>?>() {
                    override fun onError(e: HttpErrorException) {
                        if (e.code == 3) {
                            // 余额不足
                            balanceNotEnough()
                            closeBatter()
                        }
                        // The stock is put back on any error.
                        packageInfoBean.giftQuantity += consumeNum
                        mPacketItemView?.getPacketAdapter()?.notifyDataSetChanged()
                        ToastUtils.show(e.message)
                    }

                    override fun onSuccess(result: HttpResult<String?>?) {
                        if (result == null) return
                        // 非成功状态要把数量加回来
                        if (result.subCode != 1) {
                            packageInfoBean.giftQuantity += consumeNum
                        }
                        when (result.subCode) {
                            1 -> {
                                // An item used up is removed from the adapter and the list, the
                                // selection moves to index 0, and the combo closes.
                                if (packageInfoBean.giftQuantity == 0) {
                                    selPacketPos = 0
                                    currCheckPackageGiftImageView = null
                                    mPacketItemView?.setSelectPos(0)
                                    mPacketItemView?.getPacketAdapter()?.remove(packageInfoBean)
                                    packageInfoList.remove(packageInfoBean)
                                    closeBatter()
                                }
                                // 成功且礼物正常返回
                                val sendGiftInfo =
                                    JSON.parseObject(
                                        result.obj,
                                        SendGiftInfo::class.java
                                    )
                                if (isOpenMysteryMen && sendGiftInfo.mysteryFlag != 2) {
                                    setMysteryMenOpen(false)
                                }
                                updateDiamondNum(sendGiftInfo.diamondAalance)
                                UserSession.updateLevels(
                                    sendGiftInfo.platformLevel,
                                    sendGiftInfo.wealthNum,
                                    sendGiftInfo.wealthLevel,
                                    sendGiftInfo.charmNum,
                                    sendGiftInfo.charmLevel
                                )
                                if(isSendAll){
                                    sendWholeWheatAnim(batterPosition, false)
                                }

                                // 主播超管页面送礼物直接消息提示
                                if (roomId == -1L) {
                                    EventBus.getDefault().post(
                                        ChatFragment.GiftSuccess(
                                            packageInfoBean.giftName,
                                            imageUrl,
                                            finalGiftNumber
                                        )
                                    )
                                }
                            }
                            3 -> {
                                val sendGiftInfo =
                                    JSON.parseObject(
                                        result.obj,
                                        SendGiftInfo::class.java
                                    )
                                updateDiamondNum(sendGiftInfo.diamondAalance)
                                ToastUtils.show(result.msg)
                                UserSession.updateLevels(
                                    sendGiftInfo.platformLevel,
                                    sendGiftInfo.wealthNum,
                                    sendGiftInfo.wealthLevel,
                                    sendGiftInfo.charmNum,
                                    sendGiftInfo.charmLevel
                                )
                            }
                            4 -> ToastUtils.show(result.msg)
                        }
                        // Redraws the counts after any restore or removal.
                        mPacketItemView?.getPacketAdapter()?.notifyDataSetChanged()
                    }
                })
        } else {
            ToastUtils.showLong(R.string.str_please_select_send_gift_user)
        }
    }

    /**
     * 送礼物
     */
    private fun sendGift() {
        if (selGiftPos == -1) {
            Logger.log("gift", "点击赠送礼物 select_index = $selGiftPos")
            return
        }
        if (selGiftPos >= giftInfoList.size) return
        receiveUserIdsAll = ""
        var cost = 0
        allMicList.forEach {
            if(it.isGiftCheck) {
                cost++
                receiveUserIdsAll += it.userId.toString() + ","
            }
        }
        if (receiveUserIdsAll.isNotEmpty()) {
            receiveUserIdsAll = receiveUserIdsAll.substring(0, receiveUserIdsAll.length - 1)
            closePopWindow()
            val giftInfoBean: GiftInfo = giftInfoList[selGiftPos]
            val isFree = giftInfoBean.giftType == 90
            val giftNum = if (!isFree) {
                val numberText = findViewById<TextView>(R.id.tv_number).text.toString()
                if (numberText.isNotEmpty()) numberText.toInt() else 1
            } else 1
            if (UserSession.getDiamondBalance() < (giftInfoBean.diamondNum * giftNum).toLong() * cost) {
                balanceNotEnough()
                return
            }
            // cantGiveInPk runs here only for single sends; combo flushes run it in sendComboGift.
            if (giftInfoBean.batterEffect == 0) {
                if (cantGiveInPk(receiveUserIdsAll)) {
                    return
                }
                // A fresh timestamp id is used and batterId cleared, so a later combo starts its
                // own id.
                val batterTime = System.currentTimeMillis().toString()
                batterId = null
                val batPosition = currCheckGiftImageView
                val imgUrl = giftInfoBean.iconUrl
                LiveApi.getInstance()
                    .giftHandsel(
                        receiveUserIdsAll,
                        giftInfoBean.giftId,
                        giftNum,
                        roomId,
                        1,
                        giftNum,
                        if (LiveAnchorPkManager.instance.isPkStateNotPunish) 1 else 0,
                        batterTime,
                        if (isSendAll) "1" else "0",//是否是全麦
                        if (isOpenSync()) "1" else "0",//同步动画
                        if(isOpenMysteryMen) 2 else 1
                    )
                    ?.`as`(
                        RxLifecycleUtils.bindLifecycle()
                    )
                    ?.subscribe(object : HttpObserver<HttpResult<String?>>() {
                        override fun onError(e: HttpErrorException) {
                            if (e.code == 3) {
                                balanceNotEnough()
                                closeBatter()
                            }
                            ToastUtils.show(e.message)
                        }

                        override fun onSuccess(result: HttpResult<String?>?) {
                            if (result == null) return
                            when (result.subCode) {
                                1 -> {
                                    // 成功且礼物正常返回
                                    val sendGiftInfo =
                                        JSON.parseObject(
                                            result.obj,
                                            SendGiftInfo::class.java
                                        )
                                    if (isOpenMysteryMen && sendGiftInfo.mysteryFlag != 2) {
                                        setMysteryMenOpen(false)
                                    }
                                    updateDiamondNum(sendGiftInfo.diamondAalance)
                                    UserSession.updateLevels(
                                        sendGiftInfo.platformLevel,
                                        sendGiftInfo.wealthNum,
                                        sendGiftInfo.wealthLevel,
                                        sendGiftInfo.charmNum,
                                        sendGiftInfo.charmLevel
                                    )
                                    if(isSendAll){
                                        sendWholeWheatAnim(batPosition)
                                    }

                                    //主播超管页面送礼物直接消息提示
                                    if (roomId == -1L) {
                                        EventBus.getDefault().post(
                                            ChatFragment.GiftSuccess(
                                                giftInfoBean.giftName,
                                                imgUrl,
                                                giftNum
                                            )
                                        )
                                    }
                                    // A successful free gift lowers the local count by the number
                                    // of recipients, also lowers the statistics manager's count
                                    // when above zero, marks it claimable again and restarts its
                                    // countdown.
                                    if (isFree) {
                                        //变更后台的免费礼物数量,
                                        if (giftInfoBean.freeGiftNum > 0) {
                                            giftInfoBean.freeGiftNum =
                                                giftInfoBean.freeGiftNum - cost
                                            freeGiftBean?.freeGiftNum = giftInfoBean.freeGiftNum
                                            mGiftItemView?.getGiftAdapter()
                                                ?.notifyItemChanged(selGiftPos)
                                        }
                                        if (LiveStatisticsManager.instance.mFreeGiftInfoVo != null && LiveStatisticsManager.instance.mFreeGiftInfoVo!!.userFreeGiftNum > 0) {
                                            LiveStatisticsManager.instance.mFreeGiftInfoVo!!.userFreeGiftNum =
                                                LiveStatisticsManager.instance.mFreeGiftInfoVo!!.userFreeGiftNum - cost
                                        }
                                        LiveStatisticsManager.instance.mFreeGiftInfoVo?.canGet = 1
                                        LiveStatisticsManager.instance.startGetFreeGiftCountDown(true)
                                    }
                                }
                                4, 2 ->
                                    ToastUtils.show(result.msg)
                                3 -> {
                                    val sendGiftInfo =
                                        JSON.parseObject(
                                            result.obj,
                                            SendGiftInfo::class.java
                                        )
                                    updateDiamondNum(sendGiftInfo.diamondAalance)
                                    UserSession.updateLevels(
                                        sendGiftInfo.platformLevel,
                                        sendGiftInfo.wealthNum,
                                        sendGiftInfo.wealthLevel,
                                        sendGiftInfo.charmNum,
                                        sendGiftInfo.charmLevel
                                    )
                                    ToastUtils.show(result.msg)
                                }
                                else -> if (!result.msg.isNullOrEmpty()) {
                                    ToastUtils.show(result.msg)
                                }
                            }
                        }
                    })
            } else {
                // Combo start: the first tap is counted, the send row is swapped for the
                // countdown, and the first interval tick one second later sends it. Any older
                // interval is disposed before the new one is created.
                count = 1
                sumCount = 1
                showGiftAndNumView(false)
                findViewById<CountDownView>(R.id.countDownView).visibility = View.VISIBLE
                findViewById<CountDownView>(R.id.countDownView).startCountDown()
                if (sendGiftDisposable != null) {
                    if (!sendGiftDisposable!!.isDisposed) {
                        sendGiftDisposable!!.dispose()
                    }
                }
                sendGiftDisposable = Flowable.interval(1, TimeUnit.SECONDS)
                    .compose(RxLifecycleUtils.applySchedulers())
                    .`as`(RxLifecycleUtils.bindLifecycle(this))
                    .subscribe {
                        // Ticks with no new taps send nothing, so requests go out at most once a
                        // second.
                        if (count > 0) {
                            sendComboGift(sumCount, count)
                            count = 0
                        }
                    }
            }
        } else {
            ToastUtils.showLong(R.string.str_please_select_send_gift_user)
        }
    }

    /**
     * 送背包礼物
     */
    private fun sendPackage() {
        if (selPacketPos == -1) {
            Logger.log("gift", "点击赠送礼物 select_index2 = $selPacketPos")
            return
        }
        if (selPacketPos >= packageInfoList.size) return
        receiveUserIdsAll = ""
        var cost = 0
        allMicList.forEach {
            if(it.isGiftCheck) {
                cost++
                receiveUserIdsAll += it.userId.toString() + ","
            }
        }
        if (receiveUserIdsAll.isNotEmpty()) {
            receiveUserIdsAll = receiveUserIdsAll.substring(0, receiveUserIdsAll.length - 1)
            closePopWindow()
            val packageInfoBean: PackageInfo = packageInfoList[selPacketPos]
            val numberText = findViewById<TextView>(R.id.tv_number).text.toString()
            val giftNumber = if (numberText.isNotEmpty()) numberText.toInt() else 1
            // batterEffect 0 sends now; any other value starts the same one-second combo loop that
            // feeds sendComboPackage.
            if (packageInfoBean.batterEffect == 0) {
                val giftNumTotal = packageInfoBean.giftQuantity
                val consumeNum = cost * giftNumber
                if (giftNumTotal == 0 || giftNumTotal < consumeNum) {
                    ToastUtils.show(R.string.package_not)
                    return
                }
                if(cantGiveInPk(receiveUserIdsAll)) {
                    return
                }
                // Deducted before the request and put back on an error or any reply other than
                // subCode 1.
                packageInfoBean.giftQuantity = packageInfoBean.giftQuantity - consumeNum
                mPacketItemView?.getPacketAdapter()?.notifyDataSetChanged()
                val batterTime = System.currentTimeMillis().toString()
                batterId = null
                val batterPosition = currCheckPackageGiftImageView
                val imageUrl: String = packageInfoBean.iconUrl
                val finalGiftNumber = giftNumber * 1
                LiveApi.getInstance()
                    .giftHandsel2(
                        receiveUserIdsAll,
                        packageInfoBean.giftId,
                        giftNumber,
                        roomId,
                        1,
                        giftNumber,
                        if (LiveAnchorPkManager.instance.isPkStateNotPunish) 1 else 0,
                        batterTime,
                        if (isSendAll) "1" else "0",
                        "1",
                        if (isOpenSync()) "1" else "0",
                        if(isOpenMysteryMen) 2 else 1
                    )
                    ?.`as`(RxLifecycleUtils.bindLifecycle())
                    ?.subscribe(object : HttpObserver<HttpResult<String?>?>() {
                        override fun onError(e: HttpErrorException) {
                            if (e.code == 3) {
                                // 余额不足
                                balanceNotEnough()
                                closeBatter()
                            }
                            packageInfoBean.giftQuantity += consumeNum
                            mPacketItemView?.getPacketAdapter()?.notifyDataSetChanged()
                            ToastUtils.show(e.message)
                        }

                        override fun onSuccess(result: HttpResult<String?>?) {
                            if (result == null) return
                            // 非成功状态要把数量加回来
                            if (result.subCode != 1) {
                                packageInfoBean.giftQuantity += consumeNum
                            }
                            when (result.subCode) {
                                1 -> {

                                    // 成功且礼物正常返回
                                    if (packageInfoBean.giftQuantity == 0) {
                                        // 特殊情况: 送的是最后一个礼物
                                        selPacketPos = 0
                                        currCheckPackageGiftImageView = null
                                        mPacketItemView?.setSelectPos(0)
                                        mPacketItemView?.getPacketAdapter()?.remove(packageInfoBean)
                                        packageInfoList.remove(packageInfoBean)
                                        setSyncViewShow()
                                    }
                                    val sendGiftInfo =
                                        JSON.parseObject(
                                            result.obj,
                                            SendGiftInfo::class.java
                                        )
                                    if (isOpenMysteryMen && sendGiftInfo.mysteryFlag != 2) {
                                        setMysteryMenOpen(false)
                                    }
                                    updateDiamondNum(sendGiftInfo.diamondAalance)
                                    UserSession.updateLevels(
                                        sendGiftInfo.platformLevel,
                                        sendGiftInfo.wealthNum,
                                        sendGiftInfo.wealthLevel,
                                        sendGiftInfo.charmNum,
                                        sendGiftInfo.charmLevel
                                    )
                                    if(isSendAll){
                                        sendWholeWheatAnim(batterPosition, false)
                                    }

                                    //主播超管页面送礼物直接消息提示
                                    if (roomId == -1L) {
                                        EventBus.getDefault().post(
                                            ChatFragment.GiftSuccess(
                                                packageInfoBean.giftName,
                                                imageUrl,
                                                finalGiftNumber
                                            )
                                        )
                                    }
                                }
                                3 -> {
                                    val sendGiftInfo =
                                        JSON.parseObject(
                                            result.obj,
                                            SendGiftInfo::class.java
                                        )
                                    updateDiamondNum(sendGiftInfo.diamondAalance)
                                    UserSession.updateLevels(
                                        sendGiftInfo.platformLevel,
                                        sendGiftInfo.wealthNum,
                                        sendGiftInfo.wealthLevel,
                                        sendGiftInfo.charmNum,
                                        sendGiftInfo.charmLevel
                                    )
                                    ToastUtils.show(result.msg)
                                }
                                4 -> ToastUtils.show(result.msg)
                            }
                            mPacketItemView?.getPacketAdapter()?.notifyDataSetChanged()
                        }
                    })
            } else {
                // Combo start for backpack items; stock is checked per flush in sendComboPackage.
                count = 1
                sumCount = 1
                showGiftAndNumView(false)
                val countDownView = findViewById<CountDownView>(R.id.countDownView)
                countDownView.visibility = View.VISIBLE
                countDownView.startCountDown()
                if (sendGiftDisposable != null) {
                    if (!sendGiftDisposable!!.isDisposed) {
                        sendGiftDisposable!!.dispose()
                    }
                }
                sendGiftDisposable = Flowable.interval(1, TimeUnit.SECONDS)
                    .compose(RxLifecycleUtils.applySchedulers())
                    .`as`(RxLifecycleUtils.bindLifecycle(this))
                    .subscribe {
                        if (count > 0) {
                            sendComboPackage(sumCount, count)
                            count = 0
                        }
                    }
            }
        } else {
            ToastUtils.showLong(R.string.str_please_select_send_gift_user)
        }
    }

    /**
     * Takes one card from the local stock before the request; NobleCardUseObserver receives the
     * bean, the adapter and this panel.
     */
    private fun useNobleCard() {
        if (selPacketPos == -1) return
        if (selPacketPos >= packageInfoList.size) return
        val packageInfo: PackageInfo = packageInfoList[selPacketPos]
        val packageAdapter: BaseQuickAdapter<PackageInfo, BaseViewHolder>? = mPacketItemView?.getPacketAdapter()
        if (packageInfo.giftQuantity <= 0) {
            ToastUtils.show(R.string.package_not)
            return
        }
        packageInfo.giftQuantity = packageInfo.giftQuantity - 1
        packageAdapter?.notifyDataSetChanged()
        LiveApi.getInstance().useNobleCard(packageInfo.giftId)
            ?.`as`(RxLifecycleUtils.bindLifecycle())
            ?.subscribe(NobleCardUseObserver(packageInfo, packageAdapter, this@GiftNewDialog))
    }

    // 0为礼物，1为背包，2为红包
    private fun setViewType(selType: Int, isForceReset: Boolean = false) {
        // 未变更时不处理
        if (mSelType == selType && !isForceReset) return
        // Keeps the new index before anything else; the helpers below read mSelType.
        mSelType = selType
        val isGift = selType == 0
        val isPackage = selType == 1
        val isUser = selType == 2
        if(needRefreshPackage){
            // 刷新背包数据
            mPacketItemView?.refreshPackage()
        }
        // Each tab change stops any running combo.
        closeBatter()
        // 控制发送按钮显示
        val isShowView = mActionType != 0 && isPackage
        val isFreeShowView = isFreeGift && isGift
        setAllMicViewAlpha()
        // The send row is hidden on the red-packet tab, for an action item on the package tab and
        // for a free gift on the gift tab.
        setGiveViewShow(!isUser && !isShowView && !isFreeShowView)
        findViewById<View>(R.id.tv_diamond).visibility = if (isUser) View.GONE else View.VISIBLE
        findViewById<ImageView>(R.id.tv_pay).visibility = if (isUser) View.GONE else View.VISIBLE
        findViewById<HConstraintLayout>(R.id.hc_round_user).visibility = if (isUser) View.VISIBLE else View.GONE
        setGiftUserTopView()
        if(isPrivateMsgSendGift){
            findViewById<ConstraintLayout>(R.id.cs_root).setBackgroundResource(R.drawable.shape_black_top_r24)
        }else {
            findViewById<ConstraintLayout>(R.id.cs_root).setBackgroundColor(Color.BLACK)
        }
        // The red-packet tab shows the chosen person, or a default avatar and a prompt when none
        // has been picked.
        if (isUser) {
            if (TextUtils.isEmpty(redPacketPersonUrl)) {
                findViewById<ImageView>(R.id.iv_avatar).setImageResource(R.mipmap.default_head)
            } else {
                ImageLoader.loadImage(context, findViewById<ImageView>(R.id.iv_avatar), StringUtils.formatUrl(redPacketPersonUrl))
            }
            findViewById<TextView>(R.id.tv_red_name).text =
                    if (TextUtils.isEmpty(redPacketPersonNick)) context.getString(R.string.please_select2) else redPacketPersonNick
        } else {
            isShowAllMicView = isVoiceRoom && !isPrivateMsgSendGift
        }
        setSyncViewShow()
        // Private chat stops here, skipping the help button, the send text and the all-mic flag.
        if (isPrivateMsgSendGift) return;
        findViewById<ImageView>(R.id.tv_help_center).visibility = if (isUser) View.VISIBLE else View.GONE
        updateSendView()
        showAllMicView(isPackage || isGift)
    }

    /**
     * The description always updates; the action type and the views change only on the package
     * tab.
     */
    private fun setUseView(actionType: Int, desc: String?) {
        findViewById<HTextView>(R.id.tv_gift_desc).text = desc
        if (mSelType == 1) {
            mActionType = actionType
            updateSendView()
            setGiftUserTopView()
        }
    }

    /**
     * The recipient bar shows only on the gift tab, or the package tab without an action, outside
     * private chat with at least one row. The no-recipient hint shows in the same cases but only
     * when the list is empty.
     */
    private fun setGiftUserTopView() {
        val isShowUser = mSelType == 2
        val isShowUse = mActionType != 0 && mSelType == 1
        findViewById<HConstraintLayout>(R.id.hc_top_user).visibility = if (isShowUser || isShowUse || isPrivateMsgSendGift || allMicList.isEmpty()) View.GONE else View.VISIBLE
        findViewById<HTextView>(R.id.tv_no_mic_user).visibility = if (isShowUse || isShowUser || !allMicList.isEmpty() || isPrivateMsgSendGift) View.GONE else View.VISIBLE
        findViewById<HTextView>(R.id.tv_gift_desc).visibility = if (isShowUse) View.VISIBLE else View.GONE
    }

    private fun showAllMicView(isShow: Boolean) {
        // Only sets the flag: true for tabs 0 and 1 in a voice live outside private chat.
        isShowAllMicView = isShow && !isPrivateMsgSendGift && mSelType != 2 && LiveRoomManager.instance.isVoiceLive
    }

    /**
     * 送礼和数量翻转显示
     */
    private fun showGiftAndNumView(isShow: Boolean) {
        // The send button, quantity and their background show and hide together.
        findViewById<TextView>(R.id.tv_give).visibility = if (isShow) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.tv_number).visibility = if (isShow) View.VISIBLE else View.GONE
        findViewById<HTextView>(R.id.tv_give_bg).visibility = if (isShow) View.VISIBLE else View.GONE
    }

    /**
     * 同步开关显示控制
     */
    private fun showSyncView(isShowSyn : Boolean = false) {
        // Shows or hides the label and the switch together and keeps the flag isOpenSync reads.
        isShowSynView = isShowSyn
        findViewById<View>(R.id.tv_sync).visibility = if (isShowSynView) View.VISIBLE else View.GONE
        findViewById<ImageView>(R.id.iv_sync).visibility = if (isShowSynView) View.VISIBLE else View.GONE
    }

    private fun setSyncViewShow() {
        // 防止背包无礼物数据导致npe
        if (!isPrivateMsgSendGift || mSelType >= 2) {
            return
        }
        val isShowSyn = if(mSelType == 0){
            // The bounds checks keep an empty list or an unset -1 selection from indexing out of
            // range; the switch shows when the item's syncStatus is 1.
            giftInfoList.size > selGiftPos && selGiftPos >= 0 && giftInfoList[selGiftPos].syncStatus == 1
        } else {
            packageInfoList.size > selPacketPos && selPacketPos >= 0 && packageInfoList[selPacketPos].syncStatus == 1
        }
        showSyncView(isShowSyn)
        setSyncViewImg(is_sync)
    }

    private fun setSyncViewImg(isSync: Boolean) {
        findViewById<ImageView>(R.id.iv_sync).setImageResource(if (isSync) R.mipmap.all_on else R.mipmap.all_off)
    }

    private fun isOpenSync() : Boolean {
        return isShowSynView && is_sync
    }

    private fun setMysteryMenOpen(isOpen: Boolean) {
        // Changing mode closes any running combo.
        closeBatter()
        // The saved preference leaves out marry rooms and hosts, and private chat then turns the
        // panel's own flag off while keeping the saved value.
        isOpenMysteryMen = isOpen && !LiveRoomManager.instance.isVoiceMarryRoom && !LiveRoomManager.instance.isAnchor
        UserSession.setMysteryOpen(isOpenMysteryMen)
        isOpenMysteryMen = isOpenMysteryMen && !isPrivateMsgSendGift
        findViewById<ImageView>(R.id.iv_hide_person).setImageResource(if(isOpenMysteryMen) R.mipmap.all_on else R.mipmap.all_off)
        updateSendView()
    }

    /**
     * 全麦用户接物礼物动画发送
     */
    private fun sendWholeWheatAnim(batPosition: ImageView?, isGift : Boolean = true) {
        // Without a captured item view there is no icon URL, so nothing is animated.
        if (batPosition == null) return;
        var location = if(isGift) getSendAllMicGiftLocal() else getSendAllMicPacketGiftLocal()
        // 特殊处理，如果礼物位置信息不存在则匹配默认起始位置
        if(location[1] <= 100){
            var indicatorLocation = IntArray(2)
            location[0] = DensityUtils.dp2px(20f)
            findViewById<MagicIndicator>(R.id.indicator).getLocationOnScreen(indicatorLocation)
            location[1] = indicatorLocation[1] + DensityUtils.dp2px(38f)
        }
        // A negative x is counted back from the right edge: −50 on a 1080 px screen becomes 1030.
        if(location[0] < 0) {
            location[0] = DensityUtils.screenWidth() + location[0]
        }
        val animParams = AnimModels.AnimParams(
            DensityUtils.dp2px(46f),
            DensityUtils.dp2px(46f),
            batPosition.tag.toString(),
            location
        )
        // A 46dp icon flies from that point to the ids of the users currently on the mic, with the
        // current user as sender.
        val animRequest = AnimModels.AnimRequest(
            animParams,
            UserSession.getUserId(),
            1f,
            LiveVoiceLinkerManager.instance.currLinkerUserIds
        )
        AnimManager.instance.enqueue(animRequest)
    }

    /**
     * Same join as the send paths but without touching receiveUserIdsAll: checked 5 and 9 give
     * "5,9", and no checked rows give "".
     */
    fun getReceiveUserIdsAllStr(): String {
        var userIds = ""
        allMicList.forEach {
            if (it.isGiftCheck) {
                userIds += it.userId.toString() + ","
            }
        }
        if (userIds.isNotEmpty()) {
            userIds = userIds.substring(0, userIds.length - 1)
        }
        return userIds
    }

    /**
     * Changes give_id and the stored recipient name and head and closes a visible combo; the rows'
     * check flags are left alone.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(bean: AnchorWheatListResult.AnchorWheatBean) {
        Logger.info(
            "giveClick",
            "AnchorWheatBean useId:" + bean.userId + ",nickName:" + bean.nickname
        )
        give_id = bean.userId
        setSendUserHeadName(bean.headimgUrl, bean.nickname)
        val countDownView = findViewById<CountDownView>(R.id.countDownView)
        if (countDownView != null && countDownView.visibility == View.VISIBLE) {
            closeBatter()
        }
    }

    /**
     * Redraws the free gift's countdown and count in its cell. Remaining time is duration / 1000 −
     * oldLocalTime, so 300000 and 120 give 180, which is multiplied by 1000 again for formatting.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(giftInfoVo: FreeGiftInfoVo?) {
        if (giftInfoVo == null) return
        // 判断免费礼物位置
        if (freePos >= 0) {
            val duration = giftInfoVo.duration / 1000 - giftInfoVo.oldLocalTime
            // 显示倒计时位置
            var tvCost: TextView? =
                mGiftItemView?.getGiftAdapter()?.getViewByPosition(freePos, R.id.tv_cost) as? TextView
            // 显示免费礼物数量
            var tvItem: TextView? =
                mGiftItemView?.getGiftAdapter()?.getViewByPosition(freePos, R.id.tv_number_item) as? TextView
            // 设置免费礼物可视状态
            tvCost?.visibility =
                    if (duration <= 0 || giftInfoVo.userFreeGiftNum >= giftInfoVo.maxNum || giftInfoVo.canGet != 1) View.INVISIBLE else View.VISIBLE
            tvItem?.visibility =
                    if (giftInfoVo.userFreeGiftNum > 0) View.VISIBLE else View.GONE
            freeGiftBean?.freeGiftNum = giftInfoVo.userFreeGiftNum
            // The countdown is kept only while more can be claimed; otherwise it is set to 0.
            if (giftInfoVo.userFreeGiftNum < giftInfoVo.maxNum && giftInfoVo.canGet == 1) {
                freeGiftBean?.freeCountDownTime = duration
            } else {
                freeGiftBean?.freeCountDownTime = 0
            }
            tvCost?.setText(TimeFormatter.formatDuration(duration * 1000, false))
            tvItem?.setText(giftInfoVo.userFreeGiftNum.toString())
        }
    }

    /**
     * 麦上连送礼物切换用户更改被赠送用户
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(bean: LiveMicroSortList.LiveMicroSort) {
        // Same retargeting as the AnchorWheatBean handler, for seat-order events.
        Logger.info(
            "giveClick",
            "LiveMicroSort useId:" + bean.userId + ",nickName:" + bean.nickname
        )
        give_id = bean.userId
        setSendUserHeadName(bean.headimgUrl, bean.nickname)
        val countDownView = findViewById<CountDownView>(R.id.countDownView)
        if (countDownView != null && countDownView.visibility == View.VISIBLE) {
            closeBatter()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(bean: LivePersonList.LivePerson) {
        // Chooses the red-packet recipient; givePackget needs redPacketUrlId to be nonzero.
        setRedSendUserHeadName(bean.headimgUrl, bean.nickname)
        redPacketUrlId = bean.userId
        redPacketPersonNick = bean.nickname
        redPacketPersonUrl = bean.headimgUrl
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(mysteryManStatusVo: MysteryManStatusVo) {
        // Applies the reported state, including the room and host limits in setMysteryMenOpen.
        setMysteryMenOpen(mysteryManStatusVo.isOpen)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(showThisDialog: LiveVideoLinkerWaitDialog.ShowDialogEvent) {
        // Only a close request dismisses the panel.
        if(showThisDialog.isClose) {
            dismiss()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(diamond: DiamondBus) {
        // Updates this panel's balance and, when a blue packet view exists, its balance and
        // recharge prompt.
        updateDiamondNum(diamond.diamond)
        blueView?.setupDiamond()
        blueView?.setIsShowRecharge()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(giftChange: GiftChange) {
        Logger.info(
            "giveClick",
            "GiftChange useId:" + giftChange.userId + ",nickName:" + giftChange.nickname
        )
        // Changes only give_id and the stored head and name; onGiftSelected also posts it for the
        // host.
        give_id = giftChange.userId
        setSendUserHeadName(giftChange.headimg, giftChange.nickname)
    }

    /** The user's info, read when the panel opens: its diamond balance is shown. */
    inner class UserInfoSubscriber : HttpObserver<com.live.voice_room.bussness.user.userInfo.data.bean.UserInfo>() {
        override fun onSuccess(t: com.live.voice_room.bussness.user.userInfo.data.bean.UserInfo?) {
            // The balance arrives as a number and is turned into a string for updateDiamondNum.
            if (t != null) updateDiamondNum(t.diamondBalance.toString())
        }

        /**
         * A failed lookup leaves the balance shown from LiveRoomManager.
         */
        override fun onError(e: HttpErrorException?) {}
    }
}

