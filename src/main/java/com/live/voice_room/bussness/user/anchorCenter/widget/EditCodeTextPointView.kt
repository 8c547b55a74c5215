/*
 * Renders a six-slot code entry display that mirrors text owned by another input. The owner calls
 * textChanged with each new Editable; it stores the length as the cursor position and fills the
 * six text slots, masked with "*" when isPhone is true. A Flowable that ticks every 600 ms starts
 * at construction and blinks the cursor in the slot at that position until six characters are
 * entered or showCursor(false) turns it off. The subscription is disposed on detach. Tapping the
 * view only invokes the callback set through showSoftInput, so the owner must handle focus and the
 * keyboard.
 */
package com.live.voice_room.bussness.user.anchorCenter.widget

import android.content.Context
import android.text.Editable
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.fengyou.books.R
import com.hray.library.util.rx.RxLifecycleUtils
import ff.ViewClickUtil
import io.reactivex.Flowable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * 模拟输入框
 */
class EditCodeTextPointView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Subscription of the blink timer, kept so onDetachedFromWindow can stop the ticks from
     * touching views after detach.
     */
    private var mDisposable: Disposable? = null

    // 当前光标位置
    private var sLength = 0

    // 光标是否显示
    private var isShowCursor = true

    /**
     * Defaults to a no-op, so taps before showSoftInput is called do nothing.
     */
    private var onShowSoftInput : () -> Unit = {}

    init {
        inflate(context, R.layout.user_widget_edit_code_text_point, this)
        initClick()
        startShowGoneCursor()
    }

    /**
     * 隐藏所有光标
     */
    private fun goneAllCursor(){
        findViewById<View>(R.id.cursor1).visibility = View.GONE
        findViewById<View>(R.id.cursor2).visibility = View.GONE
        findViewById<View>(R.id.cursor3).visibility = View.GONE
        findViewById<View>(R.id.cursor4).visibility = View.GONE
        findViewById<View>(R.id.cursor5).visibility = View.GONE
        findViewById<View>(R.id.cursor6).visibility = View.GONE
    }

    private fun initClick() {
        ViewClickUtil.setClickListener(this) {
            onShowSoftInput.invoke()
        }
    }

    /**
     * 根据对应的位置，显示光标
     */
    private fun showCursor(){
        if (isShowCursor){
            // The slot index equals the text length, so with two characters entered the cursor
            // sits in cursor3. At six or more there is no slot, and the method returns without
            // showing anything.
            val i = when (sLength) {
                0 -> R.id.cursor1
                1 -> R.id.cursor2
                2 -> R.id.cursor3
                3 -> R.id.cursor4
                4 -> R.id.cursor5
                5 -> R.id.cursor6
                else -> return
            }
            findViewById<View>(i).visibility = View.VISIBLE
        }
    }

    /**
     * 开启光标动画
     */
    private fun startShowGoneCursor(){
        mDisposable = Flowable.interval(0, 600, TimeUnit.MILLISECONDS)
            .compose(RxLifecycleUtils.applySchedulers())
            .subscribe({
                if (sLength < 6 && isShowCursor) {
                    // Ticks count 0, 1, 2, …, so the cursor shows on even ticks and hides on odd
                    // ones. That makes a 1.2 s cycle, visible at tick 0.
                    if (it % 2 == 0L) {// 显示光标
                        showCursor()
                    } else {// 隐藏光标
                        goneAllCursor()
                    }
                }
            },{
                it.printStackTrace()
            })
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (mDisposable != null && !mDisposable!!.isDisposed)
            mDisposable?.dispose()
    }

    /**
     * 设置光标是否显示
     */
    fun showCursor(isShowCursor : Boolean){
        this.isShowCursor = isShowCursor
        if (isShowCursor){
            showCursor()
        }else{
            goneAllCursor()
        }
    }

    /**
     * 设置显示软键盘的回调
     */
    fun showSoftInput(onShowSoftInput: () -> Unit){
        this.onShowSoftInput = onShowSoftInput
    }

    /**
     * 输入框内容变化了
     */
    fun textChanged(
        s : Editable?,
        isPhone : Boolean
    ){
        if (s == null) return
        sLength = s.length
        // 隐藏所有光标
        goneAllCursor()
        // 显示光标
        showCursor()
        // 第1个字符
        findViewById<AppCompatTextView>(R.id.codeText1).text = if (sLength > 0) if (isPhone) "*" else s[0].toString() else ""
        // Only the first six characters are shown. For example, s = "12" with isPhone false gives
        // "1", "2" and four empty slots, while isPhone true gives "*", "*".
        findViewById<AppCompatTextView>(R.id.codeText2).text = if (sLength > 1) if (isPhone) "*" else s[1].toString() else ""
        findViewById<AppCompatTextView>(R.id.codeText3).text = if (sLength > 2) if (isPhone) "*" else s[2].toString() else ""
        findViewById<AppCompatTextView>(R.id.codeText4).text = if (sLength > 3) if (isPhone) "*" else s[3].toString() else ""
        findViewById<AppCompatTextView>(R.id.codeText5).text = if (sLength > 4) if (isPhone) "*" else s[4].toString() else ""
        findViewById<AppCompatTextView>(R.id.codeText6).text = if (sLength > 5) if (isPhone) "*" else s[5].toString() else ""
    }

}
