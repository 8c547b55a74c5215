package com.live.voice_room.common.widget

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import app.spans.WealthLevelSpan
import oj.WealthData

/** A row of a user's level badges, each drawn as a span. */
class UserLevelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    private val badges = SpannableStringBuilder()

    /** Adds the wealth level badge of [level]. */
    fun addWealthLevel(level: Int) {
        badges.clear()
        badges.append("*")
        badges.setSpan(WealthLevelSpan(context, WealthData.getLevelInfo(level)), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        text = badges
    }
}
