/*
 * Runs a phone-number and SMS-code screen that serves password recovery, phone changes and phone
 * binding, chosen by the verifyType extra. The user types a number and taps send. For VIRIFY_PHONE
 * the number goes to VerifyLoadingActivity for a result; for the other types the presenter sends a
 * code, and onCodeSent swaps the screen to code entry. Entered codes go to the presenter either as
 * a bind or as a check, and the presenter answers through onBindSuccess or goToResetPassword.
 * Views are cached by id, and switchUi moves between the number-input and code-input states.
 */
package com.live.voice_room.bussness.login.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.fengyou.books.R
import com.hray.library.ui.base.HActivity
import com.hray.library.widget.shape.widget.CustomEditText
import com.hray.library.widget.shape.widget.HRelativeLayout
import com.hray.library.widget.titlebar.TitleBar
import com.live.voice_room.bussness.login.mvp.VerifyPhoneCodeControl
import com.live.voice_room.bussness.login.mvp.VerifyPhoneCodePresenter
import com.live.voice_room.common.widget.VerificationCodeView
import com.live.voice_room.common.widget.XEditText
import ci.CountDownHelper
import ext.SimpleTextWatcher
import ff.ViewClickUtil
import gi.VerifyPhoneCodeView
import com.alibaba.fastjson.JSON
import nk.UserSession
import com.fengyou.books.R.id as ViewIds
import we.DensityUtils
import we.KeyboardUtils
import we.ResourceHelper
import we.ToastUtils

class VerifyPhoneCodeActivity :
    HActivity<VerifyPhoneCodeControl.IVerifyPhoneCodePresenter>(),
    VerificationCodeView.Callback,
    View.OnClickListener, VerifyPhoneCodeView {

    override fun getLayoutId(): Int = R.layout.login_activity_get_password_new
    /**
     * Filled lazily by findCachedView; a view found once is reused for the activity's lifetime.
     */
    private val viewCache = mutableMapOf<Int, View>()

    private var verifyHelper: CountDownHelper? = null
    /**
     * Replaced from the intent in initView; initData, onClick, onBackPressed and the presenter
     * callbacks all branch on it.
     */
    private var verifyType: Int = VIRIFY_PHONE

    private fun findCachedView(viewId: Int): View? {
        return viewCache[viewId] ?: findViewById<View>(viewId)?.also { viewCache[viewId] = it }
    }


    /**
     * 重新发送倒数
     */
    override fun onResendClick() {
        // Sends a code for the stored phoneNumber; the area code loses its first character, so a
        // field showing "+86" sends "86".
        getPresenter()?.sendCode(
            phoneNumber,areaCode.substring(1)
        )
    }

    /**
     * Enables the send button only while the number without separators passes
     * KeyboardUtils.isPhoneNumber, and shows the hint only while the field is empty.
     */
    private inner class PhoneTextWatcher : SimpleTextWatcher() {
        override fun afterTextChanged(editable: Editable?) {
            (findCachedView(ViewIds.tv_send_code) as TextView).isEnabled =
                (KeyboardUtils.isPhoneNumber((findCachedView(ViewIds.et_phone_number) as XEditText).nonSeparatorText))
            if (editable == null || editable.isEmpty()) {
                (findCachedView(ViewIds.tv_phone_hint) as TextView).visibility = View.VISIBLE
                // The clear icon only moves between GONE and VISIBLE; once initData sets it
                // INVISIBLE for a filled-in MODIFY_PHONE number, it stays hidden.
                if ((findCachedView(ViewIds.iv_clear) as ImageView).visibility != View.INVISIBLE)
                    (findCachedView(ViewIds.iv_clear) as ImageView).visibility = View.GONE
            } else {
                (findCachedView(ViewIds.tv_phone_hint) as TextView).visibility = View.GONE
                if ((findCachedView(ViewIds.iv_clear) as ImageView).visibility != View.INVISIBLE)
                    (findCachedView(ViewIds.iv_clear) as ImageView).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Last code entered; goToResetPassword forwards it to the reset screen.
     */
    private var verifyCode = ""
    /**
     * Set from the input field when send is tapped, and used by every later presenter call and
     * launch.
     */
    private var phoneNumber = ""


    override fun createPresenter(): VerifyPhoneCodePresenter = VerifyPhoneCodePresenter()

    /**
     * 获取区号
     */
    private val areaCode: String
        get() = (findCachedView(ViewIds.fl_area) as TextView).text.toString()

    override fun onCodeInput(verficationCode: String) {
        verifyCode = verficationCode
        // Bind types send the code with the number to bind the phone; all other types only have
        // the code checked.
        if (verifyType == NEW_BIND_PHONE || verifyType == BIND_PHONE) {
            getPresenter()?.bindPhone(
                phoneNumber,
                areaCode.substring(1),
                verficationCode
            )
        } else {
            getPresenter()?.checkCode(
                phoneNumber,
                areaCode.substring(1),
                verficationCode
            )
        }
    }

    /**
     * true shows the code view with a cleared, flickering input; false restores number input,
     * picks the title by bind type and clears the code view.
     */
    private fun switchUi(startVerify: Boolean) {
        if (startVerify) {
            (findCachedView(ViewIds.tv_title) as TextView).text = getString(R.string.verification_code)
            (findCachedView(ViewIds.rl_phone_input) as HRelativeLayout).visibility = View.GONE
            (findCachedView(ViewIds.tv_send_code) as TextView).visibility = View.GONE
            (findCachedView(ViewIds.verification_code_view) as VerificationCodeView).let {
                it.cleanEdit()
                it.visibility = View.VISIBLE
                it.startFlicker()
            }
        } else {
            (findCachedView(ViewIds.tv_title) as TextView).text =
                getString(
                    if (verifyType == NEW_BIND_PHONE || verifyType == BIND_PHONE) {
                        R.string.bind_phone
                    } else {
                        R.string.input_phone_number
                    }
                )
            (findCachedView(ViewIds.rl_phone_input) as HRelativeLayout).visibility = View.VISIBLE
            (findCachedView(ViewIds.tv_send_code) as TextView).visibility = View.VISIBLE
            (findCachedView(ViewIds.verification_code_view) as VerificationCodeView).let {
                it.cleanEdit()
                it.visibility = View.GONE
            }
            // The keyboard request runs 500 ms later, on the number field that was just made
            // visible again.
            runDelayed(delayMillis = 500L) {
                KeyboardUtils.showSoftInput(
                    this@VerifyPhoneCodeActivity,
                    (findCachedView(ViewIds.et_phone_number) as XEditText)
                )
            }
        }
    }

    /**
     * Called once a code is sent: switches to code entry and starts the resend countdown inside
     * the code view.
     */
    override fun onCodeSent() {
        switchUi(true)
        (findCachedView(ViewIds.verification_code_view) as VerificationCodeView).startCountDown()
    }

    private val phoneTextWatcher =
        PhoneTextWatcher()

    override fun getActivity(): VerifyPhoneCodeActivity = this

    /**
     * Stores the bound number and area code on UserSession; toLong and toInt throw
     * NumberFormatException if either is not numeric. Only BIND_PHONE returns the record's
     * bindType, otherId and otherType to the caller, and fastjson's getIntValue yields 0 for a
     * missing key.
     */
    override fun onBindSuccess(phoneNumber: String, areaCode: String, record: String) {
        ToastUtils.show(ResourceHelper.getString(R.string.bind_phone_success))
        val loginManager = UserSession
        loginManager.setPhone(phoneNumber.toLong())
        loginManager.setAreaCode(areaCode.toInt())
        if (verifyType == BIND_PHONE) {
            val json = JSON.parseObject(record)
            val bindType = json.getIntValue("bindType")
            val otherId = json.getString("otherId")
            val otherType = json.getIntValue("otherType")
            setResult(Activity.RESULT_OK, Intent().apply {
                putExtra("bindType", bindType)
                putExtra("otherId", otherId)
                putExtra("otherType", otherType)
            })
        }
        finish()
    }

    override fun initView() {
        // 101 is VIRIFY_PHONE, so a missing extra behaves like password recovery.
        verifyType = intent.getIntExtra("verifyType", 101)
        when (verifyType) {
            VIRIFY_PHONE -> (findCachedView(ViewIds.tv_title) as TextView)?.let {
                val vto = it.viewTreeObserver
                // Sets a 33 dp top margin on the title after the first layout pass, then removes
                // itself so it runs only once.
                vto.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        val layoutParams =
                            (findCachedView(ViewIds.tv_title) as TextView).layoutParams as ConstraintLayout.LayoutParams
                        layoutParams.setMargins(0, DensityUtils.dp2px(33f), 0, 0)
                        (findCachedView(ViewIds.tv_title) as TextView).layoutParams = layoutParams
                        (findCachedView(ViewIds.tv_title) as TextView)
                            .viewTreeObserver
                            .removeOnGlobalLayoutListener(this)
                    }
                })
                (findCachedView(ViewIds.iv_title_icon) as ImageView).visibility = View.VISIBLE
            }

            BIND_PHONE, NEW_BIND_PHONE -> (findCachedView(ViewIds.tv_title) as TextView).text =
                getString(R.string.bind_phone)
        }
        (findCachedView(ViewIds.tv_send_code) as TextView).setOnClickListener(this)
        (findCachedView(ViewIds.fl_area) as TextView).setOnClickListener(this)
        (findCachedView(ViewIds.iv_clear) as ImageView).setOnClickListener(this)
        (findCachedView(ViewIds.et_phone_number) as XEditText).addTextChangedListener(phoneTextWatcher)
        // A number passed by startVerifyPhone is shown with separators, and the cursor moves to
        // its end.
        val phone = intent?.getStringExtra("key_phone") ?: ""
        if (phone.isNotEmpty()) {
            (findCachedView(ViewIds.et_phone_number) as XEditText).setTextToSeparate(
                phone
            )
            (findCachedView(ViewIds.et_phone_number) as CustomEditText).setSelection(
                (findCachedView(ViewIds.et_phone_number) as XEditText).text?.length ?: 0
            )
        }
        verifyHelper = CountDownHelper(this)
        (findCachedView(ViewIds.verification_code_view) as VerificationCodeView).callback = this
        ViewClickUtil.applyFont(
            findCachedView(ViewIds.fl_area) as TextView,
            assets
        )
        ViewClickUtil.applyFont(
            findCachedView(ViewIds.et_phone_number) as XEditText,
            assets
        )

        // Sends the title bar's back button through onBackPressed so the same step-back rules
        // apply.
        getTitleBar().setOnClickLeftListener(object : TitleBar.OnClickLeftListener {
            override fun onClickLeft(v: View, isInputSoft: Boolean) {
                onBackPressed()
            }
        })
    }

    override fun initData() {
        // For MODIFY_PHONE with a logged-in user and a stored phone that is neither empty nor
        // "-1", the field is locked to that number and a code is sent at once through the send
        // button's click path. Other types only open the keyboard after 500 ms.
        if (verifyType == MODIFY_PHONE) {
            val loginManager = UserSession
            if (loginManager.isLogin()) {
                val phone = loginManager.getPhone()
                if (!TextUtils.isEmpty(phone) && "-1" != phone) {
                    (findCachedView(ViewIds.et_phone_number) as XEditText).setTextToSeparate(phone)
                    (findCachedView(ViewIds.et_phone_number) as XEditText).isFocusable = false
                    (findCachedView(ViewIds.iv_clear) as ImageView).visibility = View.INVISIBLE
                    (findCachedView(ViewIds.tv_send_code) as TextView).performClick()
                }
            }
        } else {
            runDelayed(delayMillis = 500L) {
                KeyboardUtils.showSoftInput(
                    this@VerifyPhoneCodeActivity,
                    (findCachedView(ViewIds.et_phone_number) as XEditText)
                )
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_clear -> (findCachedView(ViewIds.et_phone_number) as XEditText).setText(
                ""
            )
            // Takes the digits without separators and rejects an invalid number with a toast.
            // VIRIFY_PHONE then runs the loading check, whose result comes back as
            // FORGET_VERIFY_PHONE; the other types send a code directly.
            R.id.tv_send_code -> {
                phoneNumber =
                        (findCachedView(ViewIds.et_phone_number) as XEditText).nonSeparatorText
                if (!KeyboardUtils.isPhoneNumber(phoneNumber)) {
                    ToastUtils.show(R.string.str_please_sure_phone)
                    return
                }
                when (verifyType) {
                    VIRIFY_PHONE -> VerifyLoadingActivity.start(
                        this,
                        phoneNumber,
                        verifyType,
                        FORGET_VERIFY_PHONE
                    )
                    MODIFY_PHONE, BIND_PHONE, NEW_BIND_PHONE -> onResendClick()
                }
            }
        }
    }

    override fun goToResetPassword() {
        // MODIFY_PHONE resets the pay password and closes this screen; other types reset the login
        // password and keep this screen open to handle REQUEST_SHOW_RESET_PASSWORD.
        val resetPwdType = if (verifyType == MODIFY_PHONE) RESET_PAY_PASSWORD else RESET_PASSWORD
        ResetPasswordActivity.launchWithCode(
            this,
            phoneNumber,
            verifyCode,
            areaCode.substring(1),
            resetPwdType,
            REQUEST_SHOW_RESET_PASSWORD
        )
        if (verifyType == MODIFY_PHONE) {
            finish()
        }
    }

    /**
     * Only RESULT_OK is handled; any other result leaves the screen as it is.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // A closeAty flag closes this screen as well; an OK result with no data returns to
                // number input.
                REQUEST_SHOW_RESET_PASSWORD -> {
                    if (data != null) {
                        if (data.getBooleanExtra("closeAty", false)) {
                            finish()
                        }
                    } else {
                        switchUi(false)
                    }
                }
                // A non-empty sign from the loading screen opens the reset screen with it; without
                // one, the flow falls back to sending an SMS code.
                FORGET_VERIFY_PHONE -> {
                    val verifySign = data?.getStringExtra("verifySign")
                    if (!verifySign.isNullOrEmpty()) {
                        ResetPasswordActivity.launch(
                            this,
                            phoneNumber,
                            verifySign,
                            RESET_LOGIN_PASSWORD,
                            REQUEST_SHOW_RESET_PASSWORD
                        )
                    } else {
                        onResendClick()
                    }
                }
            }
        }
    }

    override fun onBackPressed() {
        // Leaving a BIND_PHONE screen that was not opened from OAuth clears the stored login.
        // Other types first step back from code entry to number input, except MODIFY_PHONE, whose
        // number is fixed.
        if (verifyType == BIND_PHONE) {
            if (!intent.getBooleanExtra("isOauthEnter", false)) {
                UserSession.clearLoginInfo()
            }
        } else {
            if ((findCachedView(ViewIds.verification_code_view) as VerificationCodeView).visibility == View.VISIBLE
                && verifyType != MODIFY_PHONE
            ) {
                switchUi(false)
                return
            }
        }
        super.onBackPressed()
    }

    override fun onDestroy() {
        // The presenter is detached before the super call; the countdown helper and the code view
        // are released after it.
        getPresenter()?.onDestroy(this)
        super.onDestroy()
        verifyHelper?.release()
        (findCachedView(ViewIds.verification_code_view) as VerificationCodeView).destroy()
    }

    /**
     * Types 101–104 pick the flow, 110–160 are reset types passed to ResetPasswordActivity, and
     * 4882 and 4883 are request codes for results coming back to this screen.
     */
    companion object VerifyPhoneCodeLauncher{
        const val VIRIFY_PHONE = 101
        const val MODIFY_PHONE = 102
        const val NEW_BIND_PHONE = 103
        const val BIND_PHONE = 104
        const val RESET_PASSWORD = 110
        const val RESET_PAY_PASSWORD = 140
        const val RESET_LOGIN_PASSWORD = 150
        const val UPDATE_PASSWORD = 160
        const val REQUEST_SHOW_RESET_PASSWORD = 4882
        private const val FORGET_VERIFY_PHONE = 4883

        fun startVerifyPhone(context: Context, phone: String?, type: Int) {
            context.startActivity(Intent(context, VerifyPhoneCodeActivity::class.java).apply {
                putExtra("verifyType", type)
                putExtra("key_phone", phone)
            })
        }

        /**
         * The verify type doubles as the request code, so the caller's onActivityResult receives
         * the type value it passed.
         */
        fun startForOauth(
            activity: Activity,
            type: Int,
            isOauthEnter: Boolean = false
        ) {
            activity.startActivityForResult(
                Intent(
                    activity,
                    VerifyPhoneCodeActivity::class.java
                ).apply {
                    putExtra("verifyType", type)
                    putExtra("isOauthEnter", isOauthEnter)
                }, type
            )
        }
    }
}
