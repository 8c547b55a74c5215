package com.live.voice_room.bussness.login

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.provider.Telephony
import org.greenrobot.eventbus.EventBus

/**
 * Reads incoming SMS and posts the first 4-digit code in them as a [SmsEvent], so that a showing
 * code entry fills itself.
 */
class SMSReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != Telephony.Sms.Intents.SMS_RECEIVED_ACTION) return
        val body = Telephony.Sms.Intents.getMessagesFromIntent(intent)
            ?.joinToString("") { it?.messageBody ?: "" } ?: return
        val code = CODE.find(body)?.value ?: return
        EventBus.getDefault().post(SmsEvent(code))
    }

    /** A code read from an SMS. */
    class SmsEvent(private val code: String) {
        fun code(): String = code
    }

    companion object {
        private val CODE = Regex("(?<!\\d)\\d{4}(?!\\d)")
    }
}
