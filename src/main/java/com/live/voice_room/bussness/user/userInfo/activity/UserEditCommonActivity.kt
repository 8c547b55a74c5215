/*
 * One text-editing screen serves two fields, selected by the pageType extra. Type 1 is the
 * nickname, limited to 12 characters; type 2 is the job, limited to 8 characters plus the filters
 * in StringUtils.inputFilters. Any other value leaves the title, tips and filters as the layout
 * defines them. initView prefills the box with currValue, keeps a clear button visible only while
 * there is text, and moves the caret to the end after layout. finish posts UserEditBus with the
 * pageType and the trimmed text, using per-type fallbacks when the text is blank.
 */
package com.live.voice_room.bussness.user.userInfo.activity

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.fengyou.books.R
import com.hray.library.ui.base.HActivity
import com.hray.library.ui.base.mvp.HMvpPresenter
import com.hray.library.widget.shape.widget.CustomEditText
import com.live.voice_room.event.UserEditBus
import org.greenrobot.eventbus.EventBus
import nk.StringUtils
import we.KeyboardUtils
import we.ToastUtils

class UserEditCommonActivity :
    HActivity<HMvpPresenter<*>>() {

    /**
     * Defaults to 0 when the extra is missing, which matches neither branch below.
     */
    private var pageType = 0
    /**
     * The value passed in, kept so finish can fall back to it for a blank nickname.
     */
    private lateinit var currValue: String

    // 按 id 缓存已查找到的视图
    private val viewCache = mutableMapOf<Int, View>()
    /**
     * Caches each looked-up view; a null lookup returns early without storing, so the lookup is
     * tried again on the next call.
     */
    private fun <T : View> getCachedView(viewId: Int): T? {
        return viewCache.getOrPut(viewId) {
            findViewById<T>(viewId) ?: return null
        } as T
    }


    companion object {
        fun start(context: Context, pageType: Int, value: String) {
            context.startActivity(
                Intent(context, UserEditCommonActivity::class.java).putExtra(
                    "pageType",
                    pageType
                ).putExtra("value", value)
            )
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.user_activity_edit_common
    }

    override fun initView() {
        intent.apply {
            pageType = getIntExtra("pageType", 0)
            currValue = getStringExtra("value") ?: ""
        }
        when (pageType) {
            1 -> {
                getTitleBar().setTitle(getString(R.string.nickname))
                getCachedView<TextView>(R.id.tips_tv)!!.setText(getString(R.string.nickname_info))
                // Assigning filters replaces any filters already set; LengthFilter counts chars,
                // so at most 12 can be entered.
                getCachedView<CustomEditText>(R.id.content_et)!!.filters =
                    arrayOf(InputFilter.LengthFilter(12))
            }

            2 -> {
                getTitleBar().setTitle(getString(R.string.job))
                getCachedView<TextView>(R.id.tips_tv)!!.setText(getString(R.string.job_info))
                // The spread adds StringUtils.inputFilters after the 8-char length filter; the
                // input must pass every filter.
                getCachedView<TextView>(R.id.content_et)!!.filters =
                    arrayOf<InputFilter>(InputFilter.LengthFilter(8), *StringUtils.inputFilters)

            }
        }
        // This listener only hides the soft keyboard.
        getCachedView<ConstraintLayout>(R.id.back_bt)!!.setOnClickListener {
            KeyboardUtils.hideSoftInput(this@UserEditCommonActivity)
        }

        getCachedView<ImageView>(R.id.clear_et)!!.setOnClickListener {
            getCachedView<CustomEditText>(R.id.content_et)!!.setText("")
        }

        // Registered before the prefill below, so setText(currValue) also runs through it and
        // reveals the clear button.
        getCachedView<CustomEditText>(R.id.content_et)!!.addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(p: CharSequence, i: Int, i1: Int, i2: Int) {
                if (p.length > 0) {
                    getCachedView<ImageView>(R.id.clear_et)!!.visibility = View.VISIBLE
                } else {
                    getCachedView<ImageView>(R.id.clear_et)!!.visibility = View.GONE
                }
            }

            override fun afterTextChanged(editable: Editable?) {}
        })

        // Evaluated before the prefill, so at this point it reflects the layout's text; the
        // watcher corrects it once currValue is set.
        getCachedView<ImageView>(R.id.clear_et)!!.visibility =
            if (getCachedView<CustomEditText>(R.id.content_et)!!.text.isNullOrEmpty()) {
                View.GONE
            } else {
                View.VISIBLE
            }
        if (currValue.isNotEmpty()) {
            getCachedView<CustomEditText>(R.id.content_et)!!.setText(currValue)
        }
        // Posting defers focus and caret placement until the view is attached and laid out.
        getCachedView<CustomEditText>(R.id.content_et)!!.post {
            focusAndSelectEnd()
        }

    }


    /**
     * Puts the caret after the last character, e.g. at 5 for a 5-char value, so typing appends.
     */
    private fun focusAndSelectEnd() {
        getCachedView<CustomEditText>(R.id.content_et)!!.requestFocus()
        getCachedView<CustomEditText>(R.id.content_et)!!.setSelection(
            getCachedView<CustomEditText>(R.id.content_et)!!.length()
        )
    }

    override fun finish() {
        // Surrounding whitespace is trimmed, so "  abc " is posted as "abc".
        if (getCachedView<CustomEditText>(R.id.content_et)!!.text!!.trim().isNotEmpty()) {
            EventBus.getDefault().post(
                UserEditBus(pageType, getCachedView<CustomEditText>(R.id.content_et)!!.text!!.trim().toString())
            )
        } else if (pageType == 1) {
            // A blank nickname is not accepted: the user is told, and the previous nickname is
            // posted back so it stays as it was.
            ToastUtils.show(R.string.nickname_not_null)
            EventBus.getDefault().post(
                UserEditBus(pageType, currValue)
            )
        } else {
            // Any other blank field is posted as an empty string.
            EventBus.getDefault().post(
                UserEditBus(pageType, "")
            )
        }

        super.finish()
    }

}
