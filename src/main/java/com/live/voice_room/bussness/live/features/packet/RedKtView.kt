/*
 * A FrameLayout panel that lets the user pick quantities of package gifts from a grid and send
 * them as a red packet into the current live room. On construction it inflates its layout, wires
 * the send button and requests the package list. A non-empty result fills packageInfoList, builds
 * the grid adapter and then fetches the handling-fee config. Taps and long holds on each cell
 * change PackageInfo.sendQuantity in place, and every change reruns calcValues, which refreshes
 * the total in tv_gift_value and the fee in tv_fee_value. send reads that displayed total and the
 * nonzero quantities, posts them, and on success updates the stored diamond balance and dismisses
 * the owning dialog.
 */
package com.live.voice_room.bussness.live.features.packet

import android.annotation.SuppressLint
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fengyou.books.R
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.rx.RxLifecycleUtils
import com.hray.library.widget.shape.widget.HTextView
import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.data.bean.PackageInfo
import com.live.voice_room.bussness.live.features.packet.data.Packet
import com.live.voice_room.bussness.live.features.packet.data.PacketApi
import com.live.voice_room.bussness.live.features.packet.data.PacketConfig
import com.live.voice_room.bussness.live.features.packet.data.PacketData
import com.live.voice_room.bussness.live.features.packet.dialog.PacketRechargeTipDialog
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.view.dialog.gift.GiftNewDialog
import com.live.voice_room.event.DiamondBus
import nk.UserSession as LoginManager
import nk.StringUtils
import image.ImageLoader
import io.reactivex.Flowable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import com.hray.library.util.http.HttpObserver
import org.greenrobot.eventbus.EventBus
import we.DensityUtils
import we.ToastUtils
import util.ValidDayFormatter
import ff.ViewClickUtil

@SuppressLint("ViewConstructor")
class RedKtView @JvmOverloads constructor(
    context: Context,
    val giftDialog: GiftNewDialog? = null,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Package gifts from the latest non-empty list response, in grid order, so position j here
     * matches adapter position j and selectIndexs[j].
     */
    private val packageInfoList: ArrayList<PackageInfo> = ArrayList()
    /**
     * Per-position selection flag where 1 means selected and 0 or null means not selected; it is
     * resized to the list size in initViewsPackage and is empty until then.
     */
    private var selectIndexs: Array<Int?> = arrayOfNulls(0)
    private var mAdapter: BaseQuickAdapter<PackageInfo, BaseViewHolder>? = null
    private var selPacketPos = 0

    /**
     * Handling-fee rate from the config response; it stays 0.0 until the config arrives, or when
     * the config has no fee.
     */
    private var fee = 0.0
    /**
     * Fee in diamonds for the current total, truncated to a whole number; send compares the
     * balance against it before posting.
     */
    private var myFee = 0L

    /**
     * Repeating timer for a held add or subtract press; updateAddOrSubtract disposes the previous
     * one first, so at most one runs.
     */
    private var mDisposable: Disposable? = null
    /**
     * Scale pulse currently playing on a cell, replaced by each new pulse.
     */
    private var mAnimSet: AnimatorSet? = null

    init {
        inflate(context, R.layout.live_packet_main_view_red, this)
        findViewById<AppCompatTextView>(R.id.tv_gift_value).apply {
            ViewClickUtil.applyFont(this, context.assets)
        }
        findViewById<AppCompatTextView>(R.id.tv_fee_value).apply {
            ViewClickUtil.applyFont(this, context.assets)
        }
        // The grid and fee config are set up only after the list request succeeds, so until then
        // the send button sees an empty list.
        initClick()
        loadData()
    }

    /**
     * Sums sendQuantity × diamondNum over every listed item covered by selectIndexs, then updates
     * the fee views from that sum. Example: quantities 2 and 3 at 10 and 5 diamonds give 2×10 +
     * 3×5 = 35.
     */
    private fun calcValues(): Long {
        var sum = 0L
        for (j in selectIndexs.indices) {
            // Stops when selectIndexs is longer than the list, so a shorter list is never read
            // past its end.
            if (j > packageInfoList.size - 1) break
            packageInfoList[j].let {
                sum += (it.sendQuantity * it.diamondNum)
            }
        }
        setupFee(sum)
        return sum
    }

    /**
     * Fetches the fee config for type "1", with the subscription bound through
     * RxLifecycleUtils.bindLifecycle.
     */
    private fun getConfig() {
        PacketApi.getInstance().config("1").`as`(RxLifecycleUtils.bindLifecycle())
            .subscribe(object : HttpObserver<PacketConfig>() {
                override fun onError(e: HttpErrorException) {
                    // Errors with code 1 are not shown; any other failure shows its message as a
                    // toast.
                    if (e.code != 1) {
                        ToastUtils.show(e.message)
                    }
                }

                override fun onSuccess(configBean: PacketConfig?) {
                    // A missing config or fee counts as 0.0, which hides the fee row; calcValues
                    // then recomputes because quantities may already have been chosen.
                    fee = configBean?.handlingFee ?: 0.0
                    if (fee == 0.0) {
                        showFeeView(false)
                    }
                    calcValues()
                }
            })
    }

    private fun initClick() {
        findViewById<HTextView>(R.id.tv_send).apply {
            ViewClickUtil.setClickListener(this) { send() }
        }
    }

    /**
     * Builds the grid for the freshly loaded list: sizes selectIndexs to match, sets a four-column
     * layout, binds the cell adapter and then requests the fee config.
     */
    private fun initViewsPackage() {
        selectIndexs = arrayOfNulls(packageInfoList.size)
        findViewById<MyRecyclerView>(R.id.rv_package).layoutManager = GridLayoutManager(context, 4)
        // Releasing a touch reported to the list also ends any running hold timer.
        findViewById<MyRecyclerView>(R.id.rv_package).setOnViewPagerTouchEventListener(object :
            MyRecyclerView.OnViewPagerTouchEventListener {
            override fun onTouchDown() {
            }

            override fun onTouchUp() {
                stopAddOrSubtract()
            }
        })
        mAdapter = object : BaseQuickAdapter<PackageInfo, BaseViewHolder>(
            R.layout.item_live_gift2, null
        ) {
            // Binds one cell. Gifts with actionType 3 show their validity in days instead of a
            // price; other gifts show diamondNum next to an 8dp diamond icon.
            override fun convert(holder: BaseViewHolder, bean: PackageInfo) {
                holder.setText(R.id.tv_name, bean.giftName)
                val ivCost = holder.getView<TextView>(R.id.tv_cost)
                val isPackageGift = bean.actionType == 3
                if (isPackageGift) {
                    ivCost.text =
                        if (ValidDayFormatter.isEnabled()) ValidDayFormatter.format(bean.validDay) else "${bean.validDay}${context.getString(
                            R.string.str_day
                        )}"
                    // Clears any diamond icon left over from when the recycled holder showed a
                    // priced gift.
                    ivCost.setCompoundDrawablesRelative(null, null, null, null)
                } else {
                    ivCost.text = "${bean.diamondNum}"
                    ivCost.compoundDrawablePadding = DensityUtils.dp2px(2f)
                    val img086 = ContextCompat.getDrawable(context, R.mipmap.ic_diamond_36x36)
                    img086?.setBounds(0, 0, DensityUtils.dp2px(8f), DensityUtils.dp2px(8f))
                    ivCost.setCompoundDrawablesRelative(img086, null, null, null)
                }

                val isVip = bean.isvip != 0
                holder.setVisible(R.id.tv_vip, isVip)
                val giftImg = holder.getView<ImageView>(R.id.iv_img)
                ImageLoader.loadImage(context, giftImg, bean.iconUrl, R.color.color_373443)
                // This position is captured at bind time and used by every click and touch
                // listener set below.
                val pos = holder.adapterPosition
                // Only a flag of exactly 1 counts as selected; both null and 0 mean unselected.
                val isSelected = selectIndexs[pos] != null && selectIndexs[pos] == 1
                holder.setGone(R.id.iv_sub, !isSelected)
                val flContainer = holder.getView<FrameLayout>(R.id.fl_main)
                ivCost.setTextColor(
                    ContextCompat.getColor(
                        context,
                        if (isSelected) R.color.white else R.color.color_4cffffff_80ffffff
                    )
                )
                if (isSelected) {
                    flContainer.setBackgroundResource(R.drawable.gift_selected_bg)
                } else {
                    // Unselected cells lose the highlight background and any running image
                    // animation.
                    flContainer.background = null
                    giftImg.clearAnimation()
                }
                holder.setVisible(R.id.tv_combo, false)
                // The quantity badge is hidden while sendQuantity is 0.
                holder.setGone(R.id.tv_number, bean.sendQuantity == 0)
                holder.setText(R.id.tv_number, "${bean.sendQuantity}")

                holder.getView<FrameLayout>(R.id.iv_sub).apply {
                    // Each tap lowers sendQuantity by 1, never below 0, clears the selection flag
                    // once it reaches 0, rebinds the cell and recomputes the total text.
                    setOnClickListener {
                        var sendQuantity = bean.sendQuantity
                        if (sendQuantity > 0) {
                            sendQuantity -= 1
                            bean.sendQuantity = sendQuantity
                        }
                        if (sendQuantity == 0) selectIndexs[pos] = 0
                        notifyItemChanged(pos)
                        this@RedKtView.findViewById<AppCompatTextView>(R.id.tv_gift_value).text =
                            StringUtils.formatNumber(calcValues().toString())
                    }

                    // Pressing starts the subtract hold timer and releasing stops it; returning
                    // false leaves the event to the view's normal handling, so a short press still
                    // arrives as a click.
                    setOnTouchListener { v, event ->
                        when (event.action) {
                            MotionEvent.ACTION_DOWN -> {
                                updateAddOrSubtract(v.id, pos)
                            }

                            MotionEvent.ACTION_UP -> {
                                stopAddOrSubtract()
                            }
                        }
                        false
                    }
                }
                holder.getView<FrameLayout>(R.id.fl_live_gift2).apply {
                    // A tap marks the cell selected and adds one up to giftQuantity; at the limit
                    // the flag is still set but the quantity, total and cell stay unchanged.
                    setOnClickListener { v ->
                        // 1.0存在多个礼物时 单选状态
                        selPacketPos = pos

                        selectIndexs[pos] = 1

                        // 2.0礼物数量增加
                        val sendQuantity = bean.sendQuantity
                        if (sendQuantity < bean.giftQuantity) {
                            bean.sendQuantity = sendQuantity + 1
                            notifyItemChanged(pos)
                            this@RedKtView.findViewById<AppCompatTextView>(R.id.tv_gift_value).text =
                                StringUtils.formatNumber(calcValues().toString())
                            // The pulse plays only when the quantity actually rose.
                            startAnim(v)
                        }
                    }
                    // Same press and release handling as the subtract button; this view's id picks
                    // the add branch in updateAddOrSubtract.
                    setOnTouchListener { v, event ->
                        when (event.action) {
                            MotionEvent.ACTION_DOWN -> {
                                updateAddOrSubtract(v.id, pos)
                            }

                            MotionEvent.ACTION_UP -> {
                                stopAddOrSubtract()
                            }
                        }
                        false
                    }
                }
            }
        }.apply {
            setList(packageInfoList)
        }
        findViewById<MyRecyclerView>(R.id.rv_package).adapter = mAdapter
        getConfig()
    }

    @SuppressLint("CheckResult")
    private fun loadData() {
        // Requests package list type 3. A null or empty result shows tv_balance and leaves the
        // grid as it was; otherwise the list is replaced and the grid rebuilt. Request errors are
        // ignored.
        LiveApi.getInstance().package_list(3)
            ?.`as`(RxLifecycleUtils.bindLifecycle())
            ?.subscribe(object : HttpObserver<List<PackageInfo>?>() {
                override fun onError(e: HttpErrorException) {}

                override fun onSuccess(packageInfos: List<PackageInfo>?) {
                    if (packageInfos.isNullOrEmpty()) {
                        findViewById<AppCompatTextView>(R.id.tv_balance).visibility = VISIBLE
                        return
                    } else {
                        findViewById<AppCompatTextView>(R.id.tv_balance).visibility = GONE
                        packageInfoList.clear()
                        packageInfoList.addAll(packageInfos)
                        initViewsPackage()
                    }
                }
            })
    }

    /**
     * Checks the balance against the fee, resolves the target id, collects the nonzero quantities
     * and submits the red packet.
     */
    private fun send() {
        //余额不足
        if (LoginManager.getDiamondBalance().toLong() < myFee) {
            PacketRechargeTipDialog.show(context)
            return
        }
        val roomId = LiveRoomManager.getInstance().roomId.toString()
        // When the dialog's redPacketUrlId is 0 the id is the dialog's combined receiver id
        // string; otherwise it is redPacketUrlId as text.
        var autoId: String? = if (giftDialog != null && giftDialog!!.redPacketUrlId == 0L) {
            giftDialog!!.getReceiveUserIdsAllStr()
        } else {
            giftDialog?.redPacketUrlId?.toString()
        }
        // The amount is the displayed total with commas removed, so "1,250" becomes "1250".
        val amount = findViewById<AppCompatTextView>(R.id.tv_gift_value).text.toString().replace(",", "")
        val giftLs = ArrayList<Packet>()
        // Only items with a nonzero sendQuantity become Packet entries carrying giftId and that
        // quantity.
        for (j in selectIndexs.indices) {
            if (j > packageInfoList.size - 1) break
            packageInfoList[j].let {
                if (it.sendQuantity != 0) {
                    giftLs.add(Packet().apply {
                        this.giftId = it.giftId
                        this.giftQuantity = it.sendQuantity
                    })
                }
            }
        }
        // With nothing chosen a toast asks for a selection and no request is sent.
        if (giftLs.size == 0) {
            ToastUtils.show(context.getString(R.string.please_select3))
            return
        }
        // The chosen gifts are sent as a JSON array string built with fastjson.
        val str = JSON.toJSONString(giftLs)
        LiveApi.getInstance().redPacket(roomId, autoId!!, "1", amount, str)
            ?.`as`(RxLifecycleUtils.bindLifecycle())
            ?.subscribe(object : HttpObserver<PacketData>(HttpObserver.ApiObserverOptions()) {
                override fun onError(e: HttpErrorException) {
                    if (e.code != 1) {
                        ToastUtils.show(e.message)
                    }
                }

                override fun onSuccess(packetData: PacketData) {
                    // On success the stored balance and the DiamondBus event both carry the
                    // returned balance, the dialog is flagged to reload its package list, and then
                    // it is dismissed.
                    LoginManager.setDiamondBalance(packetData.diamondAalance.toLong())
                    giftDialog?.needRefreshPackage = true
                    val diamondBus = DiamondBus(packetData.diamondAalance)
                    EventBus.getDefault().post(diamondBus)
                    giftDialog?.dismiss()
                }
            })
    }

    /**
     * The fee is the total times the rate, truncated toward zero: a total of 35 at a rate of 0.05
     * gives 1.75, stored and shown as 1. The fee row is hidden whenever the result is 0.
     */
    private fun setupFee(count: Long) {
        myFee = (count * fee).toLong()
        findViewById<AppCompatTextView>(R.id.tv_fee_value).text = StringUtils.formatNumber("${myFee}")
        showFeeView(myFee != 0L)
    }

    private fun showFeeView(show: Boolean) {
        findViewById<AppCompatTextView>(R.id.hint_packet_fee).visibility =
            if (show) VISIBLE else GONE
        findViewById<AppCompatTextView>(R.id.tv_fee_value).visibility = if (show) VISIBLE else GONE
    }

    /**
     * Plays a 200 ms pulse on both axes from 110% scale back to 100%, after stopping any pulse
     * still running.
     */
    private fun startAnim(view: View?) {
        if (null == view) {
            return
        }
        stopAnim()
        val mScaleXAnim = ObjectAnimator.ofFloat(view, "scaleX", 1.1f, 1f)
        val mScaleYAnim = ObjectAnimator.ofFloat(view, "scaleY", 1.1f, 1f)
        mScaleXAnim.duration = 200
        mScaleYAnim.duration = 200
        mAnimSet = AnimatorSet()
        mAnimSet?.playTogether(mScaleXAnim, mScaleYAnim)
        mAnimSet?.start()
    }

    /**
     * Ends a hold by disposing the timer and stopping the pulse; it may be called when neither is
     * running.
     */
    private fun stopAddOrSubtract() {
        if (mDisposable != null) {
            if (!mDisposable!!.isDisposed) (mDisposable!!.dispose())
            mDisposable = null
        }
        stopAnim()
    }

    /**
     * Cancels and ends the current pulse after dropping its listeners, and clears the field in
     * every case.
     */
    private fun stopAnim() {
        if (mAnimSet != null) {
            mAnimSet!!.cancel()
            mAnimSet!!.removeAllListeners()
            mAnimSet!!.end()
        }
        mAnimSet = null
    }

    // While a button is held, changes the quantity by 10 every 500 ms after an initial 2 s delay
    private fun updateAddOrSubtract(viewId: Int, pos: Int) {
        // Any earlier timer is disposed first, so only one hold changes quantities at a time.
        stopAddOrSubtract()
        var isAnim = true
        mDisposable =
            Flowable.interval(2000, 500, TimeUnit.MILLISECONDS).compose(RxLifecycleUtils.applySchedulers()).subscribe {
                // Ticks are skipped if the list no longer reaches the captured position.
                if (pos > packageInfoList.size - 1) return@subscribe
                val packInfo = packageInfoList[pos]
                var editNum = packInfo.sendQuantity
                when (viewId) {
                    // Adding: each tick selects the cell and adds 10, capped at giftQuantity, and
                    // does nothing once the cap is reached. Example: giftQuantity 25 with quantity
                    // 18 gives 28, capped to 25.
                    R.id.fl_live_gift2 -> {
                        selectIndexs[pos] = 1
                        if (editNum < packInfo.giftQuantity) {
                            editNum += 10
                            editNum =
                                if (editNum > packInfo.giftQuantity) packInfo.giftQuantity else editNum
                            packInfo.sendQuantity = editNum
                        } else return@subscribe
                    }

                    // Subtracting: each tick removes 10 and turns off the pulse; below 10 the
                    // quantity drops to 0 and the cell is deselected. Example: 14 becomes 4, then
                    // 0 on the next tick, after which ticks change nothing.
                    R.id.iv_sub -> {
                        isAnim = false
                        if (editNum >= 10) {
                            editNum -= 10
                            packInfo.sendQuantity = editNum
                        } else {
                            packInfo.sendQuantity = 0
                            selectIndexs[pos] = 0
                            if (editNum == 0) return@subscribe
                        }
                        if (editNum == 0) selectIndexs[pos] = 0
                    }
                }
                // Each tick refreshes the total and rebinds the cell before pulsing its body view.
                findViewById<AppCompatTextView>(R.id.tv_gift_value).text =
                    StringUtils.formatNumber(calcValues().toString())
                mAdapter?.notifyItemChanged(pos)
                val view = mAdapter?.getViewByPosition(pos, R.id.fl_live_gift2)
                // startAnim ignores a null view, which getViewByPosition can return when the cell
                // is not on screen.
                if (isAnim) startAnim(view)
            }
    }

    /**
     * Stops any hold timer and pulse when the view leaves the window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopAddOrSubtract()
    }
}
