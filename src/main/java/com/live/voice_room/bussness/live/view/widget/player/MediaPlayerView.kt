/*
 * Wraps a LivePlayer inside a ConstraintLayout and passes mute, volume, retry, layout and stop
 * commands straight to it. initVoiceMediaPlay has to run first, because until it does
 * livePlayerKit is null and every command method does nothing through its safe call. That method
 * reuses the player already stored on the LiveVoiceBackGroundManager singleton, or creates one and
 * stores it there, so later views pick up the same instance.
 */
package com.live.voice_room.bussness.live.view.widget.player

import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceView
import androidx.constraintlayout.widget.ConstraintLayout
import com.fengyou.books.R
import com.live.voice_room.bussness.live.manager.LiveVoiceBackGroundManager
import live.player.LivePlayer

class MediaPlayerView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet?, defStyleAttr: Int = 0
) : ConstraintLayout(context, attributeSet, defStyleAttr) {
    /**
     * 直播播放对象
     */
    private var livePlayerKit : LivePlayer? = null

    interface OnMediaVideoListener {

    }

    var onMediaVideoListener : OnMediaVideoListener? = null

    /**
     * Adds a SurfaceView that fills this layout, gives it the id R.id.surfaceView and returns it;
     * each call adds another child.
     */
    private fun createFullScreenView() : SurfaceView{
        val surfaceView = SurfaceView(getContext())
        surfaceView.id = R.id.surfaceView
        val params = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        addView(surfaceView, params)
        return surfaceView
    }


    /**
     * The player released here may be the same instance that other views took from
     * LiveVoiceBackGroundManager.
     */
    fun destroy() {
        livePlayerKit?.release()
    }

    fun getPlayerKit() : LivePlayer? {
        return livePlayerKit
    }

    fun initVoiceMediaPlay(){
        // A stored player is reused as it is, and only a missing one is built here.
        if(LiveVoiceBackGroundManager.getInstance().agoraMediaPlayerKit != null){
            livePlayerKit = LiveVoiceBackGroundManager.getInstance().agoraMediaPlayerKit
        }else{
            livePlayerKit = LivePlayer(context)
            // registerObserver runs only for a player created here, so a reused player is not
            // registered a second time.
            livePlayerKit?.registerObserver()

            LiveVoiceBackGroundManager.getInstance().agoraMediaPlayerKit = livePlayerKit
        }
    }

    fun mute(isMute : Boolean){
        livePlayerKit?.setMuted(isMute)
    }

    fun netEnableEvent(isEnable : Boolean){
        livePlayerKit?.retryIfFailed(isEnable)
    }

    fun setFullPlayerView() {
        livePlayerKit?.applyPortraitLayout()
    }

    fun setPcPlayerView() {
        livePlayerKit?.applyLandscapeLayout()
    }

    fun setPkPlayerView() {
        livePlayerKit?.applySquareLayout()
    }

    fun setVoice(voice : Int){
        livePlayerKit?.setVolume(voice)
    }

    fun stopPlay() {
        livePlayerKit?.stopPlayback()
    }
}
