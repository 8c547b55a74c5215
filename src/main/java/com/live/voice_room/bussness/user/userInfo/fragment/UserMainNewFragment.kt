/*
 * Shows one user's profile page. When hosted in MainActivity it shows the signed-in user; in any
 * other activity it shows the user whose id came in the arguments. onResume, after the first
 * layout, fetches a UserInfo into the shared userInfo field. On success, updateUserViews fills the
 * header, banner, levels and the follow and chat buttons, hands the data to the about page, and
 * reloads the dynamic page with the id. App bar offset changes drive the banner margin, the title
 * bar opacity and the indicator visibility. EventBus is registered in initView and unregistered in
 * onDestroyView, and DiamondBus events refresh the balance in between.
 */
package com.live.voice_room.bussness.user.userInfo.fragment

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.doOnLayout
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.fengyou.books.R
import com.google.android.material.appbar.AppBarLayout
import com.hray.library.ui.base.HFragment
import com.hray.library.ui.base.mvp.HMvpPresenter
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.rx.RxLifecycleUtils
import com.hray.library.widget.shape.widget.HFrameLayout
import com.hray.library.widget.shape.widget.HLinearLayout
import com.hray.library.widget.shape.widget.HTextView
import com.hray.library.widget.titlebar.TitleBar
import com.live.voice_room.bussness.chat.view.activity.ChatNewActivity
import com.live.voice_room.bussness.chat.view.dialog.ChatDialog
import com.live.voice_room.bussness.live.LiveStartConfigBuilder
import com.live.voice_room.bussness.live.LiveStartHelperNew
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.pay.activity.RechargeMasonryNewActivity
import com.live.voice_room.bussness.square.ui.fragment.SquareChildFragment
import com.live.voice_room.bussness.user.userInfo.activity.UserAttentionListActivity
import com.live.voice_room.bussness.user.userInfo.activity.UserEditInfoActivity
import com.live.voice_room.bussness.user.userInfo.activity.UserFanListActivity
import com.live.voice_room.bussness.user.userInfo.activity.UserSetActivity
import com.live.voice_room.bussness.user.userInfo.data.UserApi
import com.live.voice_room.bussness.user.userInfo.data.bean.UserInfo
import com.live.voice_room.bussness.user.userInfo.dialog.AddFriendVerifyDialog
import com.live.voice_room.bussness.user.userInfo.dialog.UserMenuDialog
import com.live.voice_room.bussness.user.userInfo.widget.BannerProxyInterceptView
import com.live.voice_room.common.widget.CustomCoordinatorLayout
import com.live.voice_room.common.widget.NobleHeaderImageView
import com.live.voice_room.common.widget.redname.RedNameTextView
import com.live.voice_room.event.DiamondBus
import com.live.voice_room.main.data.bean.BannerBean
import com.live.voice_room.main.view.activity.MainActivity
import com.live.voice_room.main.widget.CommonNavigatorView
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.ImageViewerPopupView
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.holder.BannerImageHolder
import com.youth.banner.listener.OnPageChangeListener
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import net.lucode.hackware.magicindicator.MagicIndicator
import adapter.NobleFragmentAdapter
import nk.FeedbackHelper
import nk.StringUtils
import nk.UserSession
import oj.CharmLevel
import oj.PlatformLevel
import oj.WealthData
import org.greenrobot.eventbus.ThreadMode
import api.ApiHolder
import preview.PreviewCallback
import util.ClickGuard
import we.DensityUtils
import we.KeyboardUtils
import we.ToastUtils
import image.ImageLoader
import com.hray.library.util.http.HttpObserver
import ff.ViewClickUtil
import indicator.IndicatorBinder
import kotlin.math.abs

class UserMainNewFragment: HFragment<HMvpPresenter<*>>(){

    /**
     * Both child pages are lateinit and are created only in initViewPager during initView. Every
     * method that touches them, including onHiddenChanged, assumes initView has already run.
     */
    private lateinit var aboutFragment: UserMainAboutFragment
    private lateinit var squareFragment: SquareChildFragment
    /**
     * This is the profile currently shown. It starts from the "id" argument. loadSelfInfo
     * overwrites it with the session id, and a successful fetch overwrites it with the id the
     * server returns, so isSelf and the click handlers follow the latest value.
     */
    private var userId: Long = 0
    /**
     * Read only by the own-profile title bar click handler. When it is non-null, it shifts click
     * positions down by one so that position 0 reaches the link branch at -1.
     */
    private var bannerBean: BannerBean? = null
    /**
     * Records which icon colour the title bar last got, so updateTitleAlpha recolours only when
     * the alpha crosses zero. It starts true so that the first call, updateTitleAlpha(0) in
     * initView, does apply the light icons.
     */
    private var titleDark: Boolean = true
    private var userInfo: UserInfo? = null
    /**
     * The total shown in the "n/total" banner label. initBanner sets it before any page-selected
     * callback reads it.
     */
    private var bannerCount: Int =0
    /**
     * Time of the last tab reselect that was acted on, used for a one-second throttle in
     * onTabReselected.
     */
    private var lastScrollTime: Long = 0
    /**
     * Ensures addBannerLifecycleObserver runs only once per view. startBanner runs on every
     * updateUserViews, so without this flag the observer would be added again on each load.
     * onDestroyView clears it for the next view.
     */
    private var bannerObserverAdded: Boolean = false


    override fun initData() {
    }

    /**
     * The framework passes its hidden flag here, which is true when the fragment becomes hidden.
     * The value is forwarded unchanged to both pages.
     */
    override fun onHiddenChanged(isVisible: Boolean) {
        super.onHiddenChanged(isVisible)
        squareFragment.onHiddenChanged(isVisible)
        aboutFragment.onHiddenChanged(isVisible)
    }

    override fun onResume() {
        super.onResume()
        // After the first load, a resume in MainActivity fetches only when nothing has been loaded
        // yet and the user is logged in. In other activities, later resumes fetch nothing.
        if (!isFirstLoad() && isInMainActivity()) {
            if (userInfo == null && UserSession.isLogin()) {
                loadSelfInfo()
            }
            return
        }
        // The answer fills the pager's pages, which the pager makes in its first layout: the first
        // load waits for it (a quick answer would otherwise come before the pages exist).
        view?.doOnLayout {
            // In MainActivity the signed-in user is always shown, whatever id came in the
            // arguments. Elsewhere the argument id is used.
            if (isInMainActivity()) {
                loadSelfInfo()
            } else {
                loadUserInfo()
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.user_fragment_main_new
    }
    override fun initView(view: View) {
        //注册EventBus
        EventBus.getDefault().register(this)

        val arg = this.arguments
        // A missing "id" gives 0 and a missing bundle gives the session id. Any value of 0 or
        // below then falls back to the session user as well, so a bundle without "id" opens the
        // user's own profile.
        userId = arg?.getLong("id", 0) ?: UserSession.getUserId()
        if(userId <= 0)
            userId = UserSession.getUserId()
        // Pushes the custom title row below the status bar, because the title bar is set not to
        // fit system windows.
        requireView().findViewById<LinearLayout>(R.id.ll_title_bar).setPaddingRelative(0, DensityUtils.getStatusBarHeight(), 0, 0)

        initTitleBar()
        // Starts the header fully transparent to match the expanded app bar. With titleDark true,
        // this call also switches the icons to their light colour.
        updateTitleAlpha(0)


        // 设置直播事件
        requireView().findViewById<HLinearLayout>(R.id.ll_live).setOnClickListener {  view ->
            userInfo?.let {
                // A missing room id becomes 0, which stops the own-profile branch from starting a
                // broadcast.
                val roomId = it.roomId?.toLong() ?: 0L
                // On the user's own profile, the click starts a broadcast as anchor in their room,
                // reusing the current room info. On another user's profile, it enters the room
                // held in userFollowTag.
                if(it.id == UserSession.getUserId()) {
                    if(roomId > 0) {
                        LiveStartHelperNew.startAsAnchor(
                            getHostContext(),
                            LiveStartConfigBuilder().apply {
                                this.roomId = roomId
                                this.roomInfo = LiveRoomManager.instance.roomInfo
                            }
                        )
                        // Posted after the start call so that any chat dialog listening on
                        // EventBus closes.
                        EventBus.getDefault().post(ChatDialog.ChatDialogDismiss(""))
                    }
                }else {
                    LiveStartHelperNew.enterLiveActivity(getHostContext(), LiveStartConfigBuilder().apply {
                        this.roomId = userInfo?.userFollowTag ?: 0L
                    })
                    EventBus.getDefault().post(ChatDialog.ChatDialogDismiss(""))
                }
            }
        }

        // Each motion event that the overlaid proxy view receives is forwarded to the banner, so
        // swipes on the proxy still page the banner.
        requireView().findViewById<BannerProxyInterceptView>(R.id.proxy_intercept_banner).setListener {
            requireView().findViewById<Banner<String, BannerImageAdapter<String>>>(R.id.banner_user_main).dispatchTouchEvent(it)
        }


        // AppBarLayout 偏移时联动 banner 和标题栏
        requireView().findViewById<AppBarLayout>(R.id.app_bar_layout).addOnOffsetChangedListener { appBarLayout, verticalOffset ->
            updateBannerTopMargin(verticalOffset)
            // The offset is 0 or negative. The title fades in over the first 100dp of collapse: an
            // offset of -50dp gives 50/100×255 = 127, and any offset past 100dp is clamped to 255.
            val alpha = (abs(verticalOffset.toFloat()) / DensityUtils.dp2px(100f) * 255).toInt()
            updateTitleAlpha(if (alpha < 255) alpha else 255)

            val magicIndicator = this@UserMainNewFragment.view?.findViewById<MagicIndicator>(R.id.indicator)
            // The tab indicator becomes invisible once the bar has scrolled 359dp or more.
            // INVISIBLE keeps its space in the layout.
            if (abs(verticalOffset) < DensityUtils.dp2px(359f)) {
                magicIndicator?.visibility = View.VISIBLE
            } else {
                magicIndicator?.visibility = View.INVISIBLE
            }
        }

        // This must run before any fetch, because loadUserInfo and updateUserViews call into
        // aboutFragment and squareFragment, which it creates.
        initViewPager()
        // 配置 CustomCoordinatorLayout
        requireView().findViewById<CustomCoordinatorLayout>(R.id.coordinator_layout).setMoveView(
            requireView().findViewById<RelativeLayout>(R.id.rl_zoom_view),
            requireView().findViewById<CardView>(R.id.cv_banner142)
        )
        requireView().findViewById<CustomCoordinatorLayout>(R.id.coordinator_layout).setZoomView(
            requireView().findViewById<Banner<String, BannerImageAdapter<String>>>(R.id.banner_user_main)
        )

    }

    /**
     * This always reloads the signed-in user, even when the page was opened for someone else.
     */
    override fun refreshCurrentPage() {
        loadSelfInfo()
    }


    /**
     * Reselecting the tab expands the header and scrolls the visible page to its top. It acts at
     * most once per second.
     */
    override fun onTabReselected() {
        val appBarLayout = view?.findViewById<AppBarLayout>(R.id.app_bar_layout) ?: return
        // For example, a second reselect 600ms after the first is ignored and does not reset the
        // timer.
        if (System.currentTimeMillis() - lastScrollTime < 1000) {
            return
        }
        lastScrollTime = System.currentTimeMillis()

        // 恢复到展开状态
        val params = appBarLayout.layoutParams as CoordinatorLayout.LayoutParams
        val behavior = params.behavior
        if (behavior is AppBarLayout.Behavior) {
            // This runs only when the bar is not already at rest. The offset is reset and the
            // animated expand is also requested, so the behavior and the layout agree.
            if (behavior.topAndBottomOffset != 0) {
                // 恢复偏移量为 0
                behavior.setTopAndBottomOffset(0)
                // 同时自动展开 AppBarLayout
                appBarLayout.setExpanded(true, true)
            }
        }

        // 当前页滚动到顶部
        val viewPager2 = requireView().findViewById<ViewPager2>(R.id.fragmentPager)
        val currentPosition = viewPager2.currentItem
        // The positions follow the fragment list order in initViewPager: 0 is the about page and 1
        // is the dynamic page.
        when (currentPosition) {
            0 -> {
                // ①关于 (UserMainAboutFragment) 的滚动
                aboutFragment.scrollToTop()
            }
            1 -> {
                // ②动态 (SquareChildFragment) 的滚动
                squareFragment.scrollToTop()
            }
        }
    }


    /**
     * 是否是自己
     */
    private fun isSelf(): Boolean {
        // Compares the current userId, which can change after a fetch, with the session user.
        return userId == UserSession.getUserId()
    }



    /**
     * The app bar offset is copied into the banner's top margin, so the banner moves up with the
     * collapsing bar. An offset of -120 gives topMargin -120.
     */
    private fun updateBannerTopMargin(verticalOffset: Int) {
        val banner = view?.findViewById<Banner<String, BannerImageAdapter<String>>>(R.id.banner_user_main)
        // Returns quietly when the view is gone or the banner does not sit in a FrameLayout.
        val params = banner?.layoutParams as? FrameLayout.LayoutParams ?: return
        params.topMargin = verticalOffset
        banner?.layoutParams = params
    }

    private fun updateTitleAlpha(alpha: Int) {
        val titleBar = view?.findViewById<TitleBar>(R.id.titleBar) ?: return
        // mutate() gives this title bar its own drawable state, so the alpha change does not reach
        // other views that share the same background. The title text gets the same opacity on a 0
        // to 1 scale.
        titleBar.background.mutate().alpha = alpha
        titleBar.titleView?.alpha = alpha / 255f

        // Alpha 0, meaning fully expanded, uses one icon colour and any positive alpha uses the
        // other. The titleDark checks skip repeated recolouring on every offset callback.
        if (alpha <= 0) {
            if (!titleDark) return
            titleDark = false
            titleBar.setLeftImgColor(Color.parseColor("#ffffff"))
            titleBar.setRightImgColor(Color.parseColor("#ffffff"))
        } else {
            if (titleDark) return
            titleDark = true
            titleBar.setLeftImgColor(Color.parseColor("#000000"))
            titleBar.setRightImgColor(Color.parseColor("#000000"))
        }
    }


    /**
     * 先显示本地缓存的自己的资料，再加载自己的资料
     */
    private fun loadSelfInfo() {
        // When the page was showing someone else, the cached session profile is drawn at once,
        // with false as the second bindUserInfo argument. userId is then switched to the session
        // user and the network fetch runs.
        if (userId != UserSession.getUserId() && UserSession.getUserId() > 0) {
            val info = UserSession.getUserInfo()
            if (info != null) {
                userInfo = info
                updateUserViews()
                aboutFragment.bindUserInfo(info, false)
            }
        }
        userId = UserSession.getUserId()
        loadUserInfo()
    }


    private fun loadUserInfo() {
        // Nothing is requested for id 0 or a logged-out session, so the views keep whatever they
        // showed before.
        if (userId == 0L || !UserSession.isLogin()) {
            return
        }
        // The request is bound to this fragment's lifecycle, so its callbacks are tied to the
        // fragment's life.
        UserApi.getInstance().getUserInfo(userId, true, 1, 1)
            .`as`(RxLifecycleUtils.bindLifecycle(this))
            .subscribe(object : HttpObserver<UserInfo>() {
                override fun onSuccess(t: UserInfo) {
                    // userId is replaced by the server's id. Later follow, friend and menu calls
                    // use that id.
                    userInfo = t
                    // 设置 userId
                    userId = t.id

                    // Only the user's own profile is cached into the session, which loadSelfInfo
                    // shows first on its next call.
                    if(UserSession.getUserId() == userId){
                        UserSession.saveUserInfo(t)
                    }

                    // 不是本App用户且不是自己时禁止访问
                    if (!t.isThisAppUser() && UserSession.getUserId() != userId) {
                        // For a user who is not of this app and is not the viewer, a toast is
                        // shown and the activity finishes after one second. The views and child
                        // pages are not filled.
                        ToastUtils.show(R.string.str_other_user_ban_visit)
                        runDelayed(1000L) { activity?.finish() }
                        return
                    }

                    // The order matters: the header views are drawn first, then the about page is
                    // bound, then the dynamic page reloads with the final id.
                    updateUserViews()
                    aboutFragment.bindUserInfo(t)
                    // 更新动态界面 userId
                    squareFragment.reloadWithId(userId)
                }

                override fun onError(e: HttpErrorException?) {
                    // Only error code 7 is handled, with a toast and the activity finishing after
                    // one second. Every other error leaves the page as it was.
                    if (e?.code == 7) {
                        ToastUtils.show(R.string.str_other_user_banned2)
                        runDelayed(1000L) { activity?.finish() }
                    }
                }
            })
    }





    /**
     * 发送好友请求
     */
    private fun sendFriendRequest(verify: String) {
        // Sends the verify text together with the current userId. Failures are ignored by this
        // observer, and only success shows the request-sent toast.
        ApiHolder.getInstance().addFriend(userId, verify)
            .`as`(RxLifecycleUtils.bindLifecycle())
            .subscribe(object : HttpObserver<Any?>(HttpObserver.ApiObserverOptions()) {
                override fun onSuccess(data: Any?) {
                    ToastUtils.show(getString(R.string.request_friend))
                }

                override fun onError(e: HttpErrorException) {
                }
            })
    }

    /**
     * 弹出添加好友验证窗口
     */
    private fun showAddFriendDialog() {
        // A fast repeated tap is dropped before the login check runs.
        if (ClickGuard.isFastClick()) {
            return
        }

        // The dialog opens only when checkLogin returns true. Its confirmed text goes straight to
        // sendFriendRequest.
        if (UserSession.checkLogin()) {
            AddFriendVerifyDialog.show(getHostContext(), object : AddFriendVerifyDialog.OnVerifySendListener {
                override fun onVerifyConfirmed(info: String) {
                    sendFriendRequest(info)
                }
            })
        }
    }

    private fun toggleAttention() {
        if (ClickGuard.isFastClick()) {
            return
        }

        // isAttention == 1 means the viewer already follows this user. That case sends a cancel
        // request; any other value, or no info at all, sends a follow request. A null userInfo
        // sends id 0.
        val isAttention = userInfo != null && userInfo?.isAttention == 1

        if (isAttention) {
            UserApi.getInstance().cancelAttention(userInfo?.id ?: 0)
                .`as`(RxLifecycleUtils.bindLifecycle())
                .subscribe(object : HttpObserver<Any?>(HttpObserver.ApiObserverOptions()) {
                    override fun onSuccess(t: Any?) {
                        // Only the local flag is flipped and the button redrawn, with no refetch.
                        // On error the flag and button stay unchanged.
                        userInfo?.isAttention = 0
                        updateFollowButton()
                    }

                    override fun onError(e: HttpErrorException) {
                    }
                })
        } else {
            UserApi.getInstance().addAttention(userInfo?.id ?: 0)
                .`as`(RxLifecycleUtils.bindLifecycle())
                .subscribe(object : HttpObserver<Any?>(HttpObserver.ApiObserverOptions()) {
                    override fun onSuccess(t: Any?) {
                        userInfo?.isAttention = 1
                        updateFollowButton()
                    }

                    override fun onError(e: HttpErrorException) {
                    }
                })
        }
    }

    /**
     * 初始化标题栏
     */
    private fun initTitleBar() {
        // The title starts empty. updateUserViews later sets it to the nickname.
        val titleBar = requireView().findViewById<TitleBar>(R.id.titleBar)
        titleBar.setTitle("", Color.parseColor("#000000"))
        titleBar.setTitleBarFitsSystemWindows(false)
        titleBar.setBackgroundResource(R.color.white)
        titleBar.setPaddingRelative(0, DensityUtils.getStatusBarHeight(), 0,0)

        val tvDiamondBalance = requireView().findViewById<HTextView>(R.id.tv_diamond)
        // 钻石余额字体
        ViewClickUtil.applyFont(tvDiamondBalance, context?.assets)

        // Outside MainActivity, the custom title row is hidden and a back arrow finishes the
        // activity. Inside MainActivity, the row is shown and there is no back arrow.
        if (!isInMainActivity()) {
            requireView().findViewById<LinearLayout>(R.id.ll_title_bar).visibility = View.GONE
            titleBar.enableLeftImg(true)
            titleBar.setOnClickLeftListener { _, _ ->
                activity?.finish()
            }
        }
        else {
            requireView().findViewById<LinearLayout>(R.id.ll_title_bar).visibility = View.VISIBLE
            titleBar.enableLeftImg(false)
        }

        // Only the user's own profile inside MainActivity gets right-hand icons. Without
        // bannerBean, position 0 is edit and 1 is settings. With bannerBean, 0 maps to the link
        // branch, 1 to edit and 2 to settings.
        if (userId == UserSession.getUserId()) {
            if (isInMainActivity()) {
                titleBar.setTitleShowLeft()
                titleBar.addRightSrc(R.mipmap.my_edit, -1, 0f, 16f, 0f, 0f)
                titleBar.addRightSrc(R.mipmap.my_more, -1, 0f, 16f, 0f, 0f)

                titleBar.setOnClickRightListener(object : TitleBar.OnClickRightListener {
                    override fun onClickRight(v: View, position: Int) {
                        var pos = position
                        if (bannerBean != null) {
                            pos -= 1
                        }
                        when (pos) {
                            -1 -> {
                                // banner 点击
                                val link = bannerBean?.linkUrl
                                if (link.isNullOrEmpty()) return
                                var finalUrl = link
                                // Both spellings of the placeholder are filled with the session
                                // id. For example, "…?userid=*" becomes "…?userid=123" for user
                                // 123.
                                if (link.contains("userid=*")) {
                                    finalUrl = finalUrl.replace("userid=*", "userid=${UserSession.getUserId()}")
                                }
                                if (finalUrl.contains("userId=*")) {
                                    finalUrl = finalUrl.replace("userId=*", "userId=${UserSession.getUserId()}")
                                }

                                val transferType = bannerBean?.transferType
                                // transferType 2 hands http links to an external viewer through
                                // ACTION_VIEW and ignores other links. Every other type goes
                                // through FeedbackHelper.openUrl.
                                if (transferType == 2) {
                                    if (finalUrl.startsWith("http")) {
                                        val uri: Uri = Uri.parse(finalUrl)
                                        val videoWebIntent = Intent(Intent.ACTION_VIEW, uri)
                                        startActivity(videoWebIntent)
                                    }
                                } else {
                                    FeedbackHelper.openUrl(getHostContext(), finalUrl)
                                }
                            }
                            0 -> {
                                // 编辑
                                UserEditInfoActivity.start(getHostContext())
                            }
                            1 -> {
                                // 设置
                                if (ClickGuard.isFastClick()) return
                                UserSetActivity.start(getHostContext())
                            }
                        }
                    }
                })
            }
        }
        else {
            // 别人的页面
            requireView().findViewById<LinearLayout>(R.id.ll_title_bar).visibility = View.GONE
            // On someone else's profile there is a single menu icon. It does nothing until
            // userInfo has loaded, and the menu's callback refetches the profile.
            titleBar.addRightSrc(R.mipmap.more, -1, 0f, 16f, 0f, 0f)
            titleBar.setOnClickRightListener(object : TitleBar.OnClickRightListener {
                override fun onClickRight(v: View, position: Int) {
                    if (userInfo != null) {
                        UserMenuDialog.showDialog(
                            getHostContext(),
                            userId,
                            userInfo != null && userInfo?.isAttention == 1
                        ) { loadUserInfo() }
                    }
                }
            })
        }


        // The right-hand icons start in the light colour to match the expanded header.
        // updateTitleAlpha switches them as the bar collapses.
        titleBar.setRightImgColor(Color.parseColor("#ffffff"))
    }


    /**
     * Redraws the follow and chat area from userInfo.isAttention and userInfo.isBuddy. It is
     * called after every fetch and after every follow toggle.
     */
    private fun updateFollowButton() {
        // 关注
        if (isSelf()) {
            // 是自己的页面
            requireView().findViewById<HLinearLayout>(R.id.layout_follow_status).visibility = View.GONE
        }
        else {
            // 不是自己的页面
            requireView().findViewById<HLinearLayout>(R.id.layout_follow_status).visibility = View.VISIBLE

            // 关注行为
            if (userInfo != null && userInfo!!.isAttention == 1) {
                // Once the viewer follows this user, the follow button is hidden. There is no
                // unfollow button here; the menu dialog receives the follow state instead.
                requireView().findViewById<HFrameLayout>(R.id.layout_follow_button).visibility = View.GONE
            }
            else {
                requireView().findViewById<HFrameLayout>(R.id.layout_follow_button).visibility = View.VISIBLE
                requireView().findViewById<HFrameLayout>(R.id.layout_follow_button).setOnClickListener {
                    view -> toggleAttention()
                }
            }


            // For isBuddy 0, only the text changes and the chat button is disabled, so the icon
            // keeps its previous image. A null or unknown value leaves the whole chat area
            // unchanged.
            when(userInfo?.isBuddy) { // 0待验证请求   1是好友   2不是好友
                0 -> {
                    requireView().findViewById<TextView>(R.id.tv_follow_text).text = getString(R.string.wait)
                    requireView().findViewById<HFrameLayout>(R.id.layout_chat_button).isEnabled = false
                }
                1 -> {
                    requireView().findViewById<TextView>(R.id.tv_follow_text).text = getString(R.string.sendMsg)
                    requireView().findViewById<ImageView>(R.id.iv_follow_icon).setImageResource(R.mipmap.fans_add2)
                    requireView().findViewById<HFrameLayout>(R.id.layout_chat_button).isEnabled = true
                    // Opens chat with the user's id as a string and their nickname. A null
                    // nickname becomes an empty string.
                    requireView().findViewById<HFrameLayout>(R.id.layout_chat_button).setOnClickListener { view ->
                        if (!UserSession.checkLogin()) {
                            return@setOnClickListener
                        }
                        ChatNewActivity.start(
                            getHostContext(),
                            "" + userInfo?.id ,
                            userInfo?.nickname ?: ""
                        )
                    }
                }
                2 -> {
                    requireView().findViewById<TextView>(R.id.tv_follow_text).text = getString(R.string.addFriend)
                    requireView().findViewById<ImageView>(R.id.iv_follow_icon).setImageResource(R.mipmap.fans_add)
                    requireView().findViewById<HFrameLayout>(R.id.layout_chat_button).setOnClickListener { view ->
                        showAddFriendDialog()
                    }
                    // Re-enables the button in case an earlier pending state, isBuddy 0, had
                    // disabled it.
                    requireView().findViewById<HFrameLayout>(R.id.layout_chat_button).isEnabled = true
                }
            }
        }
    }

    /**
     * 初始化ViewPager
     */
    private fun initViewPager() {
        // The dynamic page is created with the userId known at this point. loadUserInfo later
        // calls reloadWithId with the id the server returns.
        aboutFragment = UserMainAboutFragment()
        squareFragment = SquareChildFragment.newInstance(4, mId = userId)

        // This list order sets the pager positions that onTabReselected and the tab titles rely
        // on.
        val fragments = mutableListOf<Fragment>(
            aboutFragment,
            squareFragment,
        )
        val adapter = NobleFragmentAdapter(fragments, this)
        requireView().findViewById<ViewPager2>(R.id.fragmentPager).adapter = adapter

        // Only the first tab title differs between the user's own profile and someone else's.
        val tabTitles: MutableList<String> = if (userId == UserSession.getUserId()) {
            mutableListOf(getHostContext().getString(R.string.about_me), getHostContext().getString(R.string.dynamic))
        } else {
            mutableListOf(getHostContext().getString(R.string.about_ta), getHostContext().getString(R.string.dynamic))
        }
        val commonNavigator = CommonNavigatorView(getHostContext(), tabTitles, 20f,
            object : CommonNavigatorView.OnItemClickListener {
                override fun onItemClick(position: Int) {
                    requireView().findViewById<ViewPager2>(R.id.fragmentPager).currentItem = position
                }
            }
        )
        requireView().findViewById<MagicIndicator>(R.id.indicator).navigator = commonNavigator
        // The limit equals the tab count, so both pages stay alive. The pager therefore does not
        // destroy aboutFragment or squareFragment while they are held in the lateinit fields.
        requireView().findViewById<ViewPager2>(R.id.fragmentPager).offscreenPageLimit = tabTitles.size

        // 绑定 ViewPager2 和 MagicIndicator
        IndicatorBinder.bind(requireView().findViewById<MagicIndicator>(R.id.indicator),
            requireView().findViewById<ViewPager2>(R.id.fragmentPager))
        // Draws the indicator at the first tab before any swipe has reported a scroll position.
        requireView().findViewById<MagicIndicator>(R.id.indicator).onPageScrolled(0, 0.0f, 0)
    }

    /**
     * Assumes the view exists and initViewPager has run. Null fields in userInfo fall back to
     * level 0, empty strings, or leave views unchanged.
     */
    private fun updateUserViews() {
        // 钻石余额，总等级奖章，昵称，ID，关注数，粉丝数，直播间，关注按钮，聊天按钮
        initBanner()


        val titleBar = requireView().findViewById<TitleBar>(R.id.titleBar)
        titleBar.setTitle(userInfo?.nickname)

        val tvDiamondBalance = requireView().findViewById<HTextView>(R.id.tv_diamond)
        tvDiamondBalance.text = StringUtils.formatNumber("${userInfo?.diamondBalance}")
        requireView().findViewById<HTextView>(R.id.tv_diamond).setOnClickListener { view ->
            if (!UserSession.checkLogin() || ClickGuard.isFastClick()) {
                return@setOnClickListener
            }
            RechargeMasonryNewActivity.start(getHostContext())
        }
        requireView().findViewById<NobleHeaderImageView>(R.id.iv_head).setNobleType(userInfo?.headimgInfo, userInfo?.singleHeadUrl)
        requireView().findViewById<NobleHeaderImageView>(R.id.iv_head).setOnClickListener { view -> }

        requireView().findViewById<RedNameTextView>(R.id.tv_nickname).setOnClickListener { view -> }
        // Each of the three level rows opens the level detail with its own type code: 1 for charm,
        // 2 for wealth and 3 for platform.
        val levelInfo = CharmLevel.getLevelInfo(userInfo?.charmLevel ?: 0)


        requireView().findViewById<TextView>(R.id.tv_level_name1).text = getHostContext().getString(levelInfo.nameRes)
        requireView().findViewById<TextView>(R.id.tv_level_name1).setBackgroundResource(levelInfo.backgroundRes)
        requireView().findViewById<ImageView>(R.id.iv_level_icon1).setImageResource(levelInfo.iconRes)
        requireView().findViewById<FrameLayout>(R.id.level_progress_container1).setOnClickListener { view ->
            FeedbackHelper.showLevelDetail(getHostContext(), userId, 1) // 1 for charm
        }

        val wealthLevelInfo = WealthData.getLevelInfo(userInfo?.wealthLevel ?: 0)
        requireView().findViewById<TextView>(R.id.tv_level_name2).text = wealthLevelInfo.label.toString()
        requireView().findViewById<TextView>(R.id.tv_level_name2).setBackgroundResource(wealthLevelInfo.backgroundRes)
        requireView().findViewById<ImageView>(R.id.iv_level_icon2).setImageResource(wealthLevelInfo.iconRes)
        requireView().findViewById<FrameLayout>(R.id.level_progress_container2).setOnClickListener { view ->
            FeedbackHelper.showLevelDetail(getHostContext(), userId, 2) // 2 for wealth
        }

        val platformLevelInfo = PlatformLevel.getLevelInfo(userInfo?.platformLevel ?: 0)
        requireView().findViewById<TextView>(R.id.tv_level_name3).text = PlatformLevel.getLevelName(userInfo?.platformLevel ?: 0)
        requireView().findViewById<TextView>(R.id.tv_level_name3).setBackgroundResource(platformLevelInfo.backgroundRes)
        requireView().findViewById<ImageView>(R.id.iv_level_icon3).setImageResource(platformLevelInfo.iconRes)
        requireView().findViewById<FrameLayout>(R.id.level_progress_container3).setOnClickListener { view ->
            FeedbackHelper.showLevelDetail(getHostContext(), userId, 3) // 3 for platform
        }


        // The nickname counts as real only when it is non-empty and differs from the visitor
        // label. Otherwise the visitor label and the raw id are shown, with no second flag.
        if (!TextUtils.isEmpty(userInfo?.nickname) && userInfo?.nickname != getString(R.string.visitor)) {
            // The second argument is true when the user's id differs from their numId.
            requireView().findViewById<RedNameTextView>(R.id.tv_nickname).setRedName(
                userInfo?.nickname ?: "",
                userInfo?.id != userInfo?.numId
            )
            requireView().findViewById<RedNameTextView>(R.id.user_id).setRedId(
                "ID:${userInfo?.numId}",
                userInfo?.liangTypeIcon
            )
        }
        else {
            requireView().findViewById<RedNameTextView>(R.id.tv_nickname).setRedName(
                getString(R.string.visitor),
                false
            )
            requireView().findViewById<RedNameTextView>(R.id.user_id).setRedId(
                userInfo?.id ?: 0,
                ""
            )
        }

        ViewClickUtil.setClickListener(requireView().findViewById<RedNameTextView>(R.id.user_id)) { view ->
            val idToCopy = if (userInfo?.id != userInfo?.numId)
                userInfo?.numId
            else
                userInfo?.id
            idToCopy?.let {
                KeyboardUtils.copyToClipboard(context, it.toString())
                ToastUtils.show(getString(R.string.copy_suc))
            }
        }

        // The follow and fan lists open only on the user's own profile and only after checkLogin
        // passes. On other profiles the counts are display only.
        requireView().findViewById<TextView>(R.id.tv_follow_count).text = userInfo?.attentionTotal.toString()
        requireView().findViewById<LinearLayout>(R.id.layout_follow).setOnClickListener {
            if (userId != UserSession.getUserId()) {
                return@setOnClickListener
            }
            if (!UserSession.checkLogin()) {
                return@setOnClickListener
            }
            UserAttentionListActivity.start(getHostContext())
        }

        requireView().findViewById<TextView>(R.id.tv_fans_count).text = userInfo?.fanTotal.toString()
        requireView().findViewById<LinearLayout>(R.id.layout_fans).setOnClickListener {
            if (userId != UserSession.getUserId()) {
                return@setOnClickListener
            }
            if (!UserSession.checkLogin()) {
                return@setOnClickListener
            }
            UserFanListActivity.start(getHostContext())
        }


        // sex 1 hides the gender badge and 2 shows it. Any other value leaves its visibility as it
        // was.
        when(userInfo?.sex) {
            1 -> requireView().findViewById<FrameLayout>(R.id.ll_gender).visibility = View.GONE
            2 -> requireView().findViewById<FrameLayout>(R.id.ll_gender).visibility = View.VISIBLE
        }

        updateFollowButton()

        // 直播间显示条件
        val showLive = if (userInfo != null && userInfo?.id == UserSession.getUserId()) {
            // 自己 房间状态 1=直播状态
            userInfo?.roomStatus == "1"
        }
        else {
            // userFollowTag 关注的房间号 0没有
            userInfo != null && userInfo!!.userFollowTag > 0
        }
        // showLive is true on the user's own profile when roomStatus is "1". On someone else's
        // profile it is true when userFollowTag is above 0. Both pages shift their layout by the
        // same flag so they leave room for the live row.
        aboutFragment.updateTopMargin(showLive)
        squareFragment.updatePadding(showLive); // 直播间位置

        // Visibility is set in both branches, so a later fetch where the user is no longer live
        // hides the row again.
        if (showLive) {
            requireView().findViewById<HLinearLayout>(R.id.ll_live).visibility = View.VISIBLE
            // An empty password shows the animated live icon. A non-empty password hides it and
            // shows iv_vol instead.
            if (TextUtils.isEmpty(userInfo?.password)) {
                requireView().findViewById<ImageView>(R.id.iv_live).visibility = View.VISIBLE
                // 直播间
                ImageLoader.loadGif(context, requireView().findViewById<ImageView>(R.id.iv_live), R.mipmap.anim_living_white)
                requireView().findViewById<ImageView>(R.id.iv_vol).visibility = View.GONE
            }
            else {
                // 私密直播间
                requireView().findViewById<ImageView>(R.id.iv_live).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.iv_vol).visibility = View.VISIBLE
            }
        }
        else {
            requireView().findViewById<ImageView>(R.id.iv_live).visibility = View.GONE
            requireView().findViewById<HLinearLayout>(R.id.ll_live).visibility = View.GONE
        }
    }

    /**
     * Turns the comma-separated headimgUrl into banner pages. For example, "a.jpg,b.jpg" gives two
     * pages and the label "1/2".
     */
    private fun initBanner() {
        val viewPager = requireView().findViewById<Banner<String, BannerImageAdapter<String>>>(R.id.banner_user_main)
        // 添加页面滑动监听器
        viewPager.addOnPageChangeListener(object : OnPageChangeListener {
            override fun onPageScrolled(i: Int, v: Float, i1: Int) {}
            override fun onPageSelected(position: Int) {
                // Positions are 0-based and the label is 1-based, so position 1 of 2 shows "2/2".
                requireView().findViewById<HTextView>(R.id.tv_banner_index).text = (position + 1).toString() + "/" + bannerCount
            }
            override fun onPageScrollStateChanged(i: Int) {}
        })

        val bannerList = ArrayList<String>()

        // When headimgUrl is null or empty, no pages are added.
        if(!userInfo?.headimgUrl.isNullOrEmpty()) {
            bannerList.addAll(userInfo?.headimgUrl?.split(",")?: listOf(""))
        }

        // The count is stored before the banner starts, so onPageSelected divides by the new
        // total.
        bannerCount = bannerList.size
        requireView().findViewById<HTextView>(R.id.tv_banner_index).text = "1/$bannerCount"
        // 启动 Banner
        startBanner(viewPager, bannerList)
    }

    /**
     * Does nothing for a null banner. Otherwise a new adapter replaces the old one on every call,
     * and the banner auto-loops every 2000ms.
     */
    private fun startBanner(viewById: Banner<String, BannerImageAdapter<String>>?, imgList: MutableList<String>) {
        if (viewById == null) {
            return
        }

        // The builder calls return the same banner, so `banner` is the view itself.
        val banner = viewById.setAdapter(BannerAdapter2(imgList, this))
            .setLoopTime(2000.toLong())
            .isAutoLoop(true)
        // The lifecycle observer is added only for the first start on each view.
        if (!bannerObserverAdded) {
            banner.addBannerLifecycleObserver(this)
            bannerObserverAdded = true
        }
        banner.start()
    }

    /**
     * Holds the same image list as the banner, so the full-screen viewer pages through exactly the
     * banner's pages.
     */
    private class BannerAdapter2(imgList: MutableList<String>, val fragment: UserMainNewFragment) :
        BannerImageAdapter<String>
            (imgList) {
        val imgList: MutableList<String>

        init {
            this.imgList = imgList
        }

        /**
         * Loads each page with loading and error placeholders. Tapping a page opens an image
         * viewer at that position over the whole list.
         */
        override fun onBindView(
            holder: BannerImageHolder,
            data: String,
            position: Int,
            size: Int
        ) {
            ImageLoader.loadRoundImage(
                fragment.context, holder.imageView, data, 0,
                R.drawable.img_loading_default_375_375, R.drawable.img_error_default_375_375
            )

            //点击图片，查看大图
            holder.imageView.setOnClickListener(View.OnClickListener { view ->
                XPopup.Builder(fragment.context)
                    .asImageViewer(
                        holder.imageView, position, imgList,
                        { popupView, i -> onViewerPageSelected(popupView, i) },
                        PreviewCallback()
                    )
                    .isShowPlaceholder(false)
                    .isShowSaveButton(false)
                    .show()
            })
        }

        /**
         * Paging inside the viewer moves the banner to the same index, so closing the viewer
         * leaves the banner on the last image viewed.
         */
        private fun onViewerPageSelected(popupView: ImageViewerPopupView, i: Int) {
            fragment.requireView().findViewById<Banner<String, BannerImageAdapter<String>>>(R.id.banner_user_main).currentItem = i
        }
    }


    /**
     * 自己的主页
     */
    private fun isInMainActivity(): Boolean {
        // Being hosted by MainActivity is what switches the page into own-profile mode for
        // loading, titles and resume handling.
        return activity is MainActivity
    }




    /**
     * Destroys the banner and clears the observer flag so that a recreated view adds the observer
     * again. It also unregisters from EventBus, pairing the register call in initView.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        requireView().findViewById<Banner<String, BannerImageAdapter<String>>>(R.id.banner_user_main).destroy()
        bannerObserverAdded = false
        EventBus.getDefault().unregister(this)
    }

    /**
     * Runs on the main thread and writes only the balance text. It shows the diamond value from
     * the event as formatted, without a refetch.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(mDiamondBus: DiamondBus) {
        requireView().findViewById<HTextView>(R.id.tv_diamond).text = StringUtils.formatNumber(mDiamondBus.diamond)
    }


}
