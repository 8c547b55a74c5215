package com.live.voice_room.bussness.live.view.dialog

import com.live.voice_room.common.widget.Mp4AlphaPlayView

/** A player action that ignores every report; override what is wanted. */
open class Mp4AnimListener : Mp4AlphaPlayView.PlayerAction {
    override fun onStart() {}

    override fun onComplete(isNormal: Boolean) {}

    override fun onDownloadFinished(success: Boolean) {}
}
