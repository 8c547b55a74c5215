/*
 * Hosts a video player card for a square post and sets it up from the post's data. init applies
 * the fullscreen and playback options once. bindData splits a comma-separated url string, loads
 * the first entry as the cover image, sets the second as the video source, and sizes the player
 * from the width and height in the ext JSON. It then tags the player with the url string and the
 * list position. getVideoPlayerView hands the player to callers so they can control playback.
 */
package com.live.voice_room.bussness.square.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.cardview.widget.CardView
import com.fengyou.books.R
import com.live.voice_room.bussness.square.data.bean.Square
import com.live.voice_room.bussness.square.data.bean.VideoExt
import com.live.voice_room.bussness.square.util.player.MyVideoPlayer
import ff.setClickListener
import com.alibaba.fastjson.JSON
import app.time.TimeFormatter
import we.DensityUtils

class SquareItemVideoView@JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : CardView(context, attrs, defStyleAttr) {

    init {
        inflate(context, R.layout.square_widget_item_video, this)
        // Nullable lookup: all player setup is skipped if the layout has no view with this id.
        val videoPlayer: MyVideoPlayer? = findViewById(R.id.videoPlayer)
        if (videoPlayer != null) {

            videoPlayer.fullscreenButton.setClickListener {
                videoPlayer.findViewById<MyVideoPlayer>(R.id.videoPlayer).startWindowFullscreen(context, false, false)
            }

            videoPlayer.isAutoFullWithSize = true
            videoPlayer.isReleaseWhenLossAudio = false
            videoPlayer.isShowFullAnimation = true
            videoPlayer.setIsTouchWiget(false)
        }
    }

    fun bindData(dynamic: Square?, position: Int) {

        // Posts without a url return early and leave the player as it was last bound.
        if (dynamic == null || dynamic.url.isNullOrEmpty()) {
            return
        }
        val urlList = dynamic.url.split(",")
        if (urlList.isEmpty()) {
            return
        }
        findViewById<MyVideoPlayer>(R.id.videoPlayer).setVideoTime(TimeFormatter.formatMinuteSecond(dynamic.videoTime))

        var landSpace = false
        // Without ext, or if parsing throws inside runCatching, no cover is loaded, the layout
        // params stay as they were and landSpace stays false.
        if (!dynamic.ext.isNullOrEmpty()) {
            // 判断视频是否是横屏
            runCatching {
                val data = JSON.parseObject(dynamic.ext, VideoExt::class.java)
                findViewById<MyVideoPlayer>(R.id.videoPlayer).loadCoverImage(urlList[0])
                // Landscape means width greater than height. Example: 1920x1080 gives a 164 dp
                // high player, or 205 dp for itemType 4; 1080x1920 gives 279 dp, or 348 dp for
                // itemType 4. Equal sides count as portrait.
                landSpace = data.videoWidth.toFloat() > data.videoHeight.toFloat()
                if (landSpace) {
                    landSpace = true
                    val lps = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(if (dynamic.itemType == 4) 205f else 164f))
                    findViewById<MyVideoPlayer>(R.id.videoPlayer).layoutParams = lps
                } else {
                    val lps = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(if (dynamic.itemType == 4) 348f else 279f))
                    findViewById<MyVideoPlayer>(R.id.videoPlayer).layoutParams = lps
                }
            }
        }

        // With a single entry in the url list, only the cover is set and no video source.
        if (urlList.size > 1) {
            findViewById<MyVideoPlayer>(R.id.videoPlayer).setUpLazy(urlList[1], true, null, null, null)
        }
        val videoOptionBuilder = findViewById<MyVideoPlayer>(R.id.videoPlayer)
        videoOptionBuilder.titleTextView.text = ""
        videoOptionBuilder.backButton.visibility = View.GONE
        // The whole url string serves as the tag, and together with playPosition it marks which
        // list item this player belongs to.
        videoOptionBuilder.playTag = dynamic.url
        // Locks to landscape only when the ext size check above found a wide video.
        videoOptionBuilder.isLockLand = landSpace //横屏适配
        videoOptionBuilder.playPosition = position
    }

    fun getVideoPlayerView(): MyVideoPlayer {
        return findViewById(R.id.videoPlayer)
    }
}
