/*
 * A ConstraintLayout panel for a gift wishing draw. Building it loads the user's coin balance and
 * the gift list, and starts a looping idle animation. The user picks a gift in a horizontal list,
 * then taps the x1, x10 or x50 button; that sets declaration and calls lottery(), which checks the
 * user and the balance before it plays the draw animation and sends the request. The result dialog
 * appears only after both the server result and the animation's result point have arrived;
 * mLotteryResult and isDelaySucTime carry that handoff. isLotteryState() blocks every click until
 * then, and detaching disposes the request and the timer.
 */
package com.live.voice_room.bussness.live.features.love.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fengyou.books.R
import com.hray.library.util.common.CubicBezierInterpolators
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.rx.RxLifecycleUtils
import com.live.voice_room.bussness.live.features.box.view.activity.PropsShopActivity
import com.live.voice_room.bussness.live.features.love.data.ActivityLoveApi
import com.live.voice_room.bussness.live.features.love.data.bean.LoveGift
import com.live.voice_room.bussness.live.features.love.data.bean.LoveLottery
import com.live.voice_room.bussness.live.features.love.dialog.LoveWishingResultDialog
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.common.dialog.ToastDialog
import com.live.voice_room.common.widget.Mp4AlphaPlayView
import ff.ViewClickUtil
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import nk.StringUtils
import nk.UserSession
import io.reactivex.Observable
import we.DensityUtils
import we.ToastUtils
import image.ImageLoader
import com.hray.library.util.http.HttpObserver
import com.alibaba.fastjson.JSON

/**
 * One onClick serves every clickable view registered in initClick; the gift list uses its own item
 * listener.
 */
class LoveNewMainView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs), View.OnClickListener {

    /**
     * Index into dataList of the highlighted gift, which lottery() draws on; it starts at 0 and is
     * checked against dataList.size before use.
     */
    private var selGiftPos: Int = 0
    private val dataList = mutableListOf<LoveGift>()
    var listener: Listener? = null
    /**
     * Draw multiplier, set to 1, 10 or 50 by onClick just before lottery(); -1 only until the
     * first tap. Cost is everyUseDia * declaration, so everyUseDia 2 with x10 needs 20 coins.
     */
    private var declaration = -1
    private var adapter: BaseQuickAdapter<LoveGift, BaseViewHolder>? = null

    /** 开关：默认开启抽奖动画 */
    private var isOpenPlayAnim: Boolean = true

    /** 爱心币个数 */
    private var myLoveCoin = 0

    /**
     * 倒计时
     */
    private var delayTimeSuc: Disposable? = null

    /**
     * 此参数表示动画显示结果后，表示可以继续抽奖
     */
    private var isDelaySucTime = true

    /**
     * 抽奖接口的操作
     */
    private var lotteryDisposable: Disposable? = null

    /**
     * A result waiting to be shown. It is set in onSuccess and cleared by showResultDialog and on
     * detach, so each result opens at most one dialog.
     */
    private var mLotteryResult: LoveLottery? = null


    /**
     * inflate must come first because every later step looks views up with findViewById. initView
     * creates the adapter that the list response fills, and setOpenPlayAnim restores the saved
     * animation preference. setDiamond(0) shows zero until the balance arrives.
     */
    init {
        inflate(context, R.layout.layout_love_new_main, this)
        initClick()
        initView()
        initMp4View()
        setDiamond(0)
        setOpenPlayAnim(UserSession.getOpenPlayAnim())
        getLoveCoin()
        getListData()
        startGiftViewAnim()
    }

    private fun getListData() {
        ActivityLoveApi.getInstance()
            .loveGiftList()
            .`as`(RxLifecycleUtils.bindLifecycle())
            .subscribe(object : HttpObserver<List<LoveGift>>() {
                override fun onError(e: HttpErrorException) {
                    ToastUtils.show(e.message)
                }

                // A non-empty list shows the first gift in the header and restores the controls;
                // an empty one hides them and shows the empty hint.
                override fun onSuccess(loveItems: List<LoveGift>) {
                    dataList.clear()
                    if (loveItems.isNotEmpty()) {
                        dataList.addAll(loveItems)
                        showEmptyView(false)
                        setSelGiftInfo(loveItems[0])
                        adapter?.setNewData(dataList)
                    } else {
                        showEmptyView(true)
                        adapter?.setNewData(null)
                    }
                }
            })
    }

    private fun getLoveCoin() {
        ActivityLoveApi.getInstance()
            .activityLovePropNum(2)
            .`as`(RxLifecycleUtils.bindLifecycle())
            .subscribe(object : HttpObserver<String>() {
                // Errors are ignored, so the shown balance stays as it was.
                override fun onError(e: HttpErrorException) {}

                override fun onSuccess(result: String?) {
                    // A parse failure, or a missing count that cannot unbox into the Int
                    // parameter, throws inside runCatching and is dropped.
                    runCatching {
                        val jsonObj = JSON.parseObject(result ?: "")
                        val coinNum = jsonObj.getInteger("activitiyCoin")
                        setDiamond(coinNum)
                    }
                }
            })
    }

    private fun initClick() {
        ViewClickUtil.setClickListener(findViewById(R.id.iv_my_all_card_bg), this)
        ViewClickUtil.setClickListener(findViewById(R.id.tv_play_desc), this)
        ViewClickUtil.setClickListener(findViewById(R.id.tv_play_record), this)
        ViewClickUtil.setClickListener(findViewById(R.id.tv_lucky_value), this)
        findViewById<AppCompatTextView>(R.id.tv_skip_open_anim).setOnClickListener(this)

        // The three draw buttons get press scaling, then route to onClick, where each one sets its
        // own declaration.
        ViewClickUtil.scalePress(findViewById(R.id.cons_xy1), 0.9f, 100)
        ViewClickUtil.scalePress(findViewById(R.id.cons_xy10), 0.9f, 100)
        ViewClickUtil.scalePress(findViewById(R.id.cons_xy50), 0.9f, 100)
        findViewById<ConstraintLayout>(R.id.cons_xy1).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.cons_xy10).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.cons_xy50).setOnClickListener(this)

    }

    private fun initMp4View() {
        // Idle animation, looped with Int.MAX_VALUE as the repeat count; showPlayMp4View hides it
        // during a draw and shows it again afterwards.
        val player: Mp4AlphaPlayView = findViewById(R.id.mp4AlphaPlayViewDef)
        player.playAlphaMp4Anim(
            "https://files.example/kimg/choujiang/xymoren.mp4.zip", Int.MAX_VALUE
        )
    }

    private fun initView() {
        ViewClickUtil.setDrawableLeft(
            findViewById(R.id.tv_xy_1), R.mipmap.ic_love_xy_card_small, DensityUtils.dp2px(18f), DensityUtils.dp2px(20f)
        )
        ViewClickUtil.setDrawableLeft(
            findViewById(R.id.tv_xy_10), R.mipmap.ic_love_xy_card_small, DensityUtils.dp2px(18f), DensityUtils.dp2px(20f)
        )
        ViewClickUtil.setDrawableLeft(
            findViewById(R.id.tv_xy_50), R.mipmap.ic_love_xy_card_small, DensityUtils.dp2px(18f), DensityUtils.dp2px(20f)
        )
        findViewById<RecyclerView>(R.id.rv_gift).layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        // Each row shows icon, name and formatted price. The progress bar appears only when
        // fullCourage is positive, and the row is highlighted when its adapterPosition equals
        // selGiftPos.
        adapter = object : BaseQuickAdapter<LoveGift, BaseViewHolder>(R.layout.item_love_new_gift) {
            override fun convert(holder: BaseViewHolder, item: LoveGift) {
                ImageLoader.loadImage(context, holder.getView(R.id.iv_love_gift), item.giftIconUrl)
                holder.setText(R.id.tv_love_name, item.giftName)
                holder.setText(R.id.tv_love_diamond, StringUtils.formatNumber(item.giftDiamondNum.toString()))
                val midProgress = holder.getView<LoveNewProgressLayout>(R.id.love_progress)
                if (item.fullCourage <= 0) {
                    midProgress.isVisible = false
                } else {
                    midProgress.isVisible = true
                    midProgress.setMaxProgress(item.fullCourage)
                    midProgress.setProgress(item.cumulationCourage)
                }
                val bgCons: ConstraintLayout = holder.getView(R.id.cons_love_gift)
                ViewClickUtil.scalePress(bgCons, 0.9f, 100)
                bgCons.setBackgroundResource(
                    if (selGiftPos == holder.adapterPosition)
                        R.mipmap.ic_love_new_sel_gift_bg
                    else
                        R.mipmap.ic_love_new_gift_bg
                )
            }
        }
        // Selection is refused during a draw. notifyDataSetChanged is used because both the old
        // and the new highlighted rows must be redrawn.
        adapter?.setOnItemClickListener { adapter, view, position ->
            if (isLotteryStateShowTip()) return@setOnItemClickListener
            if (adapter.data.size <= position) {
                return@setOnItemClickListener
            }
            val tempPosition = position
            val loveItem = adapter.data.get(tempPosition) as? LoveGift ?: return@setOnItemClickListener
            selGiftPos = tempPosition
            setSelGiftInfo(loveItem)
            adapter.notifyDataSetChanged()
        }
        findViewById<RecyclerView>(R.id.rv_gift).adapter = adapter
    }

    /**
     * Shared busy guard: when a draw is in progress it shows the wait toast and returns true.
     * onClick, item clicks and lottery() each call it.
     */
    private fun isLotteryStateShowTip(): Boolean = if (isLotteryState()) {
        ToastUtils.show(context.getString(R.string.please_wait_win))
        true
    } else {
        false
    }

    /**
     * Checks run in order: juvenile mode, busy state, selection in range, gift status, balance.
     * Each failing check except the range check shows a message and returns without a request.
     */
    private fun lottery() {
        if (UserSession.isJuvenileMode()) {
            ToastUtils.show(context.getString(R.string.str_juvenile_use_restrict))
            return
        }
        if (isLotteryStateShowTip()) {
            return
        }
        if (selGiftPos >= dataList.size) {
            return
        }
        val tempGift = dataList[selGiftPos]
        // A gift with status 0 only shows the R.string.over message.
        if (tempGift.status == 0) {
            ToastUtils.show(R.string.over)
            return
        }
        // Example: balance 15, everyUseDia 2, declaration 10 gives 15 < 20, so the shop prompt
        // shows and nothing is sent.
        if (myLoveCoin < tempGift.everyUseDia * declaration) {
            showToast()
            return
        }
        // The animation starts before the request. With animations off, showPlayMp4View returns at
        // once and isDelaySucTime stays true, so onSuccess shows the dialog directly.
        showPlayMp4View(true)
        // The subscription is kept in lotteryDisposable through onSubscribe; isLotteryState reads
        // it, and onDetachedFromWindow disposes it.
        ActivityLoveApi.getInstance()
            .loveLottery(tempGift.activityConfigId, declaration, LiveRoomManager.getInstance().roomId)
            .subscribe(object : HttpObserver<LoveLottery>() {
                override fun onError(e: HttpErrorException) {
                    lotteryDisposable = null
                    // Errors with code 1 are silent; any error clears the busy state, but an
                    // animation already started still plays out.
                    if (e.code != 1) ToastUtils.show(e.message)
                }

                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    lotteryDisposable = d
                }

                // mLotteryResult is assigned before showResultDialog, which clears it. If the
                // dialog shows now, the timer will not show it again. If the animation is still
                // before its result point, the stored result waits for the timer's doFinally or
                // the animation's end.
                override fun onSuccess(lotteryResult: LoveLottery) {
                    setDiamond(lotteryResult.activitiyCoin)
                    updateLottery(tempGift, lotteryResult)
                    mLotteryResult = lotteryResult
                    if (isDelaySucTime) showResultDialog(lotteryResult)
                    lotteryDisposable = null
                }

            })

    }

    /**
     * Mirrors the list row logic for the header's vertical bar and its label: hidden when
     * fullCourage <= 0, otherwise filled to cumulationCourage.
     */
    private fun setLuckyValueProgress(tempGift: LoveGift?) {
        if (tempGift == null) return
        if (tempGift.fullCourage <= 0) {
            findViewById<LoveVerticalProgressView>(R.id.lucky_value_progress).visibility = GONE
            findViewById<AppCompatTextView>(R.id.tv_lucky_value).visibility = GONE
        } else {
            findViewById<LoveVerticalProgressView>(R.id.lucky_value_progress).visibility = VISIBLE
            findViewById<AppCompatTextView>(R.id.tv_lucky_value).visibility = VISIBLE
            findViewById<LoveVerticalProgressView>(R.id.lucky_value_progress).setMaxProgress(tempGift.fullCourage)
            findViewById<LoveVerticalProgressView>(R.id.lucky_value_progress).setProgress(tempGift.cumulationCourage)
        }
    }

    /**
     * The choice is stored in UserSession so the next panel starts with it. Turning animations off
     * sets isDelaySucTime to true, because without a playing animation nothing else would set it
     * back. The check icon is shown when animations are off.
     */
    private fun setOpenPlayAnim(isOpenPlayAnim: Boolean) {
        this.isOpenPlayAnim = isOpenPlayAnim
        UserSession.setOpenPlayAnim(isOpenPlayAnim)
        if (!isOpenPlayAnim) {
            isDelaySucTime = true
        }
        findViewById<AppCompatTextView>(R.id.tv_skip_open_anim).setCompoundDrawablesWithIntrinsicBounds(
            if (!isOpenPlayAnim)
                R.mipmap.ic_love_new_check_anim
            else
                R.mipmap.ic_love_new_uncheck_anim,
            0, 0, 0
        )
    }

    /**
     * Button labels are everyUseDia times 1, 10 and 50; everyUseDia 3 gives x3, x30 and x150.
     */
    private fun setSelGiftInfo(item: LoveGift?) {
        if (item == null) {
            return
        }
        findViewById<AppCompatTextView>(R.id.tv_gift_name).text = item.giftName
        findViewById<AppCompatTextView>(R.id.tv_xy_1).text = "x${item.everyUseDia * 1}"
        findViewById<AppCompatTextView>(R.id.tv_xy_10).text = "x${item.everyUseDia * 10}"
        findViewById<AppCompatTextView>(R.id.tv_xy_50).text = "x${item.everyUseDia * 50}"
        ImageLoader.loadImage(context, findViewById(R.id.iv_gift_icon), item.giftIconUrl)
        setLuckyValueProgress(item)
    }

    /**
     * Toggles every gift and draw control against the empty hint as one group.
     */
    private fun showEmptyView(isEmpty: Boolean = false) {
        ViewClickUtil.setDrawableTop(
            findViewById(R.id.tv_empty), R.mipmap.ic_love_wishing_record_empty, DensityUtils.dp2px(195f), DensityUtils.dp2px(141f)
        )
        findViewById<TextView>(R.id.tv_empty).isVisible = isEmpty
        findViewById<ConstraintLayout>(R.id.cons_xy1).isVisible = !isEmpty
        findViewById<ConstraintLayout>(R.id.cons_xy10).isVisible = !isEmpty
        findViewById<ConstraintLayout>(R.id.cons_xy50).isVisible = !isEmpty
        findViewById<RecyclerView>(R.id.rv_gift).isVisible = !isEmpty
        findViewById<AppCompatTextView>(R.id.tv_gift_name).isVisible = !isEmpty
        findViewById<AppCompatTextView>(R.id.tv_lucky_title).isVisible = !isEmpty
        findViewById<AppCompatImageView>(R.id.iv_lucky_icon).isVisible = !isEmpty
        findViewById<AppCompatTextView>(R.id.tv_skip_open_anim).isVisible = !isEmpty
        findViewById<AppCompatTextView>(R.id.tv_lucky_value).isVisible = !isEmpty
        findViewById<LoveVerticalProgressView>(R.id.lucky_value_progress).isVisible = !isEmpty
    }

    /**
     * The popup is 194 by 107 dp, placed 5 dp below the anchor, and closes when its content is
     * tapped.
     */
    private fun showLuckyValueDescPop(anchor: View?) {
        if (anchor == null) {
            return
        }
        val contentView: View = LayoutInflater.from(context).inflate(R.layout.pop_love_value_desc, null, false)
        val popupWindow = PopupWindow(
            contentView, DensityUtils.dp2px(194f), DensityUtils.dp2px(107f)
        )
        contentView.setOnClickListener { popupWindow.dismiss() }
        popupWindow.isTouchable = true
        popupWindow.isFocusable = true
        popupWindow.showAsDropDown(anchor, 0, DensityUtils.dp2px(5f), Gravity.START or Gravity.BOTTOM)
    }

    /**
     * Does nothing when animations are off. Showing sets isDelaySucTime to false, which marks the
     * panel busy, and hides the bobbing idle views. Hiding stops the player and restarts the
     * bobbing.
     */
    private fun showPlayMp4View(isShow: Boolean) {
        if (!isOpenPlayAnim) {
            return
        }
        findViewById<Mp4AlphaPlayView>(R.id.mp4AlphaPlayViewPlaying).isVisible = isShow
        if (isShow) {
            isDelaySucTime = false
            findViewById<Mp4AlphaPlayView>(R.id.mp4AlphaPlayViewPlaying).playAlphaMp4Anim(
                "https://files.example/kimg/choujiang/xychoujiang.mp4.zip",
                action = object : Mp4AlphaPlayView.PlayerAction {
                    override fun onDownloadFinished(finish: Boolean) = Unit

                    // The result point is one second after playback starts, not after the tap.
                    override fun onStart() {
                        startDelayTimeSuc()
                    }

                    // Completion also re-enables drawing, in case the result point has not yet
                    // fired, and shows a result that waited for it (the animation may never start).
                    override fun onComplete(boolean: Boolean) {
                        showPlayMp4View(false)
                        isDelaySucTime = true
                        mLotteryResult?.let { showResultDialog(it) }
                    }
                }
            )
            findViewById<Mp4AlphaPlayView>(R.id.mp4AlphaPlayViewDef).clearAnimation()
            findViewById<AppCompatImageView>(R.id.iv_gift_icon).clearAnimation()
        } else {
            findViewById<Mp4AlphaPlayView>(R.id.mp4AlphaPlayViewPlaying).stopPlay()
            startGiftViewAnim()
        }
        findViewById<Mp4AlphaPlayView>(R.id.mp4AlphaPlayViewDef).isVisible = !isShow
        findViewById<AppCompatImageView>(R.id.iv_gift_icon).isVisible = !isShow
    }

    /**
     * mLotteryResult is cleared first, so whichever of onSuccess, the timer or onComplete comes
     * later finds nothing and opens no second dialog. Continue runs lottery() again with the same
     * gift and declaration, so all of its checks apply again.
     */
    private fun showResultDialog(lottery: LoveLottery) {
        mLotteryResult = null
        LoveWishingResultDialog.showResultDialog(
            context, lottery, isOpenPlayAnim, object : LoveWishingResultDialog.ResultActionListener {
                override fun onContinue() {
                    this@LoveNewMainView.lottery()
                }
            }
        )
    }

    /**
     * The toast stays for 5000 ms; choosing to jump opens the same shop as the card background
     * click.
     */
    private fun showToast() {
        ToastDialog.show(context, context.getString(R.string.str_wishing_card_not_hint), 5000) { jump ->
            if (jump) {
                PropsShopActivity.startActivity(context, 1)
            }
        }
    }

    /**
     * An earlier timer is disposed before a new one starts. doFinally runs on disposal as well as
     * on completion, so disposing also releases the busy flag and shows any waiting result.
     */
    private fun startDelayTimeSuc() {
        delayTimeSuc?.let {
            if (!it.isDisposed) {
                delayTimeSuc?.dispose()
            }
        }
        delayTimeSuc = Observable.timer(1, TimeUnit.SECONDS)
            .compose(RxLifecycleUtils.applySchedulers())
            .doFinally {
                isDelaySucTime = true
                mLotteryResult?.let { showResultDialog(it) }
            }
            .subscribe()
    }

    /**
     * Moves the views 0 to 4.5 dp down over one second, reversing forever with a sine ease. One
     * Animation object is shared by both views so they move in step.
     */
    private fun startGiftViewAnim() {
        val animation = TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.ABSOLUTE, DensityUtils.dp2px(4.5f).toFloat()
        ).apply {
            duration = 1000L
            repeatCount = Animation.INFINITE
            repeatMode = Animation.REVERSE
            interpolator = CubicBezierInterpolators.index(CubicBezierInterpolators.Type.EASE_IN_OUT_SINE)
        }
        findViewById<Mp4AlphaPlayView>(R.id.mp4AlphaPlayViewDef).animation = animation
        findViewById<AppCompatImageView>(R.id.iv_gift_icon).animation = animation
        animation.start()
    }

    /**
     * Only a positive fullCourage from the server updates anything. The gift is changed in place,
     * so its list row and the header bar both show the new progress.
     */
    private fun updateLottery(gift: LoveGift, lottery: LoveLottery) {
        if (lottery.fullCourage <= 0) return
        gift.fullCourage = lottery.fullCourage
        gift.cumulationCourage = lottery.cumulationCourage
        val index = dataList.indexOf(gift)
        if (index >= 0) {
            adapter?.notifyItemChanged(index)
        }
        setLuckyValueProgress(gift)
    }

    /**
     * && binds tighter than ||: the panel is busy while a request is live or while the result
     * point has not yet passed.
     */
    fun isLotteryState(): Boolean {
        return lotteryDisposable != null && !lotteryDisposable!!.isDisposed || !isDelaySucTime
    }

    /**
     * The busy guard also blocks the shop, popup, listener and animation toggle clicks, not just
     * the draw buttons.
     */
    override fun onClick(v: View?) {
        if (isLotteryStateShowTip()) return
        when (v?.id) {
            R.id.iv_my_all_card_bg -> PropsShopActivity.startActivity(context, 1)
            R.id.tv_lucky_value -> {
                showLuckyValueDescPop(findViewById<AppCompatTextView>(R.id.tv_lucky_value))
            }
            R.id.tv_play_desc -> {
                listener?.onGiftListClick(dataList)
            }
            R.id.tv_play_record -> {
                listener?.onRecordClick()
            }
            R.id.tv_skip_open_anim -> {
                setOpenPlayAnim(!isOpenPlayAnim)
            }
            R.id.cons_xy1 -> {
                declaration = 1
                lottery()
            }
            R.id.cons_xy10 -> {
                declaration = 10
                lottery()
            }
            R.id.cons_xy50 -> {
                declaration = 50
                lottery()
            }
        }
    }

    /**
     * mLotteryResult is cleared before the timer is disposed, so the doFinally that disposal
     * triggers cannot open a dialog for a detached view.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mLotteryResult = null
        delayTimeSuc?.let {
            if (!it.isDisposed) {
                delayTimeSuc?.dispose()
            }
        }
        delayTimeSuc = null
        lotteryDisposable?.let {
            if (!it.isDisposed) {
                lotteryDisposable?.dispose()
            }
        }
        lotteryDisposable = null
    }

    /**
     * Public so the host can push a balance too; the lookup is null-safe.
     */
    fun setDiamond(coin: Int) {
        myLoveCoin = coin
        findViewById<AppCompatTextView>(R.id.tv_diamond_count)?.let {
            it.text = StringUtils.formatNumber(myLoveCoin.toString())
        }
    }


    /**
     * Callbacks to the host; onGiftListClick receives dataList itself, so changes the host makes
     * reach this panel's list.
     */
    interface Listener {
        fun onRecordClick()
        fun onGiftListClick(list: MutableList<LoveGift>)
    }
}
