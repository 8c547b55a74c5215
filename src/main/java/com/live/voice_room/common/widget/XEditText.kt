package com.live.voice_room.common.widget

import android.content.Context
import android.util.AttributeSet
import com.hray.library.widget.shape.widget.CustomEditText

/**
 * Phone number input shown in groups (3-4-4, split by spaces); [nonSeparatorText] is the number
 * without the separators.
 */
class XEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    CustomEditText(context, attrs) {

    /** The text less its separators. */
    val nonSeparatorText: String
        get() = text?.toString()?.replace(SEPARATOR, "") ?: ""

    /** Shows [value] grouped 3-4-4 with separators. */
    fun setTextToSeparate(value: CharSequence?) {
        val digits = value?.toString()?.replace(SEPARATOR, "") ?: ""
        val grouped = StringBuilder()
        digits.forEachIndexed { i, c ->
            if (i == 3 || i == 7) grouped.append(SEPARATOR)
            grouped.append(c)
        }
        setText(grouped)
    }

    companion object {
        private const val SEPARATOR = " "
    }
}
