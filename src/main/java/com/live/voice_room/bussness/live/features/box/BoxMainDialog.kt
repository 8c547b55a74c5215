/*
 * Shows a bottom popup for a lottery activity with two scenes, picked by a radio group whose first
 * button means scene 1 and any other means scene 2. onCreate wires the listeners, checks the
 * starting scene and calls switchScenes, which clears the old config and fetches the new one; a
 * successful fetch fills the screen through initUI. A draw runs clickLottery, then lottery, then
 * the LotteryAnimView animation, and ends in its end callback. The doLottery flag is set for that
 * whole span and blocks clicks, scene changes and dismiss. The popup is registered on EventBus in
 * onCreate and unregistered in dismiss; chat notices update the multiplier and trigger
 * refreshConfigData.
 */
package com.live.voice_room.bussness.live.features.box

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.fengyou.books.R
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.rx.RxLifecycleUtils
import com.hray.library.widget.refresh.VShowAnimImageView
import com.live.voice_room.bussness.chat.data.bean.BaseChat
import com.live.voice_room.bussness.live.data.bean.PropBusVo
import com.live.voice_room.bussness.live.features.box.data.ActivityKoiApi
import com.live.voice_room.bussness.live.features.box.data.bean.KoiConfig
import com.live.voice_room.bussness.live.features.box.data.bean.KoiLottery
import com.live.voice_room.bussness.live.features.box.data.im.KoiMultipleNotice
import com.live.voice_room.bussness.live.features.box.view.BoxGiftWheelView
import com.live.voice_room.bussness.live.features.box.view.BoxPlayerView
import com.live.voice_room.bussness.live.features.box.view.BoxRankView
import com.live.voice_room.bussness.live.features.box.view.BoxResultNewDialog
import com.live.voice_room.bussness.live.features.box.view.activity.PropsShopActivity
import com.live.voice_room.bussness.live.features.box.view.widget.LotteryAnimView
import com.live.voice_room.bussness.live.features.box.view.widget.LuckProgressContorlView
import com.live.voice_room.bussness.live.features.box.view.widget.MultipleCountTimeView
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.common.dialog.ToastDialog
import com.live.voice_room.event.ActivityCoinBus
import com.lxj.xpopup.core.BottomPopupView
import ff.ViewClickUtil
import io.reactivex.disposables.Disposable
import nk.StringUtils
import nk.UserSession
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import qg.GlobalAppBus
import com.fengyou.books.R.id as ViewIds
import util.ClickGuard
import we.DensityUtils
import we.ToastUtils
import com.hray.library.util.http.HttpObserver
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import com.alibaba.fastjson.JSON

/**
 * 鱼塘 Dialog
 */
class BoxMainDialog (context: Context):BottomPopupView(context),View.OnClickListener{
    companion object{

        fun open(context: Context) {
        }

        fun openWithScene(context: Context, initScene: Int) {
        }

        /** Opens the lucky box over [context]'s activity at [scene] (1 fish, 2 shrimp). */
        fun show(context: Context, scene: Int = 1) {
            // initScene is set on the new instance before show(), so it is already in place when
            // onCreate reads it to check a scene button and load the first scene.
            com.lxj.xpopup.XPopup.Builder(context).asCustom(BoxMainDialog(context).also { it.initScene = scene }).show()
        }

    }

    /**
     * Null means there is no usable config for the current scene: clickLottery refuses to draw,
     * baseChatEvent ignores notices, and the animation-end callback only clears doLottery.
     */
    private var koiConfig: KoiConfig?  = null

    //初始化场景 1-捕鱼 2-捕虾
    private     var initScene = 1

    //当前玩家饵料
    private     var currBoxCoin = 0

    //是否正在抽奖中
    private     var doLottery = false

    //抽奖请求
    private   var doLotteryDisposable: Disposable?  = null

    //活动是否已经结束
    private     var isActivityFinish = false


    /**
     * 清理数据
     */
    private fun cleanData() {
        // This only acts when a config is held, and it empties the gift wheel so a previous
        // scene's gifts are not left on screen while the next config loads.
        koiConfig?.let {
            koiConfig = null
            findViewById<BoxGiftWheelView>(ViewIds.giftWheelView).showGiftList(null)
        }
    }

    /**
     * 抽奖
     */
    fun clickLottery(num: Int) {
        // The activity-over check runs before the config check, so an ended activity shows the
        // "over" message even though its config was never loaded.
        if (isActivityFinish) {
            ToastUtils.show(context.getString(R.string.over))
            return
        }

        if (koiConfig == null) {
            ToastUtils.show(context.getString(R.string.get_config_failure))
            return
        }

        lottery(num)
    }

    /**
     * 获取配置信息
     */
    private fun getConfigData() {
        // The scene is read from the radio buttons at request time, and the subscription is bound
        // to the lifecycle so it ends with the popup.
        ActivityKoiApi.getInstance().getConfig(getScenes(), LiveRoomManager.getInstance().roomId)
            .`as`(RxLifecycleUtils.bindLifecycle())
            .subscribe(object : HttpObserver<KoiConfig>() {
                override fun onError(e: HttpErrorException?) {
                    // Error code 3 means the activity has ended here: initUI then takes its ended
                    // branch. Any other error drops the config and shows a toast.
                    val isFinish = e != null && e.code == 3;

                    if (isFinish) {
                        isActivityFinish = true
                        initUI()
                    } else {
                        koiConfig = null
                        ToastUtils.show(context.getString(R.string.get_config_failure))
                    }
                }

                override fun onSuccess(config: KoiConfig?) {
                    isActivityFinish = false
                    // Responses for a scene the user has already left are dropped. For example,
                    // scene 1 is requested, the user switches to 2, the reply has scene 1, and 1
                    // != 2, so it is ignored. isActivityFinish is reset even in that case.
                    if (config == null || config.scene != getScenes()) return

                    koiConfig = config
                    initUI()
                }
            })
    }

    /**
     * 获取当前场景 1-捕鱼 2-捕虾
     */
    private fun getScenes(): Int {
        // Only the first child's checked state is read: if it is checked the scene is 1, otherwise
        // 2, even when no button is checked.
        val childAt = findViewById<RadioGroup>(ViewIds.sceneRadioGroup).getChildAt(0) as RadioButton
        return if (childAt.isChecked) {
            return 1
        } else 2
    }

    /**
     * 初始化ui
     */
    private fun initUI() {
        // The ended branch zeroes the balance, costs and luck bar and hides the multiplier and
        // rank; the active branch needs a config for everything after the balance.
        if (!isActivityFinish) {
            // This runs before the null check, so with no config the shown balance and currBoxCoin
            // become 0.
            setMyBait(koiConfig?.activitiyCoin?:0)

            //不显示活动界面不初始化
            if (koiConfig == null) return
            //更新礼物
            findViewById<BoxGiftWheelView>(ViewIds.giftWheelView).showGiftList(koiConfig?.gifts)

            //初始化配置
            findViewById<LotteryAnimView>(ViewIds.lotteryAnimView).switchDefaultUI(if (getScenes() == 1) 1 else 2)

            //更新赢取数
            setWinNum(koiConfig?.everyUseDia, koiConfig?.tensUseDia)

            //历史战绩
            findViewById<ImageView>(ViewIds.rankImg).visibility =
                if (koiConfig != null && koiConfig?.viewRank == 1) View.VISIBLE else View.INVISIBLE

            //初始化倍率
            findViewById<MultipleCountTimeView>(ViewIds.multipleCountTimeView).setData(
                koiConfig?.multiplier?:0,
                koiConfig?.overDuration?:0
            )
            //幸运值
            val maxLucky = koiConfig?.maxLucky
            // Missing luck values fall back to 0 before they reach the progress view.
            var nowLucky = koiConfig?.nowLucky
            var lucky = koiConfig?.lucky
            findViewById<LuckProgressContorlView>(ViewIds.luckProgressView).setData(
                    maxLucky?:0, nowLucky?:0,
                    lucky?:0
            )
        } else {
            //活动结束 UI
            //礼物横幅
            findViewById<BoxGiftWheelView>(ViewIds.giftWheelView).showGiftList(null)
            //更新赢取数
            setWinNum(0, 0)
            //历史战绩
            findViewById<ImageView>(ViewIds.rankImg).visibility = View.INVISIBLE
            //隐藏倍率
            findViewById<MultipleCountTimeView>(ViewIds.multipleCountTimeView).visibility = View.GONE
            //幸运值
            findViewById<LuckProgressContorlView>(ViewIds.luckProgressView).setData(0, 0, 0)
            //更新玩家余额
            setMyBait(0)
        }
    }

    /**
     * 抽奖
     * @param num 数量
     */
    private fun lottery(num: Int) {
        // One draw at a time. The flag stays set from here until the animation ends, or until the
        // request fails or is disposed.
        if (doLottery) {
            ToastUtils.show(context.getString(R.string.please_wait_win))
            return
        }
        // A num of 1 uses the single cost and any other num uses the ten cost. For example, with
        // num 10, tensUseDia 100 and currBoxCoin 80, 80 < 100, so the top-up prompt appears and no
        // request is sent.
        val useValue = if (num == 1) koiConfig?.everyUseDia else koiConfig?.tensUseDia
        // A missing cost counts as 0, so the balance check passes.
        if (currBoxCoin < useValue?:0) {
            showBalanceNotTips()
            return
        }

        //抽奖
        doLottery = true
        // The scene is worked out inline with the same first-child rule as getScenes.
        ActivityKoiApi.getInstance()
            .lottery(
                if ((findViewById<RadioGroup>(ViewIds.sceneRadioGroup).getChildAt(0) as RadioButton).isChecked) 1 else 2, //活动场次
                num, //抽奖个数 int
                LiveRoomManager.getInstance().roomId //房间ID
            ) .doFinally {
                // doFinally runs after the observer's terminal callbacks. onSuccess has already
                // set the disposable to null, so the flag stays set for the animation. When the
                // request is disposed instead, the disposable is still held and the flag is
                // cleared here.
                if (doLotteryDisposable != null) {
                    doLottery = false
                }
            }
            .`as`(RxLifecycleUtils.bindLifecycle())
            .subscribe(
                object : HttpObserver<KoiLottery>(HttpObserver.ApiObserverOptions()) {

                    override fun onError(e: HttpErrorException?) {
                        // Here code 3 means the balance is too low, which differs from its meaning
                        // for the config request; other errors only unlock.
                        doLottery = false
                        doLotteryDisposable = null
                        if (e != null && e.code == 3) {
                            //余额不足
                            showBalanceNotTips()
                        }
                    }

                    override fun onSuccess(lottery: KoiLottery?) {
                        // Clearing the disposable first keeps doFinally from unlocking, so
                        // doLottery stays true until LotteryAnimView reports onAnimEnd.
                        doLotteryDisposable = null

                        //设置账户余额
                        UserSession.setDiamondBalance(lottery?.diamondAalance?:0L)
                        LiveRoomManager.getInstance().roomInfo?.diamondAalance = lottery?.diamondAalance.toString()

                        //更新玩家余额
                        setMyBait(lottery?.activitiyCoin?:0)

                        //第一抽展示
                        findViewById<LotteryAnimView>(ViewIds.lotteryAnimView).switchLottery(
                            if(getScenes() != 1)  2 else 1, lottery
                        )

                        //幸运进度条
                        findViewById<LuckProgressContorlView>(ViewIds.luckProgressView).setData(
                                lottery?.maxLucky?:0,
                                lottery?.nowLucky?:0,
                                koiConfig?.lucky?:0
                        )

                    }

                    // The disposable is kept so dismiss can cancel the request and doFinally can
                    // tell a disposal from a success.
                    override fun onSubscribe(d: Disposable) {
                        doLotteryDisposable = d
                    }

                })
    }

    /**
     * 更新活动配置
     */
    private fun refreshConfigData() {
        // Unlike getConfigData, a successful refresh only swaps the config and redraws the luck
        // bar. Both callbacks do nothing once the popup is no longer shown.
        ActivityKoiApi.getInstance().getConfig(getScenes(), LiveRoomManager.getInstance().roomId)
            .`as`(RxLifecycleUtils.bindLifecycle())
            .subscribe(object : HttpObserver<KoiConfig>() {
                override fun onError(e: HttpErrorException?) {
                    //弹窗不显示不执行
                    if (!isShow) return

                    val isFinish = e != null && e.code == 3
                    if (isFinish) {
                        isActivityFinish = true
                        initUI()
                    } else {
                        koiConfig = null
                        ToastUtils.show(context.getString(R.string.get_config_failure))
                    }
                }

                override fun onSuccess(config: KoiConfig?) {
                    //弹窗不显示不执行
                    if (!isShow) return

                    isActivityFinish = false
                    //幸运进度条
                    if (config == null || config.scene != getScenes()) {
                        // A reply for another scene is ignored, but isActivityFinish has already
                        // been reset above.
                        return
                    }

                    koiConfig = config
                    // config is non-null here because of the check above, so its luck fields are
                    // passed without defaults.
                    findViewById<LuckProgressContorlView>(ViewIds.luckProgressView).setData(
                            config.maxLucky,
                            config.nowLucky,
                            koiConfig?.lucky!!
                    )
                }
            })
    }

    /**
     * 抽奖触摸事件
     */
    inner class LotteryTouchListener : View.OnTouchListener {
        /**
         * While a draw runs, the touch-down on a scene button is consumed so the button cannot
         * become checked and switchScenes is not triggered. Returning false otherwise lets the
         * normal radio handling go on.
         */
        @SuppressLint("ClickableViewAccessibility")
        override     fun onTouch(v: View?, event: MotionEvent?):Boolean {
            if (event?.action != MotionEvent.ACTION_DOWN) return false
            if (doLottery) {
                ToastUtils.show(context.getString(R.string.please_wait_win))
                return true
            }
            return false
        }
    }

    /**
     * 设置鱼塘饵
     * @param num Int
     */
    private fun setMyBait(num: Int) {
        // currBoxCoin is the value lottery compares each draw's cost against, so every balance
        // update must go through here.
        currBoxCoin = num
        findViewById<TextView>(ViewIds.myBaitTv).text = StringUtils.formatNumber(num)
    }

    /**
     * 设置赢取数
     * @param num1 用于1个 鱼饵
     * @param num2 用于10个 鱼饵
     */
    private fun setWinNum(num1: Int?, num2: Int?) {
        // setCompoundDrawablesRelative draws a drawable at its current bounds, so the 9x12 dp
        // bounds are set first; the same drawable is shared by both cost labels.
        val drawable = ContextCompat.getDrawable(context, R.mipmap.ic_live_box_coin)!!
        drawable.setBounds(0, 0, DensityUtils.dp2px(9f), DensityUtils.dp2px(12f))
        findViewById<TextView>(ViewIds.againOneNumTv).text = num1.toString()
        findViewById<TextView>(ViewIds.againOneNumTv).setCompoundDrawablesRelative(drawable, null, null, null)
        findViewById<TextView>(ViewIds.againTenNumTv).text = num2.toString()
        findViewById<TextView>(ViewIds.againTenNumTv).setCompoundDrawablesRelative(drawable, null, null, null)
    }

    /**
     * 余额不足提示
     */
    private fun showBalanceNotTips() {
        // The dialog's callback opens the props shop only when isClick is true.
        ToastDialog.show(
            context,
            context.getString(R.string.str_battery_not_hint),
            5000
        ) { isClick: Boolean ->
            if (isClick) {
                PropsShopActivity.startActivity(context)
            }
        }
    }

    /**
     * 切换场景
     * @param scenes 1-捕鱼 2-捕虾
     */
    private fun switchScenes(scenes: Int) {
        // The order is: stop the multiplier timer, clear the old config, start the fetch, then
        // restyle the buttons. A scene other than 1 or 2 still fetches but leaves the styles
        // unchanged.
        findViewById<MultipleCountTimeView>(ViewIds.multipleCountTimeView).hideTimeView()
        //清空数据
        cleanData()

        //获取配置
        getConfigData()

        //设置场景按钮样式
        when (scenes) {
            1 -> {
                findViewById<RadioButton>(ViewIds.fishPondRadio).setBackgroundResource(R.mipmap.ic_live_box_radio_1_check)
                findViewById<RadioButton>(ViewIds.seaPondRadio).setBackgroundResource(R.mipmap.ic_live_box_radio_2)
            }
            2 -> {
                findViewById<RadioButton>(ViewIds.fishPondRadio).setBackgroundResource(R.mipmap.ic_live_box_radio_1)
                findViewById<RadioButton>(ViewIds.seaPondRadio).setBackgroundResource(R.mipmap.ic_live_box_radio_2_check)
            }
            else -> return
        }

    }

    /**
     * 倍率变更
     *
     * @param baseChat
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun baseChatEvent(baseChat: BaseChat) {
        // Group messages whose userId is not this room's id are ignored, and only type 557 is
        // handled.
        if (baseChat.isGroupMessage && baseChat.userId != LiveRoomManager.getInstance().roomId.toString())
            return
        if (baseChat.type == 557) {
            //倍率通知
            val data =
                JSON.parseObject(baseChat.data, KoiMultipleNotice::class.java)
            //不显示活动界面不更新界面
            if (koiConfig == null) return
            //不显示弹窗不执行
            if (!isShow) return

            // The notice must match both this room and the held config's scene before the timer is
            // reset and the config refreshed.
            if (data.roomId != LiveRoomManager.getInstance().roomId) return;
            //抽奖倍率
            if (koiConfig != null && data.scene == koiConfig?.scene) {
                findViewById<MultipleCountTimeView>(ViewIds.multipleCountTimeView).setData(
                    data.multiplier,
                    data.overDuration
                )
                // The refresh fetches the luck values that go with the new multiplier.
                refreshConfigData()
            }
        }
    }

    /**
     * 抽奖中不关闭
     */
    override    fun dismiss() {
        // Closing is refused during a draw. Otherwise the pending request is cancelled and the
        // EventBus registration made in onCreate is removed.
        if (doLottery) {
            ToastUtils.show(context.getString(R.string.please_wait_win))
            return
        }

        doLotteryDisposable?.dispose()
        EventBus.getDefault().unregister(this)
        super.dismiss()
    }

    /**
     * 界面
     */
    public override fun getImplLayoutId(): Int {
        return R.layout.live_box_view_main
    }

    /**
     * 点击事件
     *
     * @param v
     */
    override  fun onClick(v: View?) {

        // During a draw only the luck description stays clickable; other clicks show the wait
        // toast before the fast-click guard is checked.
        if (doLottery && v?.id != R.id.luckDescriptionView) {
            ToastUtils.show(context.getString(R.string.please_wait_win))
            return
        }

        if (ClickGuard.isFastClick()) return

        when (v?.id) {
            R.id.dismissImg -> {
                dismiss()
            }
            R.id.rankImg -> {
                findViewById<BoxRankView>(ViewIds.boxRankView).showView(getScenes())
            }
            R.id.playerDescriptionImg -> {
                findViewById<BoxPlayerView>(ViewIds.boxPlayerView).showView()
            }
            R.id.luckDescriptionView -> {
                findViewById<LinearLayout>(ViewIds.luckDescriptionView).visibility = View.GONE
            }
            // Both top-up entries hide the balance layout first, then open the shop only if the
            // user is logged in.
            R.id.getBaitTv, R.id.goRechargeTv -> {
                //充值引导
                findViewById<ConstraintLayout>(ViewIds.balanceEnoughLayout).visibility = View.GONE
                if (!UserSession.checkLogin()) return
                PropsShopActivity.startActivity(context)
            }
            R.id.againOneView -> {
                // Juvenile mode blocks both draw buttons before any balance or config check.
                if(UserSession.isJuvenileMode()) {
                    ToastUtils.show(context.getString(R.string.str_juvenile_use_restrict))
                    return
                }
                clickLottery(1)
            }
            R.id.againTenView -> {
                if(UserSession.isJuvenileMode()) {
                    ToastUtils.show(context.getString(R.string.str_juvenile_use_restrict))
                    return
                }
                clickLottery(10)
            }
            R.id.balanceEnoughLayout -> {
                findViewById<ConstraintLayout>(ViewIds.balanceEnoughLayout).visibility = View.GONE
            }
            else -> {
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    public override     fun onCreate() {
        super.onCreate()

        // This is paired with the unregister in dismiss; the @Subscribe methods receive events
        // only between the two.
        EventBus.getDefault().register(this)

        findViewById<ConstraintLayout>(ViewIds.contentLayout).setOnClickListener(this)
        findViewById<ImageView>(ViewIds.dismissImg).setOnClickListener(this)
        findViewById<ImageView>(ViewIds.rankImg).setOnClickListener(this)
        findViewById<ImageView>(ViewIds.playerDescriptionImg).setOnClickListener(this)
        findViewById<TextView>(ViewIds.getBaitTv).setOnClickListener(this)

        findViewById<ConstraintLayout>(ViewIds.againOneView).apply {
            ViewClickUtil.scalePress(this, 0.84f, 200)
            this.setOnClickListener(this@BoxMainDialog)
        }
        findViewById<ConstraintLayout>(ViewIds.againTenView).apply {
            ViewClickUtil.scalePress(this, 0.84f, 200)
            this.setOnClickListener(this@BoxMainDialog)
        }

        findViewById<LinearLayout>(ViewIds.luckDescriptionView).setOnClickListener(this)


        findViewById<ConstraintLayout>(ViewIds.balanceEnoughLayout).setOnClickListener(this)
        findViewById<TextView>(ViewIds.goRechargeTv).setOnClickListener(this)

        //场景按钮
        if (initScene == 1) {
            // The scene is checked before the change listener is attached, so this does not call
            // switchScenes; the first load is started explicitly near the end of onCreate.
            findViewById<RadioGroup>(ViewIds.sceneRadioGroup).check(R.id.fishPondTv)
        } else {
            findViewById<RadioGroup>(ViewIds.sceneRadioGroup).check(R.id.seaPondTv)
        }
        findViewById<RadioGroup>(ViewIds.sceneRadioGroup).setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override        fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                // fishPondTv maps to scene 1 and any other checked id maps to scene 2.
                switchScenes(if (checkedId == R.id.fishPondTv) 1 else 2)
            }
        })

        //抽奖触摸事件，拦截
        findViewById<RadioButton>(ViewIds.fishPondRadio).setOnTouchListener(LotteryTouchListener())
        // Each scene button gets its own listener instance; both read the dialog's doLottery flag.
        findViewById<RadioButton>(ViewIds.seaPondRadio).setOnTouchListener(LotteryTouchListener())


        findViewById<LuckProgressContorlView>(ViewIds.luckProgressView).onActionListener = (object :LuckProgressContorlView.OnActionListener {
            override        fun onAction() {
                // The luck description appears only when a config is loaded.
                koiConfig?.apply {
                    findViewById<TextView>(ViewIds.luckDescriptionTv).text = HtmlCompat.fromHtml(context.getString(R.string.box_title_des_2), HtmlCompat.FROM_HTML_MODE_LEGACY)
                    findViewById<LinearLayout>(ViewIds.luckDescriptionView).visibility = View.VISIBLE
                }
            }
        })

        //倍率监听
        findViewById<MultipleCountTimeView>(ViewIds.multipleCountTimeView).listener = (object : MultipleCountTimeView.OnTimeEndListener {
            // When the multiplier countdown ends, the config is refreshed to pick up the current
            // luck values.
            override         fun onTimeEnd() {
                //刷新活动配置
                refreshConfigData()
            }
        })
        findViewById<LotteryAnimView>(ViewIds.lotteryAnimView).onLotteryAnimListener = (object : LotteryAnimView.OnLotteryAnimListener {
            override         fun onAnimEnd(lottery: KoiLottery?) {
                //不显示活动界面不初始化
                if (koiConfig == null) {
                    doLottery = false
                    return
                }

                //弹窗结果显示
                BoxResultNewDialog.show(context, lottery, koiConfig, { num: Int ->
                    run {
                        //开启工人动画
                        findViewById<BoxGiftWheelView>(ViewIds.giftWheelView).restorationWorkerAnim()
                        findViewById<BoxGiftWheelView>(ViewIds.giftWheelView).showWinningAnim()
                        clickLottery(num)
                    }
                })
                //抽奖结束
                findViewById<LotteryAnimView>(ViewIds.lotteryAnimView).switchDefaultUI(if (getScenes() == 1) 1 else 2)

                //延迟200毫秒开启抽奖按钮
                findViewById<LotteryAnimView>(ViewIds.lotteryAnimView)?.postDelayed({ doLottery = false }, 200)

            }
        })

        //初始化UI
        setWinNum(0, 0)
        //切换场景
        switchScenes(initScene)

        //启动锦鲤动画， 等待配置接口结束展示锦鲤动画
        findViewById<VShowAnimImageView>(ViewIds.loadingAnimImg).startAnim()
        //等待缓存数据
        GlobalAppBus.awaitReady { success: Boolean ->
            //停止动画
            findViewById<VShowAnimImageView>(ViewIds.loadingAnimImg).post {
                // post moves this view work onto the UI thread through the view's handler. The
                // loading animation stops whatever the outcome.
                findViewById<VShowAnimImageView>(ViewIds.loadingAnimImg).stopAnim()
                findViewById<VShowAnimImageView>(ViewIds.loadingAnimImg).visibility = View.GONE

                // The draw area and both draw buttons are shown only when awaitReady reports
                // success; otherwise they keep their layout visibility and a toast is shown.
                if (success) {
                    //抽奖界面显示
                    findViewById<LotteryAnimView>(ViewIds.lotteryAnimView).visibility = View.VISIBLE
                    findViewById<ConstraintLayout>(ViewIds.againOneView).visibility = View.VISIBLE
                    findViewById<ConstraintLayout>(ViewIds.againTenView).visibility = View.VISIBLE
                } else {
                    ToastUtils.show(context.getString(R.string.get_config_failure))
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(dialogBusVo: PropBusVo) {
        //关闭自己
        if (dialogBusVo.type == 2) {
            // A PropBusVo of type 2 with isShowDialog false closes the popup, but dismiss still
            // refuses while a draw runs.
            if (!dialogBusVo.isShowDialog) {
                dismiss()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventUpdateMoney(activityCoinBus: ActivityCoinBus) {
        // Only type 1 coin events update the balance; they go through setMyBait, so the lottery
        // check sees the new value.
        if (activityCoinBus.type == 1) {
            //设置鱼塘饵
            setMyBait(activityCoinBus.coin)
        }
    }
}
