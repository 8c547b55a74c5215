package com.hray.library.util

import android.os.SystemClock
import android.text.Spannable
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.annotation.ColorInt

/** Clicks closer together than this on one view count as one. */
private const val SINGLE_CLICK_INTERVAL = 500L

/** Sets a click listener that ignores repeated clicks within [SINGLE_CLICK_INTERVAL] ms. */
fun View.singleClick(block: (View) -> Unit) {
    var lastClick = 0L
    setOnClickListener { v ->
        val now = SystemClock.elapsedRealtime()
        if (now - lastClick >= SINGLE_CLICK_INTERVAL) {
            lastClick = now
            block(v)
        }
    }
}

/** Applies [what] to [start, end) of [spannable]; an empty or out-of-range range is ignored. */
fun setSpan(spannable: Spannable, what: Any, start: Int, end: Int) {
    if (start < 0 || end > spannable.length || start >= end) return
    spannable.setSpan(what, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
}

/** Colours [start, end) of [spannable] with [color]. */
fun setSpanColor(spannable: Spannable, @ColorInt color: Int, start: Int, end: Int) {
    setSpan(spannable, ForegroundColorSpan(color), start, end)
}
