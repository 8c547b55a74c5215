/*
 * Hosts the login flow in fm_login_main: LoginModeFragment is the base, and switchFragment stacks
 * the password, verification-code and sex-selection steps on top with back-stack entries.
 * Fragments reach this activity through LoginFragmentListener. Code, email and password logins are
 * forwarded to LoginMainPresenter, while QQ and WeChat go through UMShareAPI, whose onComplete
 * passes the unionid to loginByOtherAccount. backFlag comes from the "key_data" extra and is
 * switched off by an EventBus message of type 10002; it decides whether back or closing the mode
 * fragment may leave the screen. finish clears the stored login info unless setLoginSuccess(true)
 * came first.
 */
package com.live.voice_room.bussness.login.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.fengyou.books.R
import com.hray.library.ui.base.HActivity
import com.live.voice_room.bussness.live.data.bean.EventBusVo
import com.live.voice_room.bussness.login.data.LoginFragmentListener
import com.live.voice_room.bussness.login.fragment.LoginModeFragment
import com.live.voice_room.bussness.login.fragment.LoginPasswordFragment
import com.live.voice_room.bussness.login.fragment.SelectSexFragment
import com.live.voice_room.bussness.login.fragment.VerificationCodeFragment
import com.live.voice_room.bussness.login.mvp.LoginMainControl
import com.live.voice_room.bussness.login.mvp.LoginMainPresenter
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareConfig
import com.umeng.socialize.bean.SHARE_MEDIA
import pe.LoginView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import nk.UserSession
import observer.ObserverCallback
import org.greenrobot.eventbus.ThreadMode
import cache.CacheManager
import annotations.GeneratedAnnotation
import we.KeyboardUtils
import we.ToastUtils
import java.util.HashMap

/**
 * Description : 登录
 */
class LoginMainActivity : HActivity<LoginMainControl.ILoginMainPresenter>(),
    LoginView,
    LoginFragmentListener,
    UMAuthListener {
    companion object {
        /**
         * @param backFlag 是否允许 返回 键 ，false 代表不允许，反之允许
         * @param isNewTask 新开启一个的task，true 代表新开启一个，反之不启动
         */
        fun start(
            context: Context, isNewTask: Boolean = false,
            backFlag: Boolean = true
        ) {
            // backFlag travels as the "key_data" extra; initData reads it with a default of true.
            val intent = Intent(context, LoginMainActivity::class.java)
            intent.putExtra("key_data", backFlag)
            if (isNewTask) {
                // Android requires this flag when the context is not an Activity, such as an
                // application context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        /**
         * 验证类型
         */
        @GeneratedAnnotation
        enum class VerifyType(val type: String) {
            /**
             * The type string is compared in switchFragment to decide which arguments the
             * verification step receives.
             */
            PHONE("phone"), EMAIL("email")
        }
    }

    /**
     * Created lazily by loginOtherThird; until then onActivityResult has nothing to forward
     * results to.
     */
    private var shareApi: UMShareAPI? = null
    /**
     * Kept so onUnBackAct can hide its back control; released in onDestroy.
     */
    private var loginModeFragment: LoginModeFragment? = null

    /*** 是否允许 'back' 键， true 允许，false 不允许 */
    private var backFlag = true

    /**
     * 登录是否成功， false 登录失败， true 登录成功
     */
    private var loginSuccess = false


    override fun getLayoutId(): Int {
        return R.layout.login_activity_main
    }

    /** Each step of the login draws its own back or close. */
    override fun showDefaultTitleBar() = false

    override fun toBindPhone() {
        // Request code 104 is the one onActivityResult checks for the bind result.
        OauthBindPhoneActivity.start(this, 104)
    }

    override fun createPresenter(): LoginMainPresenter {
        return LoginMainPresenter()
    }

    /**
     * Builds the UMeng client with a config that asks for authorization when fetching user info;
     * loginOtherThird calls it only on first use.
     */
    fun initShareApi() {
        shareApi = UMShareAPI.get(this)
        val config = UMShareConfig()
        config.isNeedAuthOnGetUserInfo(true)
        shareApi?.setShareConfig(config)
    }

    /**
     * 登录是否成功
     * @param success  true 成功，反之不成功
     */
    override fun setLoginSuccess(success: Boolean) {
        loginSuccess = success
    }

    override fun closeFragment(tag: String) {
        // Step fragments close through onBackPressed, which pops the top entry; the base mode
        // fragment closes the whole screen, unless backFlag is false.
        when (tag) {
            "SelectSexFragment", "LoginPasswordFragment", "VerificationCodeFragment" -> onBackPressed()
            "SpainSetUserInfoFragment" -> onBackPressed()
            "LoginModeFragment" -> {
                if (!backFlag) {
                    return
                }

                finish()
            }
        }
    }

    /**
     * Every exit, including back and closeFragment, passes here, so an unfinished login never
     * leaves partial login info behind.
     */
    override fun finish() {
        // 若用户未登录成功，则执行清理操作
        if (!loginSuccess) {
            UserSession.clearLoginInfo()
        }
        super.finish()
    }

    override fun loginCode(phone: String, area: String, code: String) {
        getPresenter()?.let {
            it.loginByCode(phone, area, code)
        }
    }

    override fun loginEmail(email: String, code: String) {
        getPresenter()?.let {
            it.loginByEmail(email, code)
        }
    }

    override fun loginEmailGetCode(email: String, callback: ObserverCallback<Any>?) {
        getPresenter()?.let {
            it.sendEmailCode(email, callback)
        }
    }

    override fun loginGetCode(phoneNumber: String, areaCode: String, callback: ObserverCallback<Any>?) {
        getPresenter()?.let {
            it.sendPhoneCode(phoneNumber, areaCode, callback)
        }
    }

    /**
     * Type 5 maps to QQ and 6 to WeChat, and any other type returns silently. For example, type 6
     * with WeChat not installed shows the not-installed toast and returns before any authorization
     * starts.
     */
    override fun loginOtherThird(type: Int) {
        if (shareApi == null) {
            initShareApi()
        }
        val platform: SHARE_MEDIA = when (type) {
            5 -> {
                if (shareApi?.isInstall(this, SHARE_MEDIA.QQ) == false) {
                    ToastUtils.show(getString(R.string.share_not_install_app))
                    return
                }
                SHARE_MEDIA.QQ
            }
            6 -> {
                if (shareApi?.isInstall(this, SHARE_MEDIA.WEIXIN) == false) {
                    ToastUtils.show(getString(R.string.share_not_install_app))
                    return
                }
                SHARE_MEDIA.WEIXIN
            }
            else -> return
        }
        // The outcome arrives in onComplete, onError or onCancel, because this activity is also
        // the UMAuthListener.
        shareApi?.getPlatformInfo(this, platform, this)
    }

    override fun loginPassword(phoneNumber: String, areaCode: String, password: String) {
        getPresenter()?.let {
            it.loginByPassword(phoneNumber, areaCode, password)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        /*** 登录结果标识 */
        if (requestCode == 104) {
            if (resultCode == RESULT_OK) {
                if (data == null) return
                // OauthBindPhoneActivity always sets isOauth to false, so its results take the
                // else branch; the token branch throws if an OK result has no token.
                if (data.getBooleanExtra("isOauth", false)) {
                    val token = data.getStringExtra("token")
                    getPresenter()?.bindPhoneByToken(token!!)
                } else {
                    val bindType = data.getIntExtra("bindType", 0)
                    val otherId = data.getStringExtra("otherId")
                    val loginType = data.getIntExtra("otherType", 0)
                    // bindType 1 continues with the stored user info, and bindType 2 logs in again
                    // with otherId; any other value, including the default 0, does nothing.
                    when (bindType) {
                        1 -> {
                           // A sex of 0 means none has been chosen yet, so the sex step is shown
                           // before login completes.
                           if (UserSession.getUserInfo().sex == 0) {
                                // 未设置过性别，前往选择性别
                                switchFragment("SelectSexFragment", null)
                            } else {
                                getPresenter()?.handleLoginSuccess(
                                   UserSession.getUserInfo(),
                                    loginType
                                )
                            }
                        }

                        2 -> {
                            if (otherId == null || otherId.isEmpty()) {
                                ToastUtils.show(getString(R.string.login_failure))
                                return
                            }
                            getPresenter()?.loginByOtherAccount(otherId, loginType, null)
                        }

                    }
                }
            }
        } else {
            // Results other than 104 are handed to UMeng so its authorization flow can finish and
            // call back.
            shareApi?.let {
                it.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    override fun onBackPressed() {
        // An empty back stack means only the mode fragment is showing, since initData does not add
        // it to the stack. Example: after the password step and then the code step, two presses
        // return to the mode fragment and a third leaves, if backFlag allows it.
        if (supportFragmentManager.backStackEntryCount == 0) {
            if (!backFlag) {
                return
            }
            super.onBackPressed()
        } else {
            supportFragmentManager.popBackStack()
        }
    }

    /**
     * Cancelling clears the cache and shows an error, and the user stays on the current step.
     */
    override fun onCancel(platform: SHARE_MEDIA, action: Int) {
        CacheManager.getInstance().clear()
        ToastUtils.show(getString(R.string.login_error))
    }

    override fun onComplete(
        plateform: SHARE_MEDIA,
        action: Int,
        data: MutableMap<String, String>?
    ) {
        CacheManager.getInstance().clear()
        val unionId = data?.get("unionid")
        // A missing or empty unionid aborts with a failure toast before any request is made.
        if (unionId == null || unionId.isEmpty()) {
            ToastUtils.show(getString(R.string.login_failure))
            return
        }
        val type: Int?
        when (plateform) {
            SHARE_MEDIA.QQ -> {
                type = 5
            }
            SHARE_MEDIA.WEIXIN -> {
                type = 6
            }
            else -> {
                return
            }
        }
        getPresenter()?.loginByOtherAccount(unionId, type, null)
    }

    override fun onDestroy() {
        loginModeFragment = null
        super.onDestroy()
        getPresenter()?.onDestroy(this)
        // Balances the register call in initView, so onUnBackAct stops receiving events once the
        // activity is gone.
        EventBus.getDefault().unregister(this)
    }

    override fun onError(
        plateform: SHARE_MEDIA,
        p1: Int,
        p2: Throwable?
    ) {
        CacheManager.getInstance().clear()
        ToastUtils.show(getString(R.string.login_failure_2))
    }

    override fun onStart(p0: SHARE_MEDIA?) {
    }

    // 关闭回退栈
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUnBackAct(msg: EventBusVo?) {
        // Only type 10002 matters. It turns backFlag off for the rest of this instance, and
        // nothing here turns it back on.
        if (msg != null && msg.type == 10002) {
            backFlag = false
            loginModeFragment?.setShowBack(backFlag)
        }
    }

    override fun oneClickLogin() {
    }

    override fun initData() {
        backFlag = intent?.getBooleanExtra("key_data", true) ?: true
        loginModeFragment = LoginModeFragment.newInstance(backFlag)
        val transaction = supportFragmentManager.beginTransaction()
        // replace without addToBackStack makes the mode fragment the base that popBackStack never
        // removes.
        transaction.replace(R.id.fm_login_main, loginModeFragment!!, "LoginModeFragment")
            .commitAllowingStateLoss()
    }

    override fun switchFragment(tag: String, params: HashMap<String, String>?) {
        when (tag) {
            "SelectSexFragment" -> {
                // Hides the keyboard left open by the previous input step before the sex choice
                // appears.
                KeyboardUtils.hideSoftInput(this)
                val transaction = supportFragmentManager.beginTransaction()
                // add rather than replace keeps the earlier step under the new one, so popping
                // reveals it again.
                transaction.add(R.id.fm_login_main, SelectSexFragment(), "SelectSexFragment")
                transaction.addToBackStack("SelectSexFragment")
                transaction.commitAllowingStateLoss()
            }
            "LoginPasswordFragment" -> {
                val transaction = supportFragmentManager.beginTransaction()
                val loginPasswordFragment = LoginPasswordFragment()
                // With params present, only the "isPassword" entry is passed on; a null map leaves
                // the fragment without arguments.
                if (params == null) {
                    loginPasswordFragment.arguments = null
                } else {
                    val bundle = Bundle()
                    bundle.putString("isPassword", params["isPassword"])
                    loginPasswordFragment.arguments = bundle
                }
                transaction.add(R.id.fm_login_main, loginPasswordFragment, "LoginPasswordFragment")
                transaction.addToBackStack("LoginPasswordFragment")
                transaction.commitAllowingStateLoss()
            }
            "VerificationCodeFragment" -> {
                // Without params, no verification step is opened.
                if (params == null) return
                val transaction = supportFragmentManager.beginTransaction()
                val bundle = Bundle()
                val verifyfragment = VerificationCodeFragment()
                bundle.putString("verifyType", params["verifyType"])
                // A verifyType of "email" copies only "email"; any other value copies "phone" and
                // then "area". For example, verifyType "phone" yields the keys verifyType, phone
                // and area.
                val key = if (params["verifyType"] == Companion.VerifyType.EMAIL.type) "email" else {
                    bundle.putString("phone", params["phone"])
                    "area"
                }
                bundle.putString(key, params[key])
                verifyfragment.arguments = bundle
                transaction.add(R.id.fm_login_main, verifyfragment, "VerificationCodeFragment")
                transaction.addToBackStack("VerificationCodeFragment")
                transaction.commitAllowingStateLoss()
            }
        }
    }

    override fun currentActivity(): LoginMainActivity {
        return this
    }

    override fun updateUserInfoSex(sex: String) {
        getPresenter()?.updateSex(sex)
    }

    override fun initView() {
        // Registration must happen before any 10002 event can be handled; it is undone in
        // onDestroy.
        setSwipeBackEnable(false)
        EventBus.getDefault().register(this)
    }


}
