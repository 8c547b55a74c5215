package ui

import android.text.method.LinkMovementMethod

/** The movement method that lets a TextView's ClickableSpans receive taps. */
class LinkMovementHelper : LinkMovementMethod()
