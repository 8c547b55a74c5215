package com.live.voice_room.event

import com.live.voice_room.bussness.live.view.widget.voice.LiveVoiceLinkerView

/** Posted (sticky) when the seat view is ready, so dialogs can place effects on its seats. */
class SendLiveVoiceLinkerView(val liveVoiceLinkerView: LiveVoiceLinkerView)
