/*
 * Edits a single-line signature of up to 40 characters and shows a live "n/40" counter. Typed or
 * pasted line breaks are removed. The passed-in value prefills the box, and the caret moves to the
 * end once layout is done. finish posts the trimmed text as UserEditBus code 4, including an empty
 * string when the box is blank.
 */
package com.live.voice_room.bussness.user.userInfo.activity

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.fengyou.books.R
import com.hray.library.ui.base.HActivity
import com.hray.library.ui.base.mvp.HMvpPresenter
import com.live.voice_room.event.UserEditBus
import org.greenrobot.eventbus.EventBus
import we.KeyboardUtils

class UserEditSignActivity : HActivity<HMvpPresenter<*>>() {

    /**
     * Value from the intent extra, empty when absent; it is used only to prefill the box.
     */
    private lateinit var oldValue: String

    // 按 id 缓存已查找到的视图
    private val viewCache = mutableMapOf<Int, View>()

    /**
     * Caches views by id; ids that are not found return null and are not cached.
     */
    private fun <T : View> getCachedView(viewId: Int): T? {
        return viewCache.getOrPut(viewId) {
            findViewById<T>(viewId) ?: return null
        } as T
    }

    companion object {
        fun start(context: Context, value: String) {
            context.startActivity(
                Intent(context, UserEditSignActivity::class.java).putExtra("value", value)
            )
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.user_activity_edit_sign
    }

    override fun initView() {
        // The length filter caps the box at 40 chars, matching the counter's denominator.
        getCachedView<EditText>(R.id.content_et)!!.filters = arrayOf(InputFilter.LengthFilter(40))
        getCachedView<TextView>(R.id.length_tv)!!.setText("0/40")
        getCachedView<EditText>(R.id.content_et)!!.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                // Rewriting the text fires this callback again with the cleaned string, which then
                // takes the else branch and updates the counter; e.g. "ab\ncd" becomes "abcd" and
                // shows 4/40.
                if (charSequence != null && charSequence.contains("\n")) {
                    getCachedView<EditText>(R.id.content_et)!!.setText(
                        charSequence.toString().replace("\n", "")
                    )
                } else {
                    getCachedView<TextView>(R.id.length_tv)!!.text =
                        charSequence?.length.toString() + "/40"
                }
            }

            override fun afterTextChanged(editable: Editable?) {}
        })
        getCachedView<ConstraintLayout>(R.id.back_bt)!!.setOnClickListener {
            KeyboardUtils.hideSoftInput(this@UserEditSignActivity)
        }
        // Returns true for Enter key events, consuming them; all other editor actions go to
        // default handling.
        getCachedView<EditText>(R.id.content_et)!!.setOnEditorActionListener { _, actionId, event ->
            if (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER) {
                true
            } else {
                false
            }
        }

        // Set after the watcher is attached, so prefilling updates the counter too.
        oldValue = intent.getStringExtra("value") ?: ""
        if (oldValue.isNotEmpty()) {
            getCachedView<EditText>(R.id.content_et)!!.setText(oldValue)
        }

        // Deferred with post so focus and selection are applied after the view is laid out.
        getCachedView<EditText>(R.id.content_et)!!.post {
            focusAndSelectEnd()
        }


    }


    private fun focusAndSelectEnd() {
        getCachedView<EditText>(R.id.content_et)!!.requestFocus()
        getCachedView<EditText>(R.id.content_et)!!.setSelection(
            getCachedView<EditText>(R.id.content_et)!!.length()
        )
    }

    override fun finish() {
        // Posted on every close; surrounding whitespace is trimmed, so a blank box is sent as an
        // empty string.
        EventBus.getDefault().post(
            UserEditBus(
                4, getCachedView<EditText>(R.id.content_et)!!.text!!.trim().toString()
            )
        )
        super.finish()
    }


}
