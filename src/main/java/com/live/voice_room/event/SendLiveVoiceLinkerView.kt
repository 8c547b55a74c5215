package com.live.voice_room.event

import android.view.View

/** Posted (sticky) when the seat view is ready, so dialogs can place effects on its seats. */
class SendLiveVoiceLinkerView(val liveVoiceLinkerView: View)
