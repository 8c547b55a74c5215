package wj

import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack

/**
 * A [VideoAllCallBack] with empty bodies, so a user overrides only what it needs: the player's
 * "prepared" report arrives as [onVideoReady], its play error as [onVideoError].
 */
open class VideoStateCallBack : VideoAllCallBack {

    /** The video is prepared and can be shown. */
    open fun onVideoReady(url: String?, vararg objects: Any?) {}

    /** The video could not be played. */
    open fun onVideoError(url: String?, vararg objects: Any?) {}

    override fun onPrepared(url: String?, vararg objects: Any?) = onVideoReady(url, *objects)

    override fun onPlayError(url: String?, vararg objects: Any?) = onVideoError(url, *objects)

    override fun onStartPrepared(url: String?, vararg objects: Any?) {}

    override fun onClickStartIcon(url: String?, vararg objects: Any?) {}

    override fun onClickStop(url: String?, vararg objects: Any?) {}

    override fun onClickResume(url: String?, vararg objects: Any?) {}

    override fun onAutoComplete(url: String?, vararg objects: Any?) {}

    override fun onComplete(url: String?, vararg objects: Any?) {}

    override fun onEnterFullscreen(url: String?, vararg objects: Any?) {}

    override fun onQuitFullscreen(url: String?, vararg objects: Any?) {}

    override fun onEnterSmallWidget(url: String?, vararg objects: Any?) {}

    override fun onQuitSmallWidget(url: String?, vararg objects: Any?) {}
}
