package extension

import android.widget.TextView

/** Shows [text] cut to its first [maxLength] characters, with "..." when it was longer. */
fun TextView.setLimitText(text: String?, maxLength: Int) {
    val value = text ?: ""
    this.text = if (value.length > maxLength) value.substring(0, maxLength) + "..." else value
}
