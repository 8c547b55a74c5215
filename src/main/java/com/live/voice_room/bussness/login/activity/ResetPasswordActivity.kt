/*
 * Shows a password form whose mode comes from the integer resetType extra, and sends the entered
 * password to one of three server requests chosen by that mode. The companion launchers fill the
 * intent extras; initView reads them, adjusts the layout for the mode, and wires the text
 * watchers, the show/hide toggles and the submit button. All three watchers share isSubmitEnabled
 * to decide whether the confirm button is enabled, and every view access goes through getViewById,
 * which caches lookups. Each successful request shows a tips dialog whose callback finishes the
 * activity.
 */
package com.live.voice_room.bussness.login.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.fengyou.books.R
import com.hray.library.ui.base.HActivity
import com.hray.library.ui.base.mvp.HMvpPresenter
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.rx.RxLifecycleUtils
import com.hray.library.widget.shape.widget.CustomEditText
import com.hray.library.widget.shape.widget.HRelativeLayout
import com.live.voice_room.bussness.login.data.api.LoginApi
import com.live.voice_room.bussness.login.dialog.ResetPasswordTipsDialog
import com.live.voice_room.bussness.user.safeCenter.data.SafeCenterApi
import ff.ViewClickUtil
import java.util.LinkedHashMap
import nk.UserSession as LoginManager
import we.DensityUtils
import we.ToastUtils
import com.hray.library.util.http.HttpObserver

/**
 * All network calls are made directly from this class, with no presenter logic.
 */
class ResetPasswordActivity : HActivity<HMvpPresenter<*>>() {

    /**
     * phone, code, verifySign and isoNum stay null unless the launcher that sets them was used;
     * launchByType sets none of them.
     */
    private var phone: String? = null
    private var code: String? = null
    private var verifySign: String? = null
    private var isoNum: String? = null
    /**
     * Defaults to 110 here, and again in initView when the extra is absent. Besides 120 and 130,
     * the code also branches on 110, 140, 150 and 160.
     */
    private var resetType = 110 // 120 为初始化密码      130修改登录密码
    /**
     * Maps a view id to the view found for it, filled lazily by getViewById.
     */
    private val viewCache: MutableMap<Int, View> = LinkedHashMap()

    companion object {
        // Passes phone and verifySign but no code or isoNum. requestCode defaults to 0, and the
        // caller receives the result through startActivityForResult.
        fun launch(context: Activity, phone: String, verifySign: String, resetType: Int, requestCode: Int = 0) {
            val intent = Intent(context, ResetPasswordActivity::class.java)
            intent.putExtra("phone", phone)
            intent.putExtra("verifySign", verifySign)
            intent.putExtra("resetType", resetType)
            context.startActivityForResult(intent, requestCode)
        }

        // Passes phone, code and isoNum, which updatePasswordWithSign sends for types 110 and 140;
        // verifySign stays null on this path.
        fun launchWithCode(context: Activity, phone: String, code: String, isoNum: String, resetType: Int, requestCode: Int) {
            val intent = Intent(context, ResetPasswordActivity::class.java)
            intent.putExtra("phone", phone)
            intent.putExtra("code", code)
            intent.putExtra("isoNum", isoNum)
            intent.putExtra("resetType", resetType)
            context.startActivityForResult(intent, requestCode)
        }

        // Accepts any Context and starts without expecting a result. Only resetType is set, so the
        // submit paths that need no other extra (120 and 130) are the ones this launcher can
        // complete.
        fun launchByType(context: Context, resetType: Int) {
            val intent = Intent(context, ResetPasswordActivity::class.java)
            intent.putExtra("resetType", resetType)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.login_activity_reset_password
    }

    override fun initView() {
        // Fields keep their declared defaults when the intent lacks an extra.
        intent?.let {
            phone = it.getStringExtra("phone")
            code = it.getStringExtra("code")
            isoNum = it.getStringExtra("isoNum")
            verifySign = it.getStringExtra("verifySign")
            resetType = it.getIntExtra("resetType", 110)
        }
        // Types 140 and 160 match no branch, so they keep the layout exactly as inflated.
        when (resetType) {
            110,
            150 -> {
                // 需要动态修改一下位置
                (getViewById(R.id.tv_reset_password_title)  as TextView).viewTreeObserver
                    .addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                        // Runs after a layout pass so that the title's ConstraintLayout params
                        // exist. The listener removes itself at the end, so the margin is set once
                        // rather than on every later layout.
                        override fun onGlobalLayout() {
                            var params: ViewGroup.MarginLayoutParams =
                                (getViewById(R.id.tv_reset_password_title)  as TextView).layoutParams as ConstraintLayout.LayoutParams
                            // Sets a 33dp top margin converted to pixels; the left, right and
                            // bottom margins become 0.
                            params.setMargins(0, DensityUtils.dp2px(33F),0,0)
                            (getViewById(R.id.tv_reset_password_title)  as TextView).layoutParams = params;

                            (getViewById(R.id.tv_reset_password_title)  as TextView).viewTreeObserver.removeOnGlobalLayoutListener(this)
                        }
                    })
                (getViewById(R.id.iv_reset_password_title_image)  as ImageView).visibility = View.VISIBLE
            }

            // For 120 only the title text changes.
            120 -> (getViewById(R.id.tv_reset_password_title)  as TextView).text = getString(R.string.set_password)
            // 130 shows the old-password row and the old-account link. Because the row is then
            // visible, isSubmitEnabled also requires at least 6 characters in the old field.
            130 -> {
                (getViewById(R.id.rl_old_pwd)  as HRelativeLayout).visibility = View.VISIBLE
                (getViewById(R.id.tv_old_account)  as TextView).visibility = View.VISIBLE
                (getViewById(R.id.tv_reset_password_title)  as TextView).text = getString(R.string.modify_password)
            }
        }
        (getViewById(R.id.et_input_pwd_old)  as CustomEditText).addTextChangedListener(oldPwdWatcher)
        (getViewById(R.id.et_input_pwd)  as CustomEditText).addTextChangedListener(pwdWatcher)
        (getViewById(R.id.et_input_pwd_confirm)  as CustomEditText).addTextChangedListener(confirmPwdWatcher)
        // Each password field gets the font at start-up; the toggles below apply it again after
        // each input type change.
        ViewClickUtil.applyFont(getViewById(R.id.et_input_pwd_old)  as CustomEditText, assets)
        ViewClickUtil.applyFont(getViewById(R.id.et_input_pwd)  as CustomEditText, assets)
        ViewClickUtil.applyFont(getViewById(R.id.et_input_pwd_confirm)  as CustomEditText, assets)
        (getViewById(R.id.tv_old_account)  as TextView).setOnClickListener {
            // Opens verification with request code 102 for the phone returned by
            // LoginManager.getPhone.
            VerifyLoadingActivity.start(this, LoginManager.getPhone(), 102)
        }
        (getViewById(R.id.iv_reset_password_switch)  as ImageView).setOnClickListener {
            (getViewById(R.id.iv_reset_password_switch)  as ImageView).isSelected = !(getViewById(R.id.iv_reset_password_switch)  as ImageView).isSelected
            // The toggle's isSelected flag holds the show/hide state: selected shows the password
            // as plain text, unselected masks it.
            if ((getViewById(R.id.iv_reset_password_switch)  as ImageView).isSelected) {
                (getViewById(R.id.et_input_pwd_old)  as CustomEditText).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                // Puts the cursor back at the end of the existing text after the input type
                // switch; this is skipped when the field is empty.
                if ((getViewById(R.id.et_input_pwd_old)  as CustomEditText).text.isNotEmpty()) (getViewById(R.id.et_input_pwd_old)  as CustomEditText).setSelection((getViewById(R.id.et_input_pwd_old)  as CustomEditText).text!!.length)
            } else {
                (getViewById(R.id.et_input_pwd_old)  as CustomEditText).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                if ((getViewById(R.id.et_input_pwd_old)  as CustomEditText).text.isNotEmpty()) (getViewById(R.id.et_input_pwd_old)  as CustomEditText).setSelection((getViewById(R.id.et_input_pwd_old)  as CustomEditText).text!!.length)
            }
            // Setting a password input type on a TextView can change its typeface, so the font is
            // applied again after every switch.
            ViewClickUtil.applyFont(getViewById(R.id.et_input_pwd_old)  as CustomEditText, assets)
        }
        (getViewById(R.id.iv_reset_password_switch_new)  as ImageView).setOnClickListener {
            (getViewById(R.id.iv_reset_password_switch_new)  as ImageView).isSelected = !(getViewById(R.id.iv_reset_password_switch_new)  as ImageView).isSelected
            // Same toggle logic as the old-password field, applied to the new-password field and
            // its own switch.
            if ((getViewById(R.id.iv_reset_password_switch_new)  as ImageView).isSelected) {
                (getViewById(R.id.et_input_pwd)  as CustomEditText).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                if ((getViewById(R.id.et_input_pwd)  as CustomEditText).text.isNotEmpty()) (getViewById(R.id.et_input_pwd)  as CustomEditText).setSelection((getViewById(R.id.et_input_pwd)  as CustomEditText).text!!.length)
            } else {
                (getViewById(R.id.et_input_pwd)  as CustomEditText).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                if ((getViewById(R.id.et_input_pwd)  as CustomEditText).text.isNotEmpty()) (getViewById(R.id.et_input_pwd)  as CustomEditText).setSelection((getViewById(R.id.et_input_pwd)  as CustomEditText).text!!.length)
            }
            ViewClickUtil.applyFont(getViewById(R.id.et_input_pwd)  as CustomEditText, assets)
        }
        (getViewById(R.id.iv_confirm_password_switch)  as ImageView).setOnClickListener {
            (getViewById(R.id.iv_confirm_password_switch)  as ImageView).isSelected = !(getViewById(R.id.iv_confirm_password_switch)  as ImageView).isSelected
            // Same toggle logic again, applied to the confirm field.
            if ((getViewById(R.id.iv_confirm_password_switch)  as ImageView).isSelected) {
                (getViewById(R.id.et_input_pwd_confirm)  as CustomEditText).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                if ((getViewById(R.id.et_input_pwd_confirm)  as CustomEditText).text.isNotEmpty()) (getViewById(R.id.et_input_pwd_confirm)  as CustomEditText).setSelection((getViewById(R.id.et_input_pwd_confirm)  as CustomEditText).text!!.length)
            } else {
                (getViewById(R.id.et_input_pwd_confirm)  as CustomEditText).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                if ((getViewById(R.id.et_input_pwd_confirm)  as CustomEditText).text.isNotEmpty()) (getViewById(R.id.et_input_pwd_confirm)  as CustomEditText).setSelection((getViewById(R.id.et_input_pwd_confirm)  as CustomEditText).text!!.length)
            }
            ViewClickUtil.applyFont(getViewById(R.id.et_input_pwd_confirm)  as CustomEditText, assets)
        }
        (getViewById(R.id.confirmTv)  as TextView).let {
            ViewClickUtil.setClickListener(it) {
                // The two new-password fields must match exactly as strings. On a mismatch a toast
                // is shown and no request is sent. Length is not checked here; only the button's
                // enabled state enforces it.
                if ((getViewById(R.id.et_input_pwd)  as CustomEditText).text.toString() != (getViewById(R.id.et_input_pwd_confirm)  as CustomEditText).text.toString()) {
                    ToastUtils.show(getString(R.string.two_password_error))
                } else {
                    when (resetType) {
                        // Types 110 and 140 send phone, isoNum and code from the intent, together
                        // with the new password.
                        110, 140 -> updatePasswordWithSign((getViewById(R.id.et_input_pwd)  as CustomEditText).text.toString())
                        120 -> {
                            val oldPwd = (getViewById(R.id.et_input_pwd_old)  as CustomEditText).text.toString()
                            val newPwd = (getViewById(R.id.et_input_pwd)  as CustomEditText).text.toString()
                            // 120 sends the old and new passwords with type 1, and 130 (below)
                            // with type 2; updatePassword converts the type to a string.
                            updatePassword(oldPwd, newPwd, 1)
                        }
                        130 -> {
                            val oldPwd = (getViewById(R.id.et_input_pwd_old)  as CustomEditText).text.toString()
                            val newPwd = (getViewById(R.id.et_input_pwd)  as CustomEditText).text.toString()
                            updatePassword(oldPwd, newPwd, 2)
                        }
                        150, 160 -> {
                            val newPwd = (getViewById(R.id.et_input_pwd)  as CustomEditText).text.toString()
                            // verifySign is passed as the code argument. Both phone and verifySign
                            // must have been put in the intent, because !! throws when either is
                            // null.
                            forgetPassword2(phone!!, newPwd, verifySign!!)
                        }
                    }
                }
            }
        }
        (getTitleBar()).setOnClickLeftListener { _, _ ->
            onBackPressed()
        }
    }

    /**
     * The title bar's back button also routes here. Every type except 150 reports RESULT_OK on
     * back, whether or not a password was changed; 150 leaves the result unset.
     */
    override fun onBackPressed() {
        if (resetType != 150) setResult(Activity.RESULT_OK)
        super.onBackPressed()
    }


    /**
     * Sends old and new passwords plus the type through SafeCenterApi, with the subscription bound
     * to this activity's lifecycle.
     */
    private fun updatePassword(oldPassword: String, newPassword: String, type: Int) {
        SafeCenterApi.getInstance()
            .updatePwd(oldPassword, newPassword, type.toString())
            .`as`(RxLifecycleUtils.bindLifecycle(this))
            .subscribe(object : HttpObserver<Any?>() {
                override fun onSuccess(bean: Any?) {
                    // Of the reset flows only this request updates the stored password state (a
                    // login stores it too); the sign and forget flows don't.
                    LoginManager.setPasswordState(1)
                    // finish runs from the dialog's callback, so the screen closes only when the
                    // dialog invokes it.
                    ResetPasswordTipsDialog.show(this@ResetPasswordActivity) {
                        this@ResetPasswordActivity.finish()
                    }
                }

                override fun onError(e: HttpErrorException) {
                    // Errors with code 1 show no toast; every other code shows the error's
                    // message.
                    if (e.code != 1) ToastUtils.show(e.message)
                }
            })
    }

    /**
     * Sends phone, isoNum, code and the new password through the four-argument updatePwd overload;
     * any of the first three may be null if launchWithCode was not used.
     */
    private fun updatePasswordWithSign(newPassword: String) {
        SafeCenterApi.getInstance()
            .updatePwd(phone, isoNum, code, newPassword)
            .`as`(RxLifecycleUtils.bindLifecycle(this))
            .subscribe(object : HttpObserver<Any?>() {
                override fun onSuccess(bean: Any?) {
                    // Same success handling as updatePassword, except that the stored password
                    // state is left unchanged.
                    ResetPasswordTipsDialog.show(this@ResetPasswordActivity) {
                        this@ResetPasswordActivity.finish()
                    }
                }

                override fun onError(e: HttpErrorException) {
                    // Same error rule as updatePassword: code 1 is silent.
                    if (e.code != 1) ToastUtils.show(e.message)
                }
            })
    }

    /**忘记密码code为signature*/
    private fun forgetPassword2(phone: String, password: String, code: String) {
        // Unlike the other two requests, this one goes through LoginApi and passes explicit
        // observer options to HttpObserver.
        LoginApi.getInstance().forgetPassword(phone, password, code).`as`(RxLifecycleUtils.bindLifecycle(this)).subscribe(object : HttpObserver<Any?>(
            HttpObserver.ApiObserverOptions("")
        ) {
            override fun onSuccess(`object`: Any?) {
                ResetPasswordTipsDialog.show(this@ResetPasswordActivity) {
                    this@ResetPasswordActivity.finish()
                }
            }

            override fun onError(e: HttpErrorException) {
                // Same error rule as the other requests: code 1 shows nothing.
                if (e.code != 1) ToastUtils.show(e.message)
            }
        })
    }

    /**
     * This watcher is attached for every type, even when the old-password row is not shown.
     */
    private val oldPwdWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            // An empty field hides its eye toggle, shows its hint label and disables confirm
            // outright. A non-empty field hides the label and leaves the button's state to
            // isSubmitEnabled.
            if (s == null || s.isEmpty()) {
                (getViewById(R.id.iv_reset_password_switch)  as ImageView).visibility = View.GONE
                (getViewById(R.id.tv_input_new_account)  as TextView).visibility = View.VISIBLE
                (getViewById(R.id.confirmTv)  as TextView).isEnabled = false
            } else {
                (getViewById(R.id.iv_reset_password_switch)  as ImageView).visibility = View.VISIBLE
                (getViewById(R.id.tv_input_new_account)  as TextView).visibility = View.GONE
                (getViewById(R.id.confirmTv)  as TextView).isEnabled = isSubmitEnabled
            }
        }
    }

    /**
     * Same show/hide and enable rule as oldPwdWatcher, for the new-password field and its own
     * toggle and label.
     */
    private val pwdWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            if (s == null || s.isEmpty()) {
                (getViewById(R.id.iv_reset_password_switch_new)  as ImageView).visibility = View.GONE
                (getViewById(R.id.tv_input_confirm_account)  as TextView).visibility = View.VISIBLE
                (getViewById(R.id.confirmTv)  as TextView).isEnabled = false
            } else {
                (getViewById(R.id.iv_reset_password_switch_new)  as ImageView).visibility = View.VISIBLE
                (getViewById(R.id.tv_input_confirm_account)  as TextView).visibility = View.GONE
                (getViewById(R.id.confirmTv)  as TextView).isEnabled = isSubmitEnabled
            }

        }
    }

    /**
     * Same rule for the confirm field. Any of the three watchers can disable the button, but
     * enabling always rechecks all fields.
     */
    private val confirmPwdWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            if (s == null || s.isEmpty()) {
                (getViewById(R.id.iv_confirm_password_switch)  as ImageView).visibility = View.GONE
                (getViewById(R.id.tv_input_confirm_password)  as TextView).visibility = View.VISIBLE
                (getViewById(R.id.confirmTv)  as TextView).isEnabled = false
            } else {
                (getViewById(R.id.iv_confirm_password_switch)  as ImageView).visibility = View.VISIBLE
                (getViewById(R.id.tv_input_confirm_password)  as TextView).visibility = View.GONE
                (getViewById(R.id.confirmTv)  as TextView).isEnabled = isSubmitEnabled
            }
        }
    }

    /**
     * True when the new and confirm fields each hold at least 6 characters and, if the
     * old-password row is visible, the old field does too. Example: with the row visible, old
     * "abc" (3 characters) and both new fields at 8 characters, the result is false. With the row
     * hidden, the old field's length is ignored.
     */
    private val isSubmitEnabled: Boolean
        get() = !((getViewById(R.id.rl_old_pwd)  as HRelativeLayout).visibility == View.VISIBLE && (getViewById(R.id.et_input_pwd_old)  as CustomEditText).text.toString()
            .length < 6) && (getViewById(R.id.et_input_pwd)  as CustomEditText).text.toString()
            .length >= 6 && (getViewById(R.id.et_input_pwd_confirm)  as CustomEditText).text.toString().length >= 6

    /**
     * Returns the cached view for an id, or looks it up and caches it. This makes the many
     * repeated calls in the handlers cheap after the first lookup.
     */
    fun getViewById(viewId: Int): View? {
        var view = this.viewCache[viewId]
        if (view == null) {
            view = this.findViewById(viewId)
            // A missing view is not cached, so later calls search for it again and return null
            // each time.
            if (view != null) {
                viewCache[viewId] = view
            }
        }
        return view
    }

}
