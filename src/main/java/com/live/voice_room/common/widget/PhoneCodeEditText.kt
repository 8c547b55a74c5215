package com.live.voice_room.common.widget

import android.content.Context
import android.text.InputFilter
import android.util.AttributeSet
import android.widget.EditText

/** The hidden input behind a code entry: digits only, capped at [maxLength] characters. */
class PhoneCodeEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    EditText(context, attrs) {

    /** The longest code it takes (0 = no cap). */
    var maxLength: Int = 0
        set(value) {
            field = value
            filters = if (value > 0) arrayOf(InputFilter.LengthFilter(value)) else arrayOf()
        }

    /** The code typed so far. */
    val editTextStr: String
        get() = text?.toString() ?: ""
}
