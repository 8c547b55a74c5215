package com.live.voice_room.bussness.live.view.widget.prepare

import android.content.Context
import android.graphics.Color
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.live.voice_room.app.AppConfig
import nk.FeedbackHelper

/** The underlined link to the live agreement in the start screen; a tap opens it. */
class AgreementSpan(private val context: Context) : ClickableSpan() {

    override fun onClick(widget: View) {
        FeedbackHelper.openUrl(context, AppConfig.liveHelpUrl())
    }

    override fun updateDrawState(ds: TextPaint) {
        ds.color = Color.parseColor("#FF7B4DFF")
        ds.isUnderlineText = true
    }
}
