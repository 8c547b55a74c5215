/*
 * Queues enter notices and shows them one at a time. Each notice gets a NobleEnter when nobleType
 * is above 0, otherwise a DefaultEnter. That entrance's dismiss callback then pulls the next
 * notice.
 */
package com.live.voice_room.bussness.live.features.gift.enter_effect.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import app.ui.enter.EnterViewPositioner
import com.live.voice_room.bussness.live.data.imresult.AudienceEnterNotice
import com.live.voice_room.bussness.live.features.gift.enter_effect.view.item.DefaultEnter
import com.live.voice_room.bussness.live.features.gift.enter_effect.view.item.NobleEnter

/**
 * The room's entrance effects: each enter notice's entrance (a noble's [NobleEnter], anyone
 * else's [DefaultEnter], with the mount they ride in on) shows in this layer, one after another.
 */
class EnterAnimView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val queue = ArrayDeque<AudienceEnterNotice>()
    /**
     * Stays true from the first notice until showNext finds the queue empty, so addEnterMessage
     * starts a chain only when nothing is on screen.
     */
    private var showing = false

    fun addEnterMessage(notice: AudienceEnterNotice) {
        queue.addLast(notice)
        if (!showing) showNext()
    }

    private fun showNext() {
        val notice = queue.removeFirstOrNull()
        // An empty queue clears the flag, so the next added notice starts the chain again.
        showing = notice != null
        if (notice == null) return
        val enter: EnterViewPositioner<AudienceEnterNotice> = if (notice.nobleType > 0) NobleEnter() else DefaultEnter()
        enter.listener = object : EnterViewPositioner.DismissListener {
            override fun onDismiss() = showNext()
        }
        enter.createEnterView(context, this, notice)
    }

    override fun onDetachedFromWindow() {
        // Pending notices are dropped; a dismiss from an entrance already shown then finds the
        // queue empty and ends the chain.
        queue.clear()
        super.onDetachedFromWindow()
    }
}
