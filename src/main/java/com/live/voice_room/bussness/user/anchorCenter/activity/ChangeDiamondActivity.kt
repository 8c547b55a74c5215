/*
 * Lets the user convert part of a balance that the launching screen passes in as a string. start
 * puts that balance into the intent, and initView reads it back, shows it formatted and attaches a
 * text watcher. On every edit, the watcher compares the typed amount with the balance and with
 * minAmount, which sets the tip text and whether confirm is allowed. On confirm, the typed text is
 * sent through CenterApi.changeDiamond, and a successful reply stores the new diamond balance in
 * UserSession and closes the screen. initView opens the keyboard after a short delay, and
 * onDestroy closes it.
 */
package com.live.voice_room.bussness.user.anchorCenter.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.view.View

import androidx.core.text.HtmlCompat

import com.fengyou.books.R
import com.hray.library.ui.base.HActivity
import com.hray.library.ui.base.mvp.HMvpPresenter
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.rx.RxLifecycleUtils
import com.live.voice_room.bussness.user.anchorCenter.data.CenterApi
import com.live.voice_room.bussness.user.anchorCenter.data.bean.ChangeDiamondVo

import nk.StringUtils
import nk.UserSession
import ext.SimpleTextWatcher
import ff.setClickListener
import com.hray.library.util.http.HttpObserver
import kotlinx.android.synthetic.main.user_activity_change_diamond.*
import we.KeyboardUtils
import we.ToastUtils

class ChangeDiamondActivity : HActivity<HMvpPresenter<*>>() {
    private var overLimit = false
    private var balanceText = "0"
    /**
     * Numeric form of balanceText that the watcher compares against; it is 0 when the text is
     * empty.
     */
    private var balance = 0L
    /**
     * Smallest accepted amount: input below it keeps submit blocked even when it is within the
     * balance.
     */
    private val minAmount = 700
    /**
     * Change this only through setCanSubmit, so the button's alpha stays in step with it.
     */
    private var canSubmit = false

    override fun showDefaultTitleBar() = false
    override fun getLayoutId(): Int = R.layout.user_activity_change_diamond

    override fun onDestroy() {
        // The keyboard is hidden before teardown because initView opens it on entry.
        KeyboardUtils.hideSoftInput(this)
        super.onDestroy()
    }


    /**
     * Fills the field with the whole balance, and the watcher then re-validates it; with a balance
     * of 1000, submit becomes allowed. Nothing happens when the balance is 0 or less.
     */
    private fun onChangeAllClick(view: View?) {
        if (balance > 0) {
            et_diamond_num.setText(balanceText)
            // Moves the cursor to the end, since setText leaves it at the start.
            et_diamond_num.setSelection(et_diamond_num.length())
            setClearVisible(true)
        }
    }

    private fun onClearClick(view: View?) {
        // Emptying the text fires the watcher, which hides this icon and blocks submit.
        et_diamond_num.setText("")
    }

    private fun onSureClick(view: View?) {
        if (!canSubmit) return;
        requestChangeDiamond(et_diamond_num.text.toString())
    }

    private fun requestChangeDiamond(amount: String) {
        // On error, the server message is shown as a toast. On success with null data, only the
        // toast appears and the screen stays open.
        CenterApi.getInstance().changeDiamond(amount)
            .`as`(RxLifecycleUtils.bindLifecycle())
            .subscribe(object : HttpObserver<ChangeDiamondVo>() {
                override fun onError(e: HttpErrorException?) {
                    ToastUtils.show(e?.message)
                }

                override fun onSuccess(data: ChangeDiamondVo?) {
                    ToastUtils.show(R.string.str_change_suc_toast)
                    data?.apply {
                        UserSession.setDiamondBalance(diamondBalance)
                        setBalanceText(withdrawableOverDiamond)
                        finish()
                    }
                }
            })
    }

    private fun setBalanceText(text: String) {
        balanceText = text
        tv_diamond_balance.text = StringUtils.formatNumber(balanceText)
        // An empty string gives a balance of 0 instead of a parse attempt.
        balance = if (!TextUtils.isEmpty(balanceText)) {
            balanceText.toLong()
        } else {
            0L
        }
    }

    private fun setCanSubmit(canSubmit: Boolean) {
        this.canSubmit = canSubmit;
        // The button is only dimmed, not disabled, so clicks still reach onSureClick, which checks
        // canSubmit.
        tv_sure.alpha = if (this.canSubmit) 1f else 0.3f
    }

    private fun setOverLimit(overLimit: Boolean) {
        this.overLimit = overLimit;
        // The over-limit case shows a plain message, and the normal case shows an HTML-formatted
        // tip in another colour.
        tv_change_tips.setTextColor(Color.parseColor(if (overLimit) "#F14949" else "#99212122"))
        tv_change_tips.text =
            if (overLimit) getString(R.string.str_change_diamond_tips2) else HtmlCompat.fromHtml(
                getString(R.string.str_change_diamond_tips),
                HtmlCompat.FROM_HTML_MODE_LEGACY
            )
    }

    private fun setClearVisible(visible: Boolean) {
        iv_clear.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun initView() {
        // A missing extra or intent gives "0", so change-all does nothing.
        val text = intent?.getStringExtra(KEY_TEXT) ?: "0"
        balanceText = text
        setBalanceText(text)
        setOverLimit(false)
        setCanSubmit(false)
        // Focus and the keyboard wait 200 ms after initView.
        runDelayed(200) {
            et_diamond_num.setFocusableInTouchMode(true)
            KeyboardUtils.showSoftInput(this, et_diamond_num)
        }


        et_diamond_num.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Validate the entered amount against the balance and the minimum amount
                s?.toString().isNullOrEmpty().apply {
                    setClearVisible(!this)
                    // Empty text counts as 0 and clears both flags. With a balance of 1000, typing
                    // 1200 flags over-limit and blocks submit, 800 allows submit, and 500 keeps
                    // the normal tip but stays blocked because it is below minAmount.
                    val value = if (this) 0L else s.toString().toLong()
                    setOverLimit(!this && value > balance)
                    setCanSubmit(!this && value <= balance && value >= minAmount)
                }
            }
        })

        tv_change_all.setClickListener { onChangeAllClick(it) }
        iv_clear.setClickListener { onClearClick(it) }
        tv_sure.setClickListener { onSureClick(it) }
    }

    companion object {
        private const val KEY_TEXT = "key_text"

        fun start(context: Context?, diamondBalance: String) {
            // A null context is ignored, and the balance travels as a string under KEY_TEXT.
            context ?: return
            val intent = Intent(context, ChangeDiamondActivity::class.java)
            intent.putExtra(KEY_TEXT, diamondBalance)
            context.startActivity(intent)
        }
    }
}
