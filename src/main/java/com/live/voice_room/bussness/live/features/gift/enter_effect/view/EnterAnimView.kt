package com.live.voice_room.bussness.live.features.gift.enter_effect.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.fengyou.books.R
import com.live.voice_room.bussness.live.data.imresult.AudienceEnterNotice

/** The "someone came in" banner of the room: enter notices show one after another, 2 s each. */
class EnterAnimView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val queue = ArrayDeque<AudienceEnterNotice>()
    private val banner = TextView(context).apply {
        setTextColor(Color.WHITE)
        setBackgroundColor(Color.parseColor("#66000000"))
        visibility = View.GONE
    }
    private var showing = false

    init {
        addView(banner)
    }

    fun addEnterMessage(notice: AudienceEnterNotice) {
        queue.addLast(notice)
        if (!showing) showNext()
    }

    private fun showNext() {
        val notice = queue.removeFirstOrNull()
        if (notice == null) {
            showing = false
            banner.visibility = View.GONE
            return
        }
        showing = true
        banner.text = context.getString(R.string.str_enter_room_notice, notice.nickname)
        banner.visibility = View.VISIBLE
        banner.translationX = width.toFloat()
        banner.animate().translationX(0f).setDuration(300).start()
        postDelayed({ showNext() }, 2000)
    }

    override fun onDetachedFromWindow() {
        queue.clear()
        super.onDetachedFromWindow()
    }
}
