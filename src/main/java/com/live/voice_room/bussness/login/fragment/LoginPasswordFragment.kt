/*
 * Login screen fragment that switches between a verification-code mode and a password mode, checks
 * the phone number and password as the user types, and hands the login requests to the host
 * through LoginFragmentListener. Views are looked up once through getCachedView and kept in
 * viewCache until onDestroyView clears it. The two text watchers and updateLoginModeView all set
 * the enabled state of the login button, based on passwordLogin. onClick repeats the checks before
 * it calls the listener.
 */
package com.live.voice_room.bussness.login.fragment

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.fengyou.books.R
import com.hray.library.ui.base.HFragment
import com.hray.library.widget.shape.widget.CustomEditText
import com.hray.library.widget.shape.widget.HRelativeLayout
import com.live.voice_room.bussness.login.activity.VerifyPhoneCodeActivity
import com.live.voice_room.bussness.login.data.LoginFragmentListener
import com.live.voice_room.bussness.login.mvp.LoginPasswordControl
import com.live.voice_room.bussness.login.mvp.LoginPasswordPresenter
import com.live.voice_room.common.widget.XEditText
import ext.SimpleTextWatcher
import ff.applyFont
import ff.setClickListener
import com.fengyou.books.R.id as ViewIds
import pe.LoginView
import nk.UserSession
import util.ClickGuard
import we.ToastUtils
import utils.isValidPhone

class LoginPasswordFragment : HFragment<LoginPasswordControl.ILoginPasswordPresenter>(),
    LoginView, View.OnClickListener {

    /**
     * Set in onAttach and cleared in onDestroy; the onClick branches that call it use !!, so they
     * need it to be set.
     */
    var loginListener: LoginFragmentListener? = null
    /**
     * False means verification-code login and true means password login; it changes only through
     * the two mode buttons and restorePasswordLogin, and each of these then calls
     * updateLoginModeView.
     */
    var passwordLogin = false
    /**
     * Maps view ids to views found in the current view hierarchy; it is emptied in onDestroyView
     * so a recreated view never gets views from the old one.
     */
    val viewCache = mutableMapOf<Int, View>()

    override fun clearViewCache() {
        viewCache.clear()
    }

    override fun getLayoutId(): Int = R.layout.login_activity_new

    override fun initView(view: View) {
        // Shows "+86" in the area-code label until setAreaCode is called again.
        setAreaCode("86")
        (getCachedView(ViewIds.layout_login_password)as ConstraintLayout).setClickListener(this)
        (getCachedView(ViewIds.tv_area_code)as TextView).setClickListener(this)
        (getCachedView(ViewIds.tv_forget)as TextView).setClickListener(this)
        (getCachedView(ViewIds.iv_clear)as ImageView).setClickListener(this)

        (getCachedView(ViewIds.tv_login)as TextView).setOnClickListener(this)
        (getCachedView(ViewIds.iv_eye)as ImageView).setOnClickListener(this)
        (getCachedView(ViewIds.tv_password_login)as TextView).setOnClickListener(this)
        (getCachedView(ViewIds.tv_verification_code_login)as TextView).setOnClickListener(this)
        (getCachedView(ViewIds.iv_login_close)as AppCompatImageView).setOnClickListener(this)

        (getCachedView(ViewIds.et_password)as CustomEditText).addTextChangedListener(passwordTextWatcher)
        (getCachedView(ViewIds.et_phone_number)as XEditText).addTextChangedListener(phoneTextWatcher)

        // The "isPassword" argument is read as a string, and only the exact value "true" switches
        // to password mode.
        restorePasswordLogin(arguments?.getString("isPassword"))

        // 预填保存的手机号
        val phone = UserSession.getLastPhone()
        // The stored phone is skipped when it is empty or equal to "-1"; otherwise it is filled in
        // with separators, the cursor goes to its end and the field takes focus.
        if (phone.isNotEmpty() && phone != "-1") {
            (getCachedView(ViewIds.et_phone_number)as XEditText).setTextToSeparate(phone)
            (getCachedView(ViewIds.et_phone_number)as XEditText).setSelection(
                (getCachedView(ViewIds.et_phone_number)as XEditText).text?.length ?: 0
            )
            (getCachedView(ViewIds.et_phone_number)as XEditText).requestFocus()
        }

        // 字体
        (getCachedView(ViewIds.tv_area_code)as TextView).applyFont(requireActivity().assets)
        (getCachedView(ViewIds.et_phone_number)as XEditText).applyFont(requireActivity().assets)
        (getCachedView(ViewIds.et_password)as CustomEditText).applyFont(requireActivity().assets)
    }

    override fun initData() {}

    /**
     * Returns the cached view for id, or looks it up in getView() and caches it; a failed lookup
     * returns null and is not cached, so the next call tries again.
     */
    fun getCachedView(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = getView()?.findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }

    override fun createPresenter(): LoginPasswordControl.ILoginPasswordPresenter = LoginPasswordPresenter()

    /**
     * For countCode "86" the label reads "+86"; getAreaCode reads the label back, so what it
     * passes on includes the plus sign.
     */
    fun setAreaCode(countCode: String) {
        (getCachedView(ViewIds.tv_area_code) as TextView).text = "+$countCode"
    }

    // 去掉区号中的从左到右标记 (U+200E)
    fun getAreaCode() = (getCachedView(ViewIds.tv_area_code)as TextView).text.toString().replace("\u200E","")
    fun isPasswordLogin() = passwordLogin

    /**
     * Runs after every phone edit: it shows or hides the hint and the clear icon depending on
     * whether the field is empty, and it sets the login button only once the number without
     * separators passes isValidPhone.
     */
    val phoneTextWatcher = object : SimpleTextWatcher() {
        override fun afterTextChanged(s: Editable?) {
            s ?: return
            if (TextUtils.isEmpty(s.toString())) {
                (getCachedView(ViewIds.tv_phone_hint)as TextView).visibility = View.VISIBLE
                (getCachedView(ViewIds.iv_clear)as ImageView).visibility = View.GONE
                (getCachedView(ViewIds.tv_login)as TextView).isEnabled = false
            } else {
                (getCachedView(ViewIds.tv_phone_hint)as TextView).visibility = View.GONE
                (getCachedView(ViewIds.iv_clear)as ImageView).visibility = View.VISIBLE
                // An invalid number returns here and leaves the login button's enabled state as it
                // was; onClick checks validity again before any request.
                if (!(getCachedView(ViewIds.et_phone_number)as XEditText).nonSeparatorText.isValidPhone()) return
                if (isPasswordLogin()) {
                    // In password mode the button needs at least six password characters, so 5
                    // characters keep it disabled and 6 enable it; in code mode a valid phone is
                    // enough.
                    val length = (getCachedView(ViewIds.et_password)as CustomEditText?)?.text?.length ?: 0
                    (getCachedView(ViewIds.tv_login)as TextView?)?.isEnabled = length >= 6
                } else {
                    (getCachedView(ViewIds.tv_login)as TextView?)?.isEnabled = true
                }
            }
        }
    }

    /**
     * Works like the phone watcher for the password field: the button needs six or more characters
     * and a valid phone, and the hint and eye icon switch depending on whether the field is empty.
     */
    val passwordTextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable) {
            if (s.toString().isNotEmpty()) {
                (getCachedView(ViewIds.tv_login)as TextView).isEnabled =
                    s.toString().length >= 6 && (getCachedView(ViewIds.et_phone_number)as XEditText).nonSeparatorText.isValidPhone()
                (getCachedView(ViewIds.tv_password_hint)as TextView).visibility = View.GONE
                (getCachedView(ViewIds.iv_eye)as ImageView).visibility = View.VISIBLE
            } else {
                (getCachedView(ViewIds.tv_login)as TextView).isEnabled = false
                (getCachedView(ViewIds.tv_password_hint)as TextView).visibility = View.VISIBLE
                (getCachedView(ViewIds.iv_eye)as ImageView).visibility = View.GONE
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_clear -> (getCachedView(ViewIds.et_phone_number)as XEditText).setText("")
            R.id.tv_login -> {
                // Returns when ClickGuard.isFastClick(1000) reports true, before any check or
                // request.
                if (ClickGuard.isFastClick(1000)) return
                // nonSeparatorText is the number without the display separators, and it is what
                // validation and the listener receive.
                val phone = (getCachedView(ViewIds.et_phone_number)as XEditText).nonSeparatorText
                if (TextUtils.isEmpty(phone)) return
                if (!phone.isValidPhone()) {
                    ToastUtils.show(R.string.str_please_sure_phone)
                    return
                }
                // Code mode asks the listener to send a code and passes null as the third
                // argument.
                if (!passwordLogin) {
                    loginListener!!.loginGetCode(phone, getAreaCode(), null)
                } else {
                    val pwd = (getCachedView(ViewIds.et_password)as CustomEditText).text.toString()
                    if (TextUtils.isEmpty(pwd)) return
                    // The upper bound is checked only here: a 17-character password enables the
                    // button in the watcher but shows the tips_password toast on click, while 6 to
                    // 16 characters go to loginPassword.
                    if (pwd.length in 6..16) {
                        loginListener!!.loginPassword(phone, getAreaCode(), pwd)
                    } else {
                        ToastUtils.show(getString(R.string.tips_password))
                    }
                }
            }
            R.id.iv_eye -> {
                // The eye icon's selected state records whether the password is shown; each click
                // flips it, so an unselected icon becomes selected and the field switches to the
                // visible-password input type.
                val visiblePwd = !(getCachedView(ViewIds.iv_eye)as ImageView).isSelected
                (getCachedView(ViewIds.iv_eye)as ImageView).isSelected = visiblePwd
                if (visiblePwd) {
                    (getCachedView(ViewIds.et_password)as CustomEditText).inputType =
                        InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD or InputType.TYPE_CLASS_TEXT
                    // Moves the cursor to the end after the input type changes; this is skipped
                    // when the text is empty.
                    if ((getCachedView(ViewIds.et_password)as CustomEditText).text!!.isNotEmpty())
                        (getCachedView(ViewIds.et_password)as CustomEditText).setSelection((getCachedView(ViewIds.et_password)as CustomEditText).text!!.length)
                } else {
                    (getCachedView(ViewIds.et_password)as CustomEditText).inputType =
                        InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
                    if ((getCachedView(ViewIds.et_password)as CustomEditText)?.text!!.isNotEmpty())
                        (getCachedView(ViewIds.et_password)as CustomEditText)?.setSelection((getCachedView(ViewIds.et_password)as CustomEditText).text!!.length)
                }
                (getCachedView(ViewIds.et_password)as CustomEditText).applyFont(requireActivity().assets)
            }
            // Passes the fragment's tag as a string; when no tag is set, this is "null".
            R.id.iv_login_close -> loginListener!!.closeFragment(tag.toString())
            R.id.tv_password_login -> {
                passwordLogin = true
                updateLoginModeView()
            }
            R.id.tv_verification_code_login -> {
                passwordLogin = false
                updateLoginModeView()
            }
            R.id.tv_forget -> {
                val phone = (getCachedView(ViewIds.et_phone_number)as XEditText).nonSeparatorText
                // Opens phone verification with the current number without separators, which may
                // be empty or invalid because no check runs here.
                VerifyPhoneCodeActivity.startVerifyPhone(requireActivity(), phone, 0x65)
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host context must implement LoginFragmentListener, or this cast throws
        // ClassCastException during attach.
        loginListener = context as LoginFragmentListener
    }

    fun restorePasswordLogin(value: String?) {
        // Acts only when the mode button is found, because updateLoginModeView casts several views
        // without null checks.
        if (value == "true" && (getCachedView(ViewIds.tv_password_login) != null)) {
            passwordLogin = true
            updateLoginModeView()
        }
    }

    /**
     * Applies passwordLogin to the screen: it sets the title, which mode button and the forget
     * link are shown, and whether the password row is visible. In code mode the login button is
     * enabled for any non-empty phone, even one that fails isValidPhone. In password mode the
     * button is disabled and the password is cleared, which also runs passwordTextWatcher with
     * empty text and shows its hint again.
     */
    fun updateLoginModeView() {
        if (!passwordLogin) {
            (getCachedView(ViewIds.tv_login_title) as TextView).text = getString(R.string.phone)
            (getCachedView(ViewIds.tv_password_login)as TextView).visibility = View.VISIBLE
            (getCachedView(ViewIds.tv_forget)as TextView).visibility = View.GONE
            (getCachedView(ViewIds.tv_verification_code_login)as TextView).visibility = View.GONE
            (getCachedView(ViewIds.layout_password)as HRelativeLayout).visibility = View.GONE
            (getCachedView(ViewIds.tv_login)as TextView).isEnabled = !(getCachedView(ViewIds.et_phone_number)as XEditText).nonSeparatorText.isNullOrEmpty()
        } else {
            (getCachedView(ViewIds.tv_login_title)as TextView).text = getString(R.string.password_login)
            (getCachedView(ViewIds.tv_password_login)as TextView).visibility = View.GONE
            (getCachedView(ViewIds.tv_forget)as TextView).visibility = View.VISIBLE
            (getCachedView(ViewIds.tv_verification_code_login)as TextView).visibility = View.VISIBLE
            (getCachedView(ViewIds.layout_password)as HRelativeLayout).visibility = View.VISIBLE
            (getCachedView(ViewIds.tv_login)as TextView).isEnabled = false
            (getCachedView(ViewIds.et_password)as CustomEditText).setText("")
        }
    }

    /**
     * Calls the presenter's onDestroy with this view, then drops the listener so the fragment
     * keeps no reference to the host context.
     */
    override fun onDestroy() {
        getPresenter()?.onDestroy(this)
        loginListener = null
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The cached views belong to the hierarchy being destroyed, so the cache is cleared after
        // the base call.
        clearViewCache()
    }
}
