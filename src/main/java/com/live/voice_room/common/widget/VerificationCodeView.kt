/*
 * Provides a four-digit code entry in which a hidden PhoneCodeEditText holds the real text and
 * four TextViews mirror its characters. Every text change flows through afterTextChanged, which
 * fills the boxes, moves the blinking cursor and reports the code once four characters are
 * present. Codes can also arrive from the SMS receiver over EventBus while the view is attached.
 * The host starts the resend countdown and the cursor flicker and must call destroy to stop both.
 * Clicks on the boxes reopen the keyboard, and a click on the timer label asks the host to resend.
 */
package com.live.voice_room.common.widget

import android.app.Activity
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.fengyou.books.R
import com.hray.library.util.rx.RxLifecycleUtils
import com.live.voice_room.bussness.login.SMSReceiver.SmsEvent

import nk.CountdownHelper

import com.fengyou.books.R.id as ViewIds

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

import we.KeyboardUtils

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import ff.setClickListener
import ff.applyFont

class VerificationCodeView(context: Context, attrs: AttributeSet?, defStyle: Int) : ConstraintLayout(context, attrs, defStyle), View.OnClickListener, TextWatcher {
    /**
     * Index of the box whose cursor is blinking; when it differs from the text length, every
     * cursor is hidden first.
     */
    private var currentPosition = 0
    /**
     * Blink counter: each updateCursor call increments it, and its parity decides whether the
     * current cursor shows.
     */
    var count = 0
    private var sLength: Int = 0
    private var timerHelper: CountdownHelper? = null
    private var disposable: Disposable? = null

    var callback:Callback?=null
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context) : this(context, null)

    init {
        View.inflate(context, R.layout.widget_verification_code_view, this)
        findViewById<TextView>(ViewIds.tv_code1).setClickListener(this)
        findViewById<TextView>(ViewIds.tv_code2).setClickListener( this)
        findViewById<TextView>(ViewIds.tv_code3).setClickListener( this)
        findViewById<TextView>(ViewIds.tv_code4).setClickListener( this)
        findViewById<TextView>(ViewIds.tv_time_interval).setClickListener(this)

        findViewById<TextView>(ViewIds.tv_code1).applyFont(context.assets)
        findViewById<TextView>(ViewIds.tv_code2).applyFont(context.assets)
        findViewById<TextView>(ViewIds.tv_code3).applyFont(context.assets)
        findViewById<TextView>(ViewIds.tv_code4).applyFont(context.assets)
        // The edit text is the only real input; the four TextViews are display only.
        findViewById<PhoneCodeEditText>(ViewIds.et_code).addTextChangedListener(this)

        findViewById<PhoneCodeEditText>(ViewIds.et_code).maxLength = 4
        // The keyboard request is posted so it runs after the view has been laid out.
        findViewById<PhoneCodeEditText>(ViewIds.et_code).post { KeyboardUtils.showSoftInput(context, findViewById<PhoneCodeEditText>(ViewIds.et_code)) }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.tv_code1, R.id.tv_code2, R.id.tv_code3, R.id.tv_code4 -> {
                // The context is cast to Activity here, so a non-Activity context throws on a box
                // click.
                KeyboardUtils.showSoftInput(context as Activity, findViewById<PhoneCodeEditText>(ViewIds.et_code))
            }
            R.id.tv_time_interval -> {
                callback?.onResendClick()
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    /**
     * For example, typing "12" selects the first two boxes, shows 1 and 2 in them, and blinks the
     * third cursor.
     */
    override fun afterTextChanged(s: Editable?) {
        if (s == null) return
        sLength = s.length
        updateCursor()

        findViewById<TextView>(ViewIds.tv_code1).isSelected = sLength > 0
        findViewById<TextView>(ViewIds.tv_code2).isSelected = sLength > 1
        findViewById<TextView>(ViewIds.tv_code3).isSelected = sLength > 2
        findViewById<TextView>(ViewIds.tv_code4).isSelected = sLength > 3

        findViewById<TextView>(ViewIds.tv_code1).text = if (sLength > 0) s[0].toString() else ""
        findViewById<TextView>(ViewIds.tv_code2).text = if (sLength > 1) s[1].toString() else ""
        findViewById<TextView>(ViewIds.tv_code3).text = if (sLength > 2) s[2].toString() else ""
        findViewById<TextView>(ViewIds.tv_code4).text = if (sLength > 3) s[3].toString() else ""

        // maxLength is 4, so the code is reported when the fourth character is entered.
        if (sLength > 3) {
            callback?.onCodeInput(findViewById<PhoneCodeEditText>(ViewIds.et_code).editTextStr)
        }
    }

    // 在当前输入位置闪烁光标
    private fun updateCursor() {
        // Shared by text changes and the 600 ms flicker timer, so each call from either source
        // flips the cursor.
        if (currentPosition != sLength) {
            findViewById<View>(ViewIds.v_cursor1).visibility = View.GONE
            findViewById<View>(ViewIds.v_cursor2).visibility = View.GONE
            findViewById<View>(ViewIds.v_cursor3).visibility = View.GONE
            findViewById<View>(ViewIds.v_cursor4).visibility = View.GONE

            currentPosition = sLength
        }
        // At a length of 4 or more, no cursor is shown, because all four were hidden when the
        // position changed.
        val view = when (sLength) {
            0 -> findViewById<View>(ViewIds.v_cursor1)
            1 -> findViewById<View>(ViewIds.v_cursor2)
            2 -> findViewById<View>(ViewIds.v_cursor3)
            3 -> findViewById<View>(ViewIds.v_cursor4)
            else -> return
        }

        // With count at 6, the cursor is shown and count becomes 7; the next call hides it.
        view.visibility = if (count++ % 2 == 0) VISIBLE else GONE
    }

    fun startCountDown() {
        // The helper is created once and reused; each tick drives the resend label.
        if (timerHelper == null) {
            timerHelper = CountdownHelper(object : CountdownHelper.Callback {
                override fun onTick(tick: Long) {
                    updateCountDown(tick.toInt())
                }

            })
        }
        timerHelper!!.start()

        // 延迟弹出软键盘
        postDelayed({ openSoftInput() }, 100)
    }

    fun cleanEdit(){
        findViewById<PhoneCodeEditText>(ViewIds.et_code).setText("")
    }
    fun openSoftInput() {
        KeyboardUtils.showSoftInput(context, findViewById<PhoneCodeEditText>(ViewIds.et_code))
    }

    fun startFlicker() {
        // Blinks the cursor every 600 ms; the subscription is released only by destroy.
        disposable = Observable.interval(600L, TimeUnit.MILLISECONDS)
                .compose(RxLifecycleUtils.applySchedulers())
                .subscribe { updateCursor() }
    }

    /**
     * For example, a tick of 5 disables the label and appends " (5s)"; a tick of 0 or less
     * re-enables it with the plain text.
     */
    fun updateCountDown(tick: Int) {
        if (tick > 0) {
            findViewById<TextView>(ViewIds.tv_time_interval).isEnabled = false
            findViewById<TextView>(ViewIds.tv_time_interval).text = context.getString(R.string.resend) + " (" + tick + "s)"
        } else {
            findViewById<TextView>(ViewIds.tv_time_interval).isEnabled = true
            findViewById<TextView>(ViewIds.tv_time_interval).text = context.getString(R.string.resend)
        }
    }


    /**
     * Stops the countdown and the flicker; the EventBus registration is handled separately on
     * detach.
     */
    fun destroy() {
        if (timerHelper != null) {
            timerHelper!!.cancel()
        }
        if (disposable != null) {
            disposable!!.dispose()
        }
    }

    // getSMS hears the SMS receiver's codes while the view is on screen.
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The isRegistered check prevents a second registration when the view is attached again.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    override fun onDetachedFromWindow() {
        EventBus.getDefault().unregister(this)
        super.onDetachedFromWindow()
    }

    /**
     * onCodeInput receives the edit text's string once four characters are present; onResendClick
     * fires on a click on the timer label.
     */
    interface Callback {
        fun onCodeInput(code: String)
        fun onResendClick()
    }

    /**
     * Delivered on the main thread, so the view can be updated directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getSMS(smsEvent: SmsEvent) {
        if (findViewById<PhoneCodeEditText>(ViewIds.et_code) == null) return
        // An empty code is ignored; otherwise setText runs afterTextChanged, which fills the boxes
        // and can report the code, and the caret moves to the end.
        if (smsEvent.code().length > 0) {
            findViewById<PhoneCodeEditText>(ViewIds.et_code).setText(smsEvent.code())
            findViewById<PhoneCodeEditText>(ViewIds.et_code).setSelection(smsEvent.code().length)
        }
    }
}
