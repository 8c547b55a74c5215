package com.live.voice_room.main.view.dialog

import org.libpag.PAGView
import util.Logger

/** Follows the sign-in reward's background animation: it logs when it starts and ends. */
class SignAwardDialogListener : PAGView.PAGViewListener {
    override fun onAnimationStart(view: PAGView?) = Logger.log("SignAwardDialog", "background started")

    override fun onAnimationEnd(view: PAGView?) = Logger.log("SignAwardDialog", "background ended")

    override fun onAnimationCancel(view: PAGView?) {}

    override fun onAnimationRepeat(view: PAGView?) {}

    override fun onAnimationUpdate(view: PAGView?) {}
}
