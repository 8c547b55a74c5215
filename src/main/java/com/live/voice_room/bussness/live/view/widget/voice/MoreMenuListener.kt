package com.live.voice_room.bussness.live.view.widget.voice

/** Sets what [LiveVoiceBottomMoreMenuView] tells when it hides itself (the bottom bar sets it). */
fun LiveVoiceBottomMoreMenuView.setListener(listener: LiveVoiceBottomMoreMenuView.OnHideListener) {
    this.listener = listener
}
