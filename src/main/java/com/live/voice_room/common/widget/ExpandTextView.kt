package com.live.voice_room.common.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** A text that shows its first [COLLAPSED_LINES] lines, ending in "…", until it is expanded. */
class ExpandTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    /** Whether the whole text shows. */
    var isExpand: Boolean = false
        set(value) {
            field = value
            applyLines()
        }

    /** Shows [text], folded unless [isExpand]. */
    fun setCurrentText(text: CharSequence?) {
        setText(text)
        applyLines()
    }

    private fun applyLines() {
        maxLines = if (isExpand) Int.MAX_VALUE else COLLAPSED_LINES
        ellipsize = if (isExpand) null else TextUtils.TruncateAt.END
    }

    companion object {
        const val COLLAPSED_LINES = 4
    }
}
