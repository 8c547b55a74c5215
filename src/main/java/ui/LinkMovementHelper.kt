package ui

import android.text.method.LinkMovementMethod
import android.text.method.MovementMethod

/** Hands out the movement method that lets a TextView's ClickableSpans receive taps. */
object LinkMovementHelper {

    /** The shared link movement method, for `textView.movementMethod`. */
    @JvmStatic
    fun getInstance(): MovementMethod = LinkMovementMethod.getInstance()
}
