/*
 * An edit text for composing a post that can start with one colored topic tag, where the tag runs
 * up to the first space. replaceOrAddTopic prepends the tag and sets isAddTopic. While that flag
 * is set, onSelectionChanged keeps the cursor after the tag, a delete key press at the body's
 * start removes the whole tag, and getInputValue returns only the body. The length filter grows by
 * the tag's length, so the body still gets maxLength characters.
 */
package com.live.voice_room.bussness.square.ui.widget

import android.content.Context
import android.text.InputFilter
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.KeyEvent
import com.fengyou.books.R
import com.hray.library.widget.shape.widget.CustomEditText
import androidx.core.content.ContextCompat
import utils.ImageLoader

class PublishEditText : CustomEditText {

    constructor(context: Context) : super(context)
    /**
     * Only this constructor calls init, so the filter, key listener and selection callback are
     * installed only when the view is built through it.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )


    private var isAddTopic = false
    val maxLength = 500

    private fun init() {
        this.customSelectionActionModeCallback = SelectionActionModeCallback()
        setInputMaxLength(maxLength)
        setOnKeyListener { v, keyCode, event ->
            if (event?.keyCode == KeyEvent.KEYCODE_DEL) {
                // The body starts at indexOf(" ") + 1. For "#music hi" the space is at 6, so
                // delete with the cursor at 7 targets the tag.
                if (isAddTopic && selectionStart == (text.toString().indexOf(" ") + 1)) {
                    if (event.action == KeyEvent.ACTION_DOWN) {
                        listener?.onTopicRemoved()
                        removeTopic()
                    }
                    // Both key down and key up are consumed so the default delete never runs here,
                    // but only ACTION_DOWN removes the tag.
                    return@setOnKeyListener true
                }
            }
            return@setOnKeyListener false
        }
    }

    private fun setInputMaxLength(length: Int) {
        val filter = InputFilter.LengthFilter(length)
        filters = arrayOf(filter)
    }


    fun getInputValue(trim: Boolean = true): String {
        return if (isAddTopic) {
            val string = text.toString()
            if (!trim) {
                // For "#music  hello " this returns " hello ", and the trimmed branch returns
                // "hello".
                string.substring(string.indexOf(" ") + 1)
            } else {
                string.substring(string.indexOf(" ") + 1).trim()
            }
        } else {
            if (!trim) {
                text.toString()
            } else {
                text.toString().trim()
            }
        }
    }


    public override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        if (isAddTopic) {
            if (selStart == selEnd) {
                val indexOf = text.toString().indexOf(" ")
                // A cursor inside or at the end of the tag jumps to just after the space. A range
                // selection collapses to its end, so the tag can never be selected.
                if (selStart <= indexOf) {
                    setSelection(indexOf + 1)
                    return
                }
            } else if (selStart < selEnd) {
                setSelection(selEnd)
                return
            }
        }
        super.onSelectionChanged(selStart, selEnd)
    }

    fun removeTopic() {
        val topic = getInputValue(trim = false)
        // The plain String drops the color span, and the body is kept untrimmed.
        setText(topic)
        isAddTopic = false
        setInputMaxLength(maxLength)
    }

    fun replaceOrAddTopic(topic: String) {
        // "#music " is 7 characters, so the filter allows 507.
        var topicRecurse = if (ImageLoader.isRtl()) "\u200e#$topic " else "#$topic "
        setInputMaxLength(topicRecurse.length + maxLength)
        var inputValue = text.toString()
        if (isAddTopic) {
            // An existing tag is cut off first, so the text never holds more than one tag.
            inputValue = inputValue.substring(inputValue.indexOf(" ") + 1)
        }
        topicRecurse = topicRecurse.plus(inputValue)
        isAddTopic = true
        val spannableString = spannableStringTopicColor(topicRecurse)
        setText(spannableString)
        setSelection(spannableString.length)

    }


    private fun spannableStringTopicColor(topic: String): SpannableString {
        val spannableString = SpannableString(topic)
        val topicColorSpan = ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_main_1))
        // This colors from index 0 up to, but not including, the first space.
        spannableString.setSpan(
            topicColorSpan,
            0,
            topic.indexOf(" "),
            Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        )
        return spannableString
    }


    var listener: TopicListener? = null

    interface TopicListener {
        fun onTopicInserted()
        fun onTopicRemoved()
    }

}
