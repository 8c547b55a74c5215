package com.live.voice_room.bussness.square.presenter.control

import android.content.Intent
import android.os.Bundle
import com.hray.library.ui.base.mvp.HMvpPresenter
import contract.IPublishView

/** The publish screen's contract: its view is [IPublishView]. */
interface PublishControl {

    abstract class IPublishPresenter : HMvpPresenter<IPublishView>() {

        /** Loads the topics the screen offers. */
        abstract fun loadLabels(intent: Intent?, bundle: Bundle?)

        /** Whether anything has been entered that publishing would send. */
        abstract fun isPublishable(): Boolean

        /** Uploads the media and publishes the post. */
        abstract fun publish()

        override fun onCreate(intent: Intent?, savedInstanceState: Bundle?) {
            loadLabels(intent, savedInstanceState)
        }
    }
}
