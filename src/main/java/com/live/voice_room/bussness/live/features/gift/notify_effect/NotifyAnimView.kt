/*
 * Runs two independent queues stacked vertically. Text notices show in one TextView, each held
 * 3000 ms by a delayed post before the next. Gift notices run as GiftBroadcastAdapter banners in a
 * frame below, each started by the previous banner's dismiss callback. Any other message type, and
 * empty text, is ignored.
 */
package com.live.voice_room.bussness.live.features.gift.notify_effect

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import app.live.broadcast.GiftBroadcastAdapter
import app.ui.enter.EnterViewPositioner
import com.live.voice_room.bussness.live.data.imresult.GiftNotice

/**
 * The room's notification strip: text notices show one after another, 3 s each; gift broadcasts
 * ([GiftNotice]) run as banners ([GiftBroadcastAdapter]) one after another.
 */
class NotifyAnimView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val queue = ArrayDeque<CharSequence>()
    /**
     * Hidden while no text is queued, so the strip takes no height.
     */
    private val line = TextView(context).apply {
        setTextColor(Color.WHITE)
        visibility = View.GONE
    }
    /**
     * True while a text is timing out; it keeps addNotifyData from starting a second chain of
     * delayed posts.
     */
    private var showing = false

    /** The layer the gift broadcast banners run in. */
    private val bannerLayer = FrameLayout(context)
    private val broadcasts = ArrayDeque<GiftNotice>()
    /**
     * Cleared only when showNextBroadcast finds no notice left.
     */
    private var broadcasting = false

    init {
        orientation = VERTICAL
        addView(line)
        addView(bannerLayer, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    /** Queues [message] when it is a text notice or a gift broadcast (the kinds this strip shows). */
    fun addNotifyData(message: Any) {
        if (message is GiftNotice) {
            broadcasts.addLast(message)
            if (!broadcasting) showNextBroadcast()
            return
        }
        // Anything that is neither a gift notice nor text, and empty text, is dropped here.
        if (message !is CharSequence || message.isEmpty()) return
        queue.addLast(message)
        if (!showing) showNext()
    }

    private fun showNext() {
        val text = queue.removeFirstOrNull()
        showing = text != null
        // With no text left, the line hides and showing turns false.
        line.visibility = if (text != null) View.VISIBLE else View.GONE
        if (text != null) {
            line.text = text
            // Example: three texts queued together show at 0, 3 and 6 s, and the line hides at 9
            // s.
            postDelayed({ showNext() }, 3000)
        }
    }

    private fun showNextBroadcast() {
        val notice = broadcasts.removeFirstOrNull()
        broadcasting = notice != null
        if (notice == null) return
        // A new adapter is made for each notice; because its dismiss starts the next banner,
        // banners never overlap in the layer.
        val adapter = GiftBroadcastAdapter()
        adapter.listener = object : EnterViewPositioner.DismissListener {
            override fun onDismiss() = showNextBroadcast()
        }
        adapter.createEnterView(context, bannerLayer, notice)
    }

    override fun onDetachedFromWindow() {
        // Pending items of both queues are dropped; a chain still running ends when it finds its
        // queue empty.
        queue.clear()
        broadcasts.clear()
        super.onDetachedFromWindow()
    }
}
