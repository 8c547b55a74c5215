/*
 * Runs the four-character juvenile-mode password entry as a small state machine keyed on mode,
 * which the "type" extra sets and showStep changes. Each edit reaches afterTextChanged, which
 * redraws the progress dots and, once four characters are entered, acts on the current mode. Mode
 * 1 stores the entry and moves to 2, and mode 2 compares the two entries and sets the password.
 * Modes 3 and 4 check the entry with the server; a good check closes juvenile mode in 3 or moves
 * on to 5 in 4. Modes 5 and 6 send the new password. firstPwd carries the earlier entry between
 * steps, and PwdUpdateCallback and ModeUpdateCallback handle the server replies.
 */
package com.live.voice_room.bussness.juvenile.activity

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.fengyou.books.R
import com.hray.library.ui.base.HActivity
import com.hray.library.ui.base.mvp.HMvpPresenter
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.rx.RxLifecycleUtils
import com.live.voice_room.bussness.juvenile.data.api.JuvenileApi
import com.live.voice_room.bussness.juvenile.data.bean.JuvenileModeBean
import com.live.voice_room.common.widget.PhoneCodeEditText
import ff.ViewClickUtil
import we.KeyboardUtils
import we.ToastUtils
import com.hray.library.util.http.HttpObserver

class JuvenileModePassActivity : HActivity<HMvpPresenter<*>?>(), View.OnClickListener,
    TextWatcher {

    //当前页面是什么功能
    private var mode = 0

    //再次确认时第一次变量保存
    private var firstPwd: String = ""

    override fun getLayoutId(): Int {
        return R.layout.juvenile_activity_set_pass_layout
    }

    companion object {
        @JvmField
        val launcher: Launcher = Launcher()
    }

    /**
     * The mode is passed as the "type" extra; callers in this code pass 1, 3 and 4.
     */
    class Launcher {

        /**
         * 修改密码页面：1：设置密码，2：设置再次密码，3：验证密码，4修改密码
         */
        fun start(context: Context, mode: Int) {
            val intent = Intent(context, JuvenileModePassActivity::class.java)
            intent.putExtra("type", mode)
            context.startActivity(intent)
        }
    }

    override fun initView() {
        // A missing extra gives 0, which matches no branch in showStep or afterTextChanged, so the
        // labels keep their layout text and input triggers nothing.
        showStep(intent.getIntExtra("type", 0))
        //获取焦点弹出数字键盘
        findViewById<PhoneCodeEditText>(R.id.mEtPhoneCode)!!.addTextChangedListener(this)
        runDelayed(500) {
            KeyboardUtils.showSoftInput(this, findViewById<PhoneCodeEditText>(R.id.mEtPhoneCode))
        }
        val modifyPwdTv = findViewById<TextView>(R.id.modifyPwdTv)
        ViewClickUtil.setClickListener(modifyPwdTv,this)
        val forgetPwdTv = findViewById<TextView>(R.id.forgetPwdTv)
        ViewClickUtil.setClickListener(forgetPwdTv,this)
        val findPwdLL = findViewById<LinearLayout>(R.id.findPwdLL)
        ViewClickUtil.setClickListener(findPwdLL,this)
        val passwordLL = findViewById<LinearLayout>(R.id.passwordLL)
        ViewClickUtil.setClickListener(passwordLL,this)
        // The first dot starts selected, as afterTextChanged does for an empty field.
        findViewById<View>(R.id.iv_pass_1)!!.isSelected = true
    }

    /**
     * type：1：设置密码，2：设置再次密码，3：验证密码，4修改密码，5：验证旧密码后设置新密码，6：忘记密码时候的两次设置密码
     */
    private fun showStep(type: Int) {
        // mode is stored before the labels change, so later input and server callbacks act on the
        // new step.
        mode = type
        when (type) {
            1 -> {
                findViewById<TextView>(R.id.tv_action)!!.text = getString(R.string.str_please_edit_pwd)
                findViewById<TextView>(R.id.tv_tips)!!.text = getString(R.string.str_juvenile_set_pwd)
            }
            2 -> {
                findViewById<TextView>(R.id.tv_action)!!.text = getString(R.string.str_juvenile_confirm_pwd)
                findViewById<TextView>(R.id.tv_tips)!!.text = getString(R.string.str_juvenile_again_confirm_pwd)
            }
            3 -> {
                findViewById<TextView>(R.id.tv_action)!!.text = getString(R.string.str_juvenile_verify_pwd)
                findViewById<TextView>(R.id.tv_tips)!!.text = getString(R.string.str_juvenile_close_verify)
                // Mode 3 shows the modify/forget row, mode 4 hides it and shows the find-password
                // row, and modes 5 and 6 hide both. Modes 1 and 2 leave visibility as the layout
                // set it.
                findViewById<LinearLayout>(R.id.ll_modify_pass_forget)!!.visibility = View.VISIBLE
            }
            4 -> {
                findViewById<TextView>(R.id.tv_action)!!.text = getString(R.string.modify_password)
                findViewById<TextView>(R.id.tv_tips)!!.text = getString(R.string.str_juvenile_old_pwd)
                findViewById<LinearLayout>(R.id.ll_modify_pass_forget)!!.visibility = View.GONE
                findViewById<LinearLayout>(R.id.findPwdLL)!!.visibility = View.VISIBLE
            }
            5, 6 -> {
                findViewById<TextView>(R.id.tv_action)!!.text = if (type == 5) {
                    getString(R.string.str_please_edit_pwd)
                } else {
                    getString(R.string.forget_password_reset)
                }
                findViewById<TextView>(R.id.tv_tips)!!.text  = getString(R.string.str_juvenile_set_pwd)
                findViewById<LinearLayout>(R.id.ll_modify_pass_forget)!!.visibility  = View.GONE
                findViewById<LinearLayout>(R.id.findPwdLL)!!.visibility  = View.GONE
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    /**
     * For length n, dots iv_step_1..n are shown and iv_pass_(n+1) is selected. For example, length
     * 2 shows steps 1 and 2 and selects pass_3; length 4 shows all steps and selects none.
     */
    override fun afterTextChanged(s: Editable?) {
        if (s == null) return
        val length = s.toString().length
        findViewById<ImageView>(R.id.iv_step_1)!!.visibility = if (length > 0) View.VISIBLE else View.INVISIBLE
        findViewById<ImageView>(R.id.iv_step_2)!!.visibility = if (length > 1) View.VISIBLE else View.INVISIBLE
        findViewById<ImageView>(R.id.iv_step_3)!!.visibility = if (length > 2) View.VISIBLE else View.INVISIBLE
        findViewById<ImageView>(R.id.iv_step_4)!!.visibility = if (length >3) View.VISIBLE else View.INVISIBLE
        findViewById<View>(R.id.iv_pass_1)!!.isSelected = length == 0
        findViewById<View>(R.id.iv_pass_2)!!.isSelected = length == 1
        findViewById<View>(R.id.iv_pass_3)!!.isSelected = length == 2
        findViewById<View>(R.id.iv_pass_4)!!.isSelected = length == 3
        // Action happens only once the entry has reached four characters.
        if (length > 3) {
            when (mode) {
                1 -> {
                    //获取第一次密码
                    firstPwd = findViewById<PhoneCodeEditText>(R.id.mEtPhoneCode)!!.editTextStr
                    //变成再次确认的逻辑,并且清空编辑框
                    showStep(2)
                    findViewById<PhoneCodeEditText>(R.id.mEtPhoneCode)!!.setText("")
                }
                2 -> {
                    //判断两次输入的密码是否一致
                    val firstPwdStr = firstPwd
                    val secondPwdStr = findViewById<PhoneCodeEditText>(R.id.mEtPhoneCode)!!.editTextStr
                    // On a mismatch the toast shows and the screen stays in mode 2 with firstPwd
                    // unchanged.
                    if (firstPwdStr==secondPwdStr) {
                        // Sends type 1 with firstPwd and the confirmation; updateMode defaults to
                        // true, so the reply also updates juvenile mode.
                        updatePassword(1)
                    } else {
                        ToastUtils.show(getString(R.string.two_password_error))
                    }
                }
                3, 4 -> {
                    //获取输入的密码
                    firstPwd = findViewById<PhoneCodeEditText>(R.id.mEtPhoneCode)!!.editTextStr
                    //校验密码
                    verifyPassword()
                }
                5 -> {
                    //修改密码
                    updatePassword(2,  false)
                }
                6 -> {
                    // Sends type 1 with firstPwd and the field's entry; updateMode is false, so
                    // the reply only shows a toast and closes this screen.
                    updatePassword(1,  false)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 8782 with RESULT_OK switches to mode 6 and clears the field; every
        // other result is ignored.
        if (requestCode == 8782 && resultCode == RESULT_OK) {
            //如果是验证通过的 弹出输入密码的弹窗
            showStep(6)
            //获取焦点弹出数字键盘
            findViewById<PhoneCodeEditText>(R.id.mEtPhoneCode)!!.setText("")
            runDelayed(500) {
                KeyboardUtils.showSoftInput(this, findViewById<PhoneCodeEditText>(R.id.mEtPhoneCode))
            }
        }
    }

    override fun onClick(v: View) {
        val id = v.id
        when(id) {
            R.id.modifyPwdTv -> {
                // Opens a new instance of this screen in mode 4 and leaves the current one on the
                // back stack.
                launcher.start(this,4)
            }
            R.id.forgetPwdTv, R.id.findPwdLL -> {
                //跳转验证弹窗
                VerifyCodeActivity.start(this)
            }
            R.id.passwordLL -> {
                //弹出键盘
                KeyboardUtils.showSoftInput(
                    this,
                    findViewById<PhoneCodeEditText>(R.id.mEtPhoneCode)
                )
            }
        }
    }

    /**
     * 校验密码接口
     *
     */
    private fun verifyPassword() {
        JuvenileApi.getInstance().checkPwd(firstPwd)
            .`as`(RxLifecycleUtils.bindLifecycle<Any?>(this))
            .subscribe(object : HttpObserver<Any?>() {
                // On failure the field is cleared, so the user can try again in the same mode.
                public override fun onError(e: HttpErrorException) {
                    ToastUtils.show(e.message)

                    //清空当前EditText的状态
                    findViewById<PhoneCodeEditText>(R.id.mEtPhoneCode)!!.setText("")
                }

                public override fun onSuccess(result: Any?) {
                    // A good check in mode 3 asks the server to close juvenile mode (status 2). In
                    // mode 4 it moves to step 5 and clears the field for the new password.
                    if (mode == 3) {
                        requestJuvenileMode(2)
                    } else {
                        showStep(5)
                        //清空当前EditText的状态
                        findViewById<PhoneCodeEditText>(R.id.mEtPhoneCode)!!.setText("")
                    }
                }
            })
    }

    /**
     * 设置密码/修改密码接口
     */
    private fun updatePassword(type: Int, updateMode: Boolean = true) {
        // Sends the request type, firstPwd and the current entry. The reply goes to
        // PwdUpdateCallback, which uses updateMode to choose between updating the mode and simply
        // finishing.
        JuvenileApi.getInstance().updatePwd(type, firstPwd, findViewById<PhoneCodeEditText>(R.id.mEtPhoneCode)!!.editTextStr)
            .`as`(RxLifecycleUtils.bindLifecycle(this))
            .subscribe(PwdUpdateCallback(updateMode, this))
    }

    /**
     * 青少年模式（打开/关闭）
     * 状态，1打开，2关闭
     */
    private fun requestJuvenileMode(status: Int) {
        // The requested status is passed to ModeUpdateCallback, which relies on it for the close
        // case.
        JuvenileApi.getInstance().updateJuvenileMode(status)
            .`as`(RxLifecycleUtils.bindLifecycle<JuvenileModeBean>(this))
            .subscribe(ModeUpdateCallback(status, this))
    }

}
