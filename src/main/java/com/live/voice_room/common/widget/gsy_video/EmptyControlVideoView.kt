/*
 * Shows a GSY video surface with no visible controls: every UI-state, dialog and widget callback
 * of GSYVideoControlView is given an empty body, and the layout comes from
 * view_empty_control_video. Playback goes through the GSYVideoManager singleton.
 * getGSYVideoManager initialises that singleton with the application context before returning it,
 * and releaseVideos releases through the same singleton. Seek, volume and brightness gestures are
 * cancelled after the base class evaluates each touch move.
 */
package com.live.voice_room.common.widget.gsy_video

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import com.fengyou.books.R
import com.shuyu.gsyvideoplayer.utils.GSYVideoType
import com.shuyu.gsyvideoplayer.video.base.GSYVideoControlView
import com.shuyu.gsyvideoplayer.video.base.GSYVideoViewBridge
import com.shuyu.gsyvideoplayer.GSYVideoManager

class EmptyControlVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) :
    GSYVideoControlView(context, attrs, defStyle) {
    init {
        // 设置视频画面显示类型
        GSYVideoType.setShowType(-4)
    }

    override fun getLayoutId(): Int {
        return R.layout.view_empty_control_video
    }


    override fun getGSYVideoManager(): GSYVideoViewBridge {
        // Passing the application context keeps the long-lived singleton from holding on to the
        // Activity that owns this view.
        GSYVideoManager.instance().initContext(context.applicationContext)
        return GSYVideoManager.instance()
    }

    override fun releaseVideos() {
        GSYVideoManager.releaseAllVideos()
    }

    override fun startPlayLogic() {
        prepareVideo()
        // Prepares the video first, then starts the base class timer that dismisses the control
        // view.
        startDismissControlViewTimer()
    }

    override fun onClickUiToggle(e: MotionEvent?) {

    }

    override fun changeUiToNormal() {
    }

    override fun changeUiToPreparingShow() {

    }

    override fun changeUiToPlayingShow() {

    }

    override fun changeUiToPlayingBufferingShow() {

    }

    override fun changeUiToPauseShow() {

    }

    override fun changeUiToError() {

    }

    override fun changeUiToCompleteShow() {

    }

    override fun showWifiDialog() {

    }

    override fun showBrightnessDialog(brightnessPercent: Float) {

    }

    override fun dismissBrightnessDialog() {

    }

    override fun showProgressDialog(
        deltaX: Float,
        seekTime: String?,
        seekTimePosition: Int,
        totalTime: String?,
        totalTimeDuration: Int,
    ) {

    }

    override fun dismissProgressDialog() {

    }

    override fun showVolumeDialog(deltaY: Float, volumePercent: Int) {

    }

    override fun dismissVolumeDialog() {

    }

    override fun touchDoubleUp(e: MotionEvent?) {

    }


    override fun onBackFullscreen() {

    }

    override fun backFromFull(context: Context?): Boolean {
        return GSYVideoManager.backFromWindowFull(context)
    }

    override fun setSmallVideoTextureView() {

    }

    override fun hideAllWidget() {

    }

    override fun touchSurfaceMoveFullLogic(absDeltaX: Float, absDeltaY: Float) {
        // super runs first because it may set these flags from the move; clearing them afterwards
        // means no touch move can seek, change volume or change brightness.
        super.touchSurfaceMoveFullLogic(absDeltaX, absDeltaY)
        //不给触摸快进
        mChangePosition = false

        //不给触摸音量
        mChangeVolume = false

        //不给触摸亮度
        mBrightness = false
    }
}
