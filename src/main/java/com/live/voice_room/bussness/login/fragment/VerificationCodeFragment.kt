/*
 * Collects a verification code for either an email login or a phone-and-area-code login, choosing
 * the mode from its arguments in initView. The host, cast to LoginFragmentListener in onAttach,
 * does the network work: a typed code goes to its login methods, and resend goes to its get-code
 * methods with codeCallback. That callback shows a toast with the result and restarts the code
 * view's countdown on success. Views are looked up through a per-id cache that is emptied in
 * onDestroyView.
 */
package com.live.voice_room.bussness.login.fragment

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import ci.CountDownHelper
import com.fengyou.books.R
import com.hray.library.ui.base.HFragment
import com.hray.library.util.http.HttpErrorException
import com.live.voice_room.bussness.login.activity.LoginMainActivity
import com.live.voice_room.bussness.login.data.LoginFragmentListener
import com.live.voice_room.bussness.login.mvp.VerificationCodeControl
import com.live.voice_room.common.widget.VerificationCodeView
import ff.ViewClickUtil
import pe.LoginView
import com.fengyou.books.R.id as ViewIds
import we.ToastUtils
import com.hray.library.util.http.HttpObserver

class VerificationCodeFragment : HFragment<VerificationCodeControl.IVerificationCodePresenter>(),
    LoginView, View.OnClickListener, VerificationCodeView.Callback {
    /**
     * Set in onAttach and cleared in onDestroy; the !! calls below assume they run between those
     * two points.
     */
    private var loginListener: LoginFragmentListener? = null
    private var phone: String? = null
    private var areaCode: String? = null
    private var email: String? = null
    var verificationCodeView: VerificationCodeView? = null
    /**
     * Assigned in initView; the code-view callbacks read it, so they must not fire before initView
     * has run.
     */
    lateinit var verifyType: LoginMainActivity.Companion.VerifyType
    /**
     * Created only for phone verification, so it stays null in email mode; it is cancelled in
     * onDestroy.
     */
    private var loginHelper: CountDownHelper? = null

    /**
     * 获取验证码回调
     */
    private val codeCallback = object : HttpObserver<Any>(HttpObserver.ApiObserverOptions("")) {

        override fun onError(e: HttpErrorException) {
            // Skips the toast once the fragment is detached, because getString needs an attached
            // context.
            if (!isAdded) return
            ToastUtils.show(getString(R.string.send_code_failure) + e.message)
        }


        override fun onSuccess(httpBean: Any) {
            if (!isAdded) return
            ToastUtils.show(getString(R.string.send_code_success))
            // The countdown restarts only after a successful send, not after an error.
            verificationCodeView?.startCountDown()
        }
    }

    override fun onResendClick() {
        // An empty email, or an empty phone or area code, drops the resend without any message.
        if (verifyType == LoginMainActivity.Companion.VerifyType.EMAIL) {
            if (TextUtils.isEmpty(email)) {
                return
            }
            loginListener!!.loginEmailGetCode(email!!, codeCallback)
        } else {
            if (TextUtils.isEmpty(phone)||TextUtils.isEmpty(areaCode)) {
                return
            }
            loginListener!!.loginGetCode(phone!!,areaCode!!,codeCallback)
        }
    }

    /**
     * The typed code is passed on as it is; the same emptiness checks as in resend decide whether
     * anything is sent.
     */
    override fun onCodeInput(code: String) {
        if (verifyType == LoginMainActivity.Companion.VerifyType.EMAIL) {
            if (TextUtils.isEmpty(email)) {
                return
            }
            loginListener!!.loginEmail(email!!, code)
        } else {

            if (TextUtils.isEmpty(phone)||TextUtils.isEmpty(areaCode)) {
                return
            }
            loginListener!!.loginCode(phone!!,areaCode!!,code)
        }
    }

    /**
     * 清除视图缓存
     */
    override fun clearViewCache() {
        viewCache.clear()
    }
    override fun getLayoutId(): Int {
        return R.layout.login_activity_verification_code_new
    }

    override fun initView(parent: View) {
        val verifyTypeStr = arguments?.getString("verifyType").toString()
        // Any value other than EMAIL's type, including a missing argument, selects PHONE.
        verifyType =
            if (verifyTypeStr == LoginMainActivity.Companion.VerifyType.EMAIL.type) LoginMainActivity.Companion.VerifyType.EMAIL else LoginMainActivity.Companion.VerifyType.PHONE
        if (verifyType == LoginMainActivity.Companion.VerifyType.EMAIL) {
            email = arguments?.getString("email").toString()
        } else {
            loginHelper= CountDownHelper(getLoginActivity())
            //电话
            phone = arguments?.getString("phone").toString()
            areaCode = arguments?.getString("area").toString()
        }

        // These views are registered for clicks, but onClick reacts only to the return and close
        // ids, so a click on the layout does nothing.
        ViewClickUtil.setClickListener(findViewCached(ViewIds.layout_verification_code) as ConstraintLayout, this);
        ViewClickUtil.setClickListener(findViewCached(ViewIds.verification_code_close) as ImageView, this);
        ViewClickUtil.setClickListener(findViewCached(ViewIds.iv_login_return) as AppCompatImageView,this);
        verificationCodeView = parent?.findViewById(R.id.verificationCodeView)
        verificationCodeView?.callback = this
        verificationCodeView?.startFlicker()
        verificationCodeView?.startCountDown()
    }

    override fun initData() {
    }

    private val viewCache = mutableMapOf<Int, View>()
    /**
     * If the fragment has no view or the id is not found, the non-local return gives null and
     * nothing is cached, so a later call tries the lookup again.
     */
    fun findViewCached(id: Int): View? {
        return viewCache.getOrPut(id) {
            view?.findViewById<View>(id) ?: return null
        }
    }


    override fun onClick(v: View?) {

        when (v!!.id) {
            R.id.iv_login_return,R.id.verification_code_close -> {
                // Asks the host to close this fragment, naming it by its tag.
                loginListener!!.closeFragment(tag.toString())
            }
        }
    }
    override fun onAttach(context: Context) {
        super.onAttach(context)
        loginListener = context as LoginFragmentListener
    }


    fun getLoginActivity(): LoginMainActivity {
        // Assumes the host is LoginMainActivity; any other host makes this cast throw.
        return context as LoginMainActivity
    }

    /**
     * Releases the presenter, the listener, the phone-mode countdown helper and the code view.
     */
    override fun onDestroy() {
        getPresenter()?.onDestroy(this)
        loginListener = null
        super.onDestroy()
        loginHelper?.cancel()
        verificationCodeView?.destroy()
    }

    override fun onDestroyView() {
        // Clearing here keeps cached View references from outliving the view, so a recreated view
        // is looked up fresh.
        super.onDestroyView()
        // 清理视图缓存
        clearViewCache()
    }
}
