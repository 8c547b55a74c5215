/*
 * Drives the app's launch screen. Once the privacy dialog in initView is accepted, navigateNext
 * either hands off to an already running MainActivity or sets up the splash banner and update
 * checker. After that it starts a chain: network check, then permission request, then device id
 * and IM connection, then login verification. The login result callback runs checker's update
 * check, and a finished check routes a linkUrl scheme or tells SplashView, whose finish opens the
 * main screen. Separately, the ShareTrace listener callbacks parse shared parameters into a stored
 * share id.
 */
package com.live.voice_room.main.view.activity

import nk.UserSession as LoginManager
import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import callback.CallbackManager
import cn.net.shoot.sharetracesdk.AppData
import cn.net.shoot.sharetracesdk.ShareTrace
import cn.net.shoot.sharetracesdk.ShareTraceInstallListener
import cn.net.shoot.sharetracesdk.ShareTraceWakeUpListener
import com.fengyou.books.R
import com.hray.library.ui.base.HActivity
import com.hray.library.ui.base.mvp.HMvpPresenter
import com.hray.library.ui.dialog.tips.TipsDialog
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.rx.RxLifecycleUtils
import com.live.voice_room.app.App
import com.live.voice_room.app.AppInitializer
import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.user.userInfo.data.UserApi
import com.live.voice_room.bussness.user.userInfo.data.bean.UserInfo
import com.live.voice_room.main.data.bean.BannerBean
import com.live.voice_room.main.view.dialog.UserPrivatePermissionDialog
import com.live.voice_room.main.widget.SplashView
import com.hray.library.util.http.HttpObserver
import im.ImHelper
import im.ImSession
import me.jessyan.autosize.internal.CancelAdapt
import router.RouterHelper
import stack.ActivityStack
import app.update.UpdateDialog2
import util.ChatPermissionChecker
import we.KeyboardUtils
import util.Logger
import we.ToastUtils

/**
 * 开屏页
 */
class SplashActivity : HActivity<HMvpPresenter<*>>(), CancelAdapt, ShareTraceWakeUpListener,
    ShareTraceInstallListener {

    /**
     * Assigned in navigateNext before checkNetworkAndStart runs, so the login callbacks registered
     * in verifyLogin find it set; the ?. calls do nothing while it is still null.
     */
    private var checker: UpdateDialog2? = null

    /**
     * Lazy wrapper, so the main-looper Handler is only built the first time initView posts a
     * delayed action; callers go through handler.value.
     */
    private val handler = lazy { Handler(Looper.getMainLooper()) }

    /* ---------- 对外 ---------- */
    override fun getLayoutId() = R.layout.main_activity_splash

    override fun isTransparentStatusBar(): Boolean {
        return true
    }

    override fun showDefaultTitleBar() = false

    /* ---------- 逻辑 ---------- */

    /**
     * 检查网络并启动应用初始化
     * 如果没有网络连接，显示提示对话框
     */
    @SuppressLint("ObsoleteSdkInt")
    private fun checkNetworkAndStart() {
        // Without network a non-cancelable dialog offers button 0, which closes the splash, or
        // retry, which reruns this check until network appears or the user gives up.
        if (KeyboardUtils.isNetworkAvailable(this)) {
            requestPermissionsAndInit()
        } else {
            TipsDialog.Builder().setContent(getString(R.string.network_enable))
                .addButton(getString(R.string.cancel))
                .addButton(getString(R.string.try_again))
                .setCancelable(false)
                .setFragmentManager(supportFragmentManager)
                .show { which ->
                    if (which == 0) {
                        finish()
                    } else {
                        checkNetworkAndStart()
                    }
                }
        }
    }

    /**
     * 验证用户登录状态
     * 若登录，调用令牌验证接口检查用户信息是否有效
     * 若未登录，设置登录回调后开始版本升级检查
     */
    private fun verifyLogin() {
        if (LoginManager.isLogin()) {
            // 如果用户已登录，验证用户令牌
            UserApi.instance.tokenVerify().`as`(RxLifecycleUtils.bindLifecycle(this))
                .subscribe(object : HttpObserver<UserInfo?>() {
                    // data!! throws if the server reports success with a null body. The update
                    // check waits for the login result listener; failure codes 530 and 540
                    // suppress it, while any other failure still runs it.
                    override fun onSuccess(data: UserInfo?) {
                        // 钻石
                        LoginManager.setDiamondBalance(data!!.diamondBalance)
                        CallbackManager.getCallback().addLoginResultListener(
                            object : CallbackManager.LoginCallback {
                                override fun onSuccess() {
                                    checker?.checkUpdate()
                                }

                                override fun onFailure(code: Int, message: String) {
                                    if (code != 530 && code != 540) {
                                        checker?.checkUpdate()
                                    }
                                }
                            }
                        )
                    }

                    override fun onError(e: HttpErrorException) {
                        // 令牌验证失败，清除用户信息并重新验证
                        val code = e.code
                        // Codes 530 and 540 leave the stored login untouched and stop here. Any
                        // other code clears login info and calls verifyLogin again, so the check
                        // reruns against the cleared state; code 7 also shows the banned-account
                        // toast.
                        if (code != 530 && code != 540) {
                            if (7 == e.code) {
                                ToastUtils.show(R.string.str_account_banned)
                            }
                            LoginManager.clearLoginInfo()
                            verifyLogin()
                        }
                    }
                })
        } else {
            // 未登录：回调后开始版本升级检查
            CallbackManager.getCallback().setLoginCallback(object : CallbackManager.LoginCallback {
                // Uses setLoginCallback instead of addLoginResultListener, but the same rule
                // applies: the update check waits for this login result.
                override fun onSuccess() {
                    checker?.checkUpdate()
                }

                override fun onFailure(code: Int, message: String) {
                    if (code != 530 && code != 540) {
                        checker?.checkUpdate()
                    }
                }
            })
        }
    }


    /**
     * @return 根据系统版本获取需要请求的权限
     */
    private fun getRequiredPermissions(): Array<String> {
        // Below Android 8.0 (API 26) READ_PHONE_STATE is requested; newer devices get an empty
        // array, which makes requestPermissionsAndInit skip the request.
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            arrayOf(Manifest.permission.READ_PHONE_STATE)
        } else {
            arrayOf()
        }
    }

    /**
     * 请求必要的权限并初始化应用
     * 保存设备ID，并根据检查结果断开或连接IM服务
     * 支持基于系统版本的动态权限处理
     */
    private fun requestPermissionsAndInit() {
        // Every continuing path runs the same sequence: store the device id, disconnect ImSession
        // when ChatPermissionChecker refuses, connect ImHelper, then verifyLogin. Those paths are
        // no permissions needed, denied, or granted with code 999.
        val permissions = getRequiredPermissions()

        // 当前系统版本无需请求权限
        if (permissions.isEmpty()) {
            LoginManager.setDeviceId(KeyboardUtils.getDeviceId())

            if (!ChatPermissionChecker.isAllowed(this)) {
                ImSession.getClient().disconnect()
            }
            ImHelper.getClient().connect()

            verifyLogin()
            return
        }

        requestPermission(
            999,
            permissions,
            object : HActivity.PermissionCallback {
                // Denial, permanent or not, does not block startup; the flow continues as if
                // granted.
                override fun onDenied(requestCode: Int, permanent: Boolean) {
                    // 权限未全部授予时同样继续初始化
                    LoginManager.setDeviceId(KeyboardUtils.getDeviceId())

                    if (!ChatPermissionChecker.isAllowed(this@SplashActivity)) {
                        ImSession.getClient().disconnect()
                    }
                    ImHelper.getClient().connect()

                    verifyLogin()
                }

                override fun onGranted(requestCode: Int) {
                    // Only request code 999 continues; a grant reported for any other code does
                    // nothing.
                    if (requestCode == 999) {
                        LoginManager.setDeviceId(KeyboardUtils.getDeviceId())

                        if (!ChatPermissionChecker.isAllowed(this@SplashActivity)) {
                            ImSession.getClient().disconnect()
                        }
                        ImHelper.getClient().connect()

                        verifyLogin()
                    }
                }
            }
        )
    }

    /* ----------生命周期 ---------- */

    override fun onPause() {
        super.onPause()
        // SplashView is looked up by id on each lifecycle call and receives pause, resume and
        // recycle in turn.
        this.findViewById<SplashView>(R.id.flSplash).onPause()
    }

    override fun onResume() {
        super.onResume()
        this.findViewById<SplashView>(R.id.flSplash).onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        this.findViewById<SplashView>(R.id.flSplash).onRecycle()
    }

    /**
     * 接收新的Intent
     * @param intent 新的Intent
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // While isFirstUse is true, initView starts ShareTrace itself, so only later launches pass
        // a new intent here for wake-up parameters.
        if (!UserPrivatePermissionDialog.isFirstUse()) {
            initShareTrace(intent)
        }
    }

    /**
     * 处理ShareTrace返回的数据
     * 从数据中提取分享者ID信息并保存到用户登录管理器中
     *
     * @param data ShareTrace返回的数据，包含分享相关信息
     */
    private fun handleShareTraceData(data: AppData) {
        // 解析参数数据映射
        val paramsData = data.paramsData

        // Null or empty params end here with no share id stored.
        if (paramsData.isNullOrEmpty()) return

        // 解析字符串为HashMap
        val params = HashMap<String, String>()

        // Example: "id=42&src=qr" yields {id=42, src=qr}. A pair without "=" is dropped, "a=b=c"
        // keeps only "b" as the value, and a repeated key overwrites the earlier one.
        if (paramsData.contains("&")) {
            paramsData.split("&").forEach { keyValuePair ->
                val keyValue = keyValuePair.split("=")
                if (keyValue.size > 1) {
                    params[keyValue[0]] = keyValue[1]
                }
            }
        } else {
            val keyValue = paramsData.split("=")
            if (keyValue.size > 1) {
                params[keyValue[0]] = keyValue[1]
            }
        }

        // 检查并保存分享者ID
        params["id"]?.let { shareId ->
            if (shareId.isNotEmpty()) {
                // Only a non-empty id value is saved; every other key is discarded.
                LoginManager.setShareId(shareId)
            }
        }
    }

    /**
     * 唤醒处理
     *
     * @param data APP参数
     */
    override fun onWakeUp(data: AppData) {
        Logger.log("ShareTrace", "onWakeUp:" + data.toString())
        handleShareTraceData(data)
    }

    /**
     * @param data 安装参数
     */
    override fun onInstall(data: AppData) {
        Logger.log("ShareTrace", "onInstall:" + data.toString())
        handleShareTraceData(data)
    }

    /**
     * @param code    错误码
     * @param message 错误信息
     */
    override fun onError(code: Int, message: String) {
        // Errors are only logged; no share id is set.
        Logger.log("ShareTrace", "error:$code   $message")
    }

    /**
     * 跳转到首页界面
     */
    private fun openMain() {
        // Passes the splash intent along so its extras reach the next screen, then closes the
        // splash.
        RouterHelper.navigate(this, intent, true)
        finish()
    }

    override fun initView() {
        // 显示隐私政策对话框
        UserPrivatePermissionDialog.show(this) { isAgree ->
            if (!isAgree) {
                // 用户不同意，弹出提示并退出App
                ToastUtils.show(getString(R.string.must_exit_app))
                // Rejection shows the exit toast and finishes after 1500 ms, leaving the toast
                // visible before the screen closes.
                handler.value.postDelayed({
                    finish()
                }, 1500)
            } else if (UserPrivatePermissionDialog.isFirstUse()) {
                // On first accepted use, AppInitializer runs before ShareTrace and navigateNext
                // waits 500 ms. Later launches start ShareTrace and navigate immediately.
                AppInitializer.initApp(App.context)
                initShareTrace(intent)
                handler.value.postDelayed({
                    navigateNext()
                }, 500)
            } else {
                initShareTrace(intent)
                navigateNext()
            }
        }
    }

    /**
     * @param intent 传入的Intent对象，包含ShareTrace初始化所需数据
     */
    private fun initShareTrace(intent: Intent?) {
        // When isAllowed returns true, neither the wake-up nor the install trace is requested, so
        // handleShareTraceData is not reached through this method.
        if (ChatPermissionChecker.isAllowed(this)) {
            return
        }
        // 获取唤醒参数，非首次打开app时需在onNewIntent中传入intent
        ShareTrace.getWakeUpTrace(intent, this)

        // 获取安装参数
        ShareTrace.getInstallTrace(this)
    }

    /**
     * 处理URL
     */
    private fun handleSchemeUrl(): Boolean {
        val data = intent?.data ?: return false
        val url = data.toString()
        Logger.log("SplashActivity Scheme url: $url")

        if (!url.contains("linkUrl=") || url.indexOf("linkUrl=") <= 0) {
            return false
        }
        val linkUrl = url.substring(url.indexOf("linkUrl=") + 8)
        // The splash finishes before routing. If MainActivity exists, the current top activity
        // routes with sign false; otherwise this activity routes with sign true. Both use
        // transferType 3.
        finish()
        var sign = true
        var activity: Activity? = this
        if (ActivityStack.getInstance().hasActivity(MainActivity::class.java)) {
            sign = false
            activity = ActivityStack.getInstance().currentActivity()
        }
        RouterHelper.navigate(activity, intent, sign, linkUrl = linkUrl, transferType = 3)
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setFullScreen(true)
        setFitsSystemWindows(false)
        // Full-screen and fits-system-windows are set before super.onCreate runs.
        super.onCreate(savedInstanceState)
        // 任务被带到前台时重复启动的开屏页直接关闭
        if (intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT != 0) {
            // A launch that only brings an existing task forward closes this splash; onCreate
            // still returns normally afterwards.
            finish()
        }
    }

    /**
     * 导航到主页
     * 根据当前页面状态，导航到主页或者处理URL跳转
     */
    @SuppressLint("AutoDispose")
    private fun navigateNext() {
        // 当前不在直播间时，向服务器发送退出状态
        val userId = LoginManager.getUserId()
        // A logged-in user (id > 0) outside a live room gets a quit status of 0 sent. Both result
        // callbacks are empty, so the outcome has no effect on navigation.
        if (userId > 0 && !LiveRoomManager.getInstance().isLiveRoom) { // 用户状态改变为退出
            LiveApi.Companion.instance.userQuit(userId, 0).subscribe(object : HttpObserver<Any?>() {
                override fun onSuccess(data: Any?) {
                }

                override fun onError(e: HttpErrorException) {
                }
            })
        }

        // MainActivity 已在栈中
        if (ActivityStack.getInstance().hasActivity(MainActivity::class.java)) {
            //处理URL成功，不在处理视图跳转
            if (handleSchemeUrl()) return
            // With MainActivity already running, a handled scheme URL stops here. Otherwise the
            // splash finishes and the top activity is routed; the as? cast passes null if that
            // activity is not an AppCompatActivity.
            finish()
            // 获取当前栈顶的 Activity
            val activity = ActivityStack.getInstance().currentActivity()
            // 跳转主页面
            RouterHelper.navigate(activity as? AppCompatActivity, intent, false)
        } else {
            // 创建版本检查器并设置更新完成后的回调
            checker = UpdateDialog2(
                this, object : UpdateDialog2.Callback {
                    // A scheme link takes priority after the update check; without one, SplashView
                    // is told the check is done.
                    override fun onCheckComplete() {
                        if (!handleSchemeUrl())
                            findViewById<SplashView>(R.id.flSplash).updateCheckComplete()
                    }

                    // The url argument is ignored; this takes the same path as a completed check.
                    override fun onTryHandle(url: String?) {
                        onCheckComplete()
                    }
                }
            )

            // 设置开屏页监听器
            findViewById<SplashView>(R.id.flSplash).setSplashListener(object : SplashView.SplashListener {
                // Banner taps route with the banner's own linkUrl and transferType, then close the
                // splash.
                override fun onBannerClick(banner: BannerBean) {
                    RouterHelper.navigate(
                        this@SplashActivity,
                        intent,
                        true,
                        linkUrl = banner.linkUrl,
                        transferType = banner.transferType
                    )
                    this@SplashActivity.finish()
                }

                override fun onSplashFinished() {
                    openMain()
                }
            })

            // By this point checker is assigned, before checkNetworkAndStart begins the chain that
            // ends in verifyLogin's update-check callbacks.
            setLoadingVisible(false)
            // 加载轮播图
            findViewById<SplashView>(R.id.flSplash).loadBanner()
            checkNetworkAndStart()
        }
    }

    companion object {
        /**
         * 启动SplashActivity
         * @param context 上下文
         * @param bundle 可能包含的Intent数据
         */
        fun start(context: Context, bundle: Bundle) {
            // The bundle becomes the intent's extras, which openMain and navigateNext later
            // forward to RouterHelper through intent.
            context.startActivity(
                Intent(context, SplashActivity::class.java).putExtras(bundle)
            )
        }
    }
}
