package com.live.voice_room.bussness.live.features.gift.notify_effect

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

/** The room's notification strip: text notices show one after another, 3 s each. */
class NotifyAnimView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val queue = ArrayDeque<CharSequence>()
    private val line = TextView(context).apply {
        setTextColor(Color.WHITE)
        visibility = View.GONE
    }
    private var showing = false

    init {
        addView(line)
    }

    /** Queues [message] when it is a text notice (the only kind this strip shows). */
    fun addNotifyData(message: Any) {
        if (message !is CharSequence || message.isEmpty()) return
        queue.addLast(message)
        if (!showing) showNext()
    }

    private fun showNext() {
        val text = queue.removeFirstOrNull()
        showing = text != null
        line.visibility = if (text != null) View.VISIBLE else View.GONE
        if (text != null) {
            line.text = text
            postDelayed({ showNext() }, 3000)
        }
    }

    override fun onDetachedFromWindow() {
        queue.clear()
        super.onDetachedFromWindow()
    }
}
