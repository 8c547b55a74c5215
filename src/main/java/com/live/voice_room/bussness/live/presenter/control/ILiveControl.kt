package com.live.voice_room.bussness.live.presenter.control

import android.content.Intent
import android.os.Bundle
import com.hray.library.ui.base.mvp.HMvpPresenter
import contract.LiveControlView

/** The live screen's presenter contract. */
interface ILiveControl {

    abstract class ILivePresenter : HMvpPresenter<LiveControlView>() {
        /** Starts the room [intent] asks for (a new start or a new intent of the screen). */
        abstract fun handleIntent(intent: Intent?, savedInstanceState: Bundle?)
    }
}
