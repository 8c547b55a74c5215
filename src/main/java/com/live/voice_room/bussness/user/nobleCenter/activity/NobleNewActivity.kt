/*
 * Hosts five noble-tier pages in a ViewPager2 with a MagicIndicator tab bar and keeps them in step
 * with the user's noble state. Launcher.start packs the target tab type, user id, nickname, head
 * and useType into extras. initData reads them, registers with EventBus, adds a help button and
 * requests the noble record. initTabs builds the pages from the fields as they are when it runs,
 * so nobleRecord and expireTime must be set first. A type-560 chat message for the current user
 * updates UserSession and every page, while DiamondBus events and returns from a pause reload the
 * record quietly.
 */
package com.live.voice_room.bussness.user.nobleCenter.activity

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.fengyou.books.R
import com.hray.library.ui.base.HActivity
import com.hray.library.ui.base.mvp.HMvpPresenter
import com.hray.library.util.rx.RxLifecycleUtils
import com.live.voice_room.bussness.chat.data.bean.BaseChat
import com.live.voice_room.bussness.live.data.imresult.OpenNobleNotice
import com.live.voice_room.bussness.pay.activity.RechargeMasonryNewActivity
import com.live.voice_room.bussness.user.nobleCenter.data.NobleCenterApi
import com.live.voice_room.bussness.user.nobleCenter.data.bean.NobleRecord
import com.live.voice_room.bussness.user.nobleCenter.fragment.NobleNewFragment
import com.live.voice_room.event.DiamondBus
import com.live.voice_room.event.OpenNoble
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import com.alibaba.fastjson.JSON
import indicator.IndicatorBinder
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import nk.UserSession
import adapter.NobleFragmentAdapter
import org.greenrobot.eventbus.ThreadMode
import we.DensityUtils

/**
 * 新版本 騎士家園
 */
class NobleNewActivity : HActivity<HMvpPresenter<*>>() {

    companion object Launcher {
        fun start(context: Context, type: Int, id: Long, nickname: String?, head: String?, useType: Boolean) {
            // Returns without starting anything when UserSession.canOpenNoble() is false.
            if (!UserSession.canOpenNoble()) return
            val intent = Intent(context, NobleNewActivity::class.java)
            intent.putExtra("type", type)
            intent.putExtra("id", id)
            intent.putExtra("nickname", nickname)
            intent.putExtra("head", head)
            intent.putExtra("isUseType", useType)
            context.startActivity(intent)
        }

        fun startWithType(context: Context, type: Int, useType: Boolean = false){
            start(context, type, 0, "", "", useType)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.user_activity_noble_new;
    }

    override fun isSwipeBackEnabled(): Boolean {
        return false
    }

    var nobleRecord: NobleRecord? = null
    var expireTime: Long = 0
    var type = 0
    private var id: Long = 0
    private var nickname: String? = null
    private var head: String? = null
    var useType = false


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun BaseChatEvent(baseChat: BaseChat) {
        // Only messages of type 560 are parsed as an OpenNobleNotice; other chat types are ignored
        // here.
        if (baseChat.type == 560) {
            val openNobleNotice = JSON.parseObject(baseChat.data, OpenNobleNotice::class.java)
            // Notices about other users are dropped, so session state only changes for the
            // logged-in user.
            if (openNobleNotice.userId == UserSession.getUserId()) {
                UserSession.run {
                    setNobleType(openNobleNotice.nobleType)
                    saveNobleOpenType(openNobleNotice.nobleOpenType.toInt())
                    // userInfo is force-unwrapped, so a notice without it throws here, after the
                    // two type values have already been saved.
                    setDiamondBalance(openNobleNotice.userInfo!!.diamondAalance)
                }
                updateFragments(OpenNoble(openNobleNotice.expireTime))
                RechargeMasonryNewActivity.start(this)
            }

        }
    }

    fun loadNobleRecord(showLoading: Boolean = true) {
        if (!UserSession.isLogin()) return
        // If noble_my_record returns null, the safe calls skip the subscription. Otherwise
        // NobleRecordObserver receives the result, with showLoading and this activity passed to
        // it.
        NobleCenterApi.getInstance()
            .noble_my_record()
            ?.`as`(RxLifecycleUtils.bindLifecycle(this))
            ?.subscribe(NobleRecordObserver(showLoading, this))
    }

    fun initTabs() {
        val list = arrayListOf(
            getString(R.string.noble_1),
            getString(R.string.noble_2),
            getString(R.string.noble_3),
            getString(R.string.noble_4),
            getString(R.string.noble_5)
        )
        // Each page gets its tier number 1 to 5, along with the target user, record and expiry
        // held at this moment.
        fragments.add(NobleNewFragment.newInstance(1, id, nickname, head, nobleRecord, expireTime))
        fragments.add(NobleNewFragment.newInstance(2, id, nickname, head, nobleRecord, expireTime))
        fragments.add(NobleNewFragment.newInstance(3, id, nickname, head, nobleRecord, expireTime))
        fragments.add(NobleNewFragment.newInstance(4, id, nickname, head, nobleRecord, expireTime))
        fragments.add(NobleNewFragment.newInstance(5, id, nickname, head, nobleRecord, expireTime))
        val commonNavigator = CommonNavigator(this)
        commonNavigator.adapter = NobleNavigatorAdapter(list, this@NobleNewActivity)

        val pagerAdapter = NobleFragmentAdapter(fragments, this)
        findViewById<MagicIndicator>(R.id.indicator).run {
            navigator = commonNavigator
        }
        findViewById<ViewPager2>(R.id.viewpager).adapter = pagerAdapter
        findViewById<ViewPager2>(R.id.viewpager).offscreenPageLimit = fragments.size
        IndicatorBinder.bind(findViewById<MagicIndicator>(R.id.indicator), findViewById<ViewPager2>(R.id.viewpager))
        // Maps the one-based type to a page index: type 3 opens index 2 (the third tab), and type
        // 0 or below opens the first.
        findViewById<ViewPager2>(R.id.viewpager).setCurrentItem(if (type > 0) type - 1 else 0, false)
    }

    private val fragments: ArrayList<Fragment> = ArrayList(5)


    fun updateFragments(openNoble: OpenNoble) {
        expireTime = openNoble.expireTime
        val currNoble = UserSession.getNobleType()
        // Jumps to the tab of the user's current noble type; for example, type 4 selects index 3.
        findViewById<ViewPager2>(R.id.viewpager).setCurrentItem(currNoble - 1)
        fragments.forEachIndexed { index, any ->
            (any as? NobleNewFragment)?.updateButtonState(expireTime)
        }
    }

    override fun onDestroy() {
        super.onDestroy()


        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventUpdateMoney(diamondBus: DiamondBus) {
        loadNobleRecord(false)
    }

    /**
     * Set in onPause so that onResume reloads only when returning from a pause, not on the first
     * resume after initData has already loaded.
     */
    private var paused = false
    override fun onPause() {
        super.onPause()
        paused = true
    }

    override fun onResume() {
        super.onResume()
        if (paused)
            loadNobleRecord(false)
        paused = false
    }

    override fun initData() {
        intent?.let {
            this.type = it.getIntExtra("type", 0)
            this.id = it.getLongExtra("id", 0)
            this.nickname = it.getStringExtra("nickname")
            this.head = it.getStringExtra("head")
            this.useType = it.getBooleanExtra("isUseType", false)
        }


        // The swipe-back edge is one eighth of the screen width, e.g. 135 px on a 1080 px wide
        // screen. This is skipped when there is no swipe-back layout.
        getSwipeBackLayout()?.setEdgeSize(DensityUtils.screenWidth() / 8)

        EventBus.getDefault().register(this)
        getTitleBar().addRightSrc(R.drawable.noble_ic_help, 24, 0f, 12f, 0f, 0f)
        getTitleBar()
            .setOnClickRightListener { _, _ ->
                NobleHelpNewActivity.start(this)
            }
        // Uses the default showLoading of true, unlike the reloads after a pause or a DiamondBus
        // event, which pass false.
        loadNobleRecord()

    }
}
