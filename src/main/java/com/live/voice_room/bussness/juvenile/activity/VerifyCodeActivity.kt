/*
 * Screen that confirms the signed-in user's phone by SMS code and returns RESULT_OK to the caller
 * once the server accepts the code. On setup it shows the number from UserSession with its middle
 * masked. When no number is stored, it shows a dialog that either closes the screen or opens phone
 * verification. The send button requests a code and then runs a countdown that blocks resending
 * until it reaches zero. The next button is enabled only while the input is non-empty and submits
 * the code. Each request reads the number from UserSession again rather than using the value read
 * during setup.
 */
package com.live.voice_room.bussness.juvenile.activity

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.view.View
import android.widget.TextView

import com.fengyou.books.R
import com.hray.library.ui.base.HActivity
import com.hray.library.ui.base.mvp.HMvpPresenter
import com.hray.library.ui.dialog.tips.TipsDialog
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.rx.RxLifecycleUtils
import com.hray.library.widget.shape.widget.CustomEditText
import com.live.voice_room.bussness.juvenile.data.api.JuvenileApi
import com.live.voice_room.bussness.login.activity.VerifyPhoneCodeActivity
import com.live.voice_room.bussness.risk.BannedManager
import com.live.voice_room.common.dialog.MaintainDialog
import ext.SimpleTextWatcher
import ff.applyFont
import ff.setClickListener
import nk.CountdownHelper
import nk.UserSession
import com.fengyou.books.R.id as ViewIds
import we.ResourceHelper
import we.ToastUtils
import com.hray.library.util.http.HttpObserver

class VerifyCodeActivity : HActivity<HMvpPresenter<*>>() {

    /**
     * Views found by id, kept so repeated lookups from the watcher and the countdown ticks skip
     * findViewById; an id whose lookup returns null is not stored and is searched again on every
     * call.
     */
    private val viewCache = mutableMapOf<Int, View>()
    /**
     * Created on the first successful send and reused for later sends; cancelled in onDestroy.
     */
    private var countDownTimer: CountdownHelper? = null
    private var phoneNumber = ""

    /**
     * Keeps the next button disabled and the hint visible while the code field is empty, so an
     * empty code cannot be submitted.
     */
    private val textWatcher = object : SimpleTextWatcher() {
        override fun afterTextChanged(editable: Editable?) {
            val isEmpty = editable.isNullOrEmpty()
            findViewCached<TextView>(ViewIds.nextTv).isEnabled = !isEmpty
            findViewCached<TextView>(ViewIds.codeHintTv).visibility = if (isEmpty) View.VISIBLE else View.GONE
        }
    }

    companion object {
        fun start(activity: Activity) {
            val intent = Intent(activity, VerifyCodeActivity::class.java)
            // Launched for a result; verifyCode sets RESULT_OK before finishing, so the caller can
            // tell a verified code from the user backing out.
            activity.startActivityForResult(intent, 8782)
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : View> findViewCached(id: Int): T {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById<T>(id)
            view?.let { viewCache[id] = it }
        }
        return view as T
    }


    override fun getLayoutId(): Int {
        return R.layout.juvenile_activity_verify_code
    }

    override fun initView() {
        findViewCached<TextView>(ViewIds.countCodeTv).applyFont(assets)
        findViewCached<TextView>(ViewIds.phoneCodeTv).applyFont(assets)
        findViewCached<CustomEditText>(ViewIds.et_input_code).applyFont(assets)

        phoneNumber = UserSession.getPhone()
        // An empty number or the value -1 counts as no phone on the account. A stored number such
        // as 12345678901 is shown as 123****8901, and numbers of six characters or fewer are shown
        // unmasked.
        if (phoneNumber.isNotEmpty() && phoneNumber != "-1") {
            // 手机号中间四位打码显示，原号码仍用于请求
            findViewCached<TextView>(ViewIds.phoneCodeTv).text =
                if (phoneNumber.length > 6) phoneNumber.replaceRange(3, 7, "****") else phoneNumber
        } else {
            // Without a number no code can be sent, so the user must either leave (button index 0
            // finishes) or go set one up through VerifyPhoneCodeActivity.
            TipsDialog.Builder()
                .setContent(getString(R.string.str_juvenile_set_phone_tips))
                .addButton(getString(R.string.cancel))
                .addButton(getString(R.string.to_setting))
                .show(this)
                .setOnBtnClickListener { which ->
                    if (which == 0) {
                        finish()
                    } else {
                        VerifyPhoneCodeActivity.startForOauth(
                            this,
                            103
                        )
                    }
                }
        }

        val codeEdit = findViewCached<CustomEditText>(ViewIds.et_input_code)
        codeEdit.addTextChangedListener(textWatcher)
        findViewCached<TextView>(ViewIds.sendCodeTv).setOnClickListener {
            sendCode2()
        }

        findViewCached<TextView>(ViewIds.nextTv).setClickListener {
            verifyCode()
        }
    }


    /***
     *校验验证码
     */
    fun verifyCode() {
        // Read again here so that a number bound after initView ran is the one checked.
        phoneNumber = UserSession.getPhone()
        JuvenileApi.getInstance()
            .checkCode(phoneNumber, findViewCached<CustomEditText>(ViewIds.et_input_code).text.toString())
            .`as`(
                RxLifecycleUtils.bindLifecycle<Any?>(this)
            )
            .subscribe(object : HttpObserver<Any?>() {
                override fun onSuccess(data: Any?) {
                    // Only a successful check reports RESULT_OK; an error just shows the server
                    // message and leaves the screen open for another try.
                    setResult(Activity.RESULT_OK)
                    finish()
                }

                override fun onError(exception: HttpErrorException) {
                    ToastUtils.show(exception.message)
                }
            })
    }

    /**
     * 获取验证码
     */
    fun sendCode2() {
        phoneNumber = UserSession.getPhone()
        JuvenileApi.getInstance()
            .sendCode(phoneNumber)
            .`as`(RxLifecycleUtils.bindLifecycle<Any>(this))
            .subscribe(object : HttpObserver<Any?>() {
                override fun onSuccess(data: Any?) {
                    ToastUtils.show(R.string.send_code_success)
                    // The countdown starts only after the server confirms sending, so a failed
                    // request leaves the send button usable.
                    startCountDown()
                }

                override fun onError(exception: HttpErrorException) {
                    // Errors that BannedManager classifies as banned open the maintenance dialog
                    // in place of the toast, and nothing else is shown.
                    if (BannedManager.instance.isBannedCode(exception)) {
                        MaintainDialog.show(
                            this@VerifyCodeActivity,
                            ResourceHelper.getString(R.string.system_maintain),
                            null
                        )
                        return
                    }

                    ToastUtils.show(exception.message)
                }
            })
    }

    fun startCountDown() {
        // The timer is built once; later sends call start again on the same instance.
        if (countDownTimer == null) {
            countDownTimer = CountdownHelper(object : CountdownHelper.Callback {
                override fun onTick(seconds: Long) {
                    // While seconds remain, the button is disabled and shows the count, so 45
                    // becomes 45s; at zero it is enabled again and gets its get-code label back.
                    if (seconds > 0) {
                        findViewCached<TextView>(ViewIds.sendCodeTv).isEnabled = false
                        findViewCached<TextView>(ViewIds.sendCodeTv).text =
                            "${seconds.toInt()}s"
                    } else {
                        findViewCached<TextView>(ViewIds.sendCodeTv).isEnabled = true
                        findViewCached<TextView>(ViewIds.sendCodeTv).text = getString(R.string.get_code)
                    }
                }
            })
        }
        countDownTimer?.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops further ticks from updating this activity's views after it is destroyed.
        countDownTimer?.cancel()
    }
}
