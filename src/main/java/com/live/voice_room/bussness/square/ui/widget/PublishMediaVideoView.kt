/*
 * Shows one picked video in the publish-post screen and lets the user remove it. showVideoData
 * stores the ImageItem, makes the view visible and configures the embedded MyVideoPlayer with the
 * item's path, cover and formatted length. The delete icon wired in initView runs delData, which
 * drops the item, releases the player, hides the view and then tells the DeleteListener.
 * getVideoData returns the item until it is deleted, so a caller can read it back when publishing.
 * initView needs the inflated layout, which is why the init block inflates first.
 */
package com.live.voice_room.bussness.square.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.fengyou.books.R
import com.hray.library.bean.ImageItem
import com.hray.library.widget.shape.widget.HTextView
import com.live.voice_room.bussness.square.util.player.MyVideoPlayer
import utils.DateUtil

/**
 * 类描述：发布动态-视频封装View
 */
class PublishMediaVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private var listener: DeleteListener? = null
    fun setListener(listener: DeleteListener?) {
        this.listener = listener
    }

    fun getListener(): DeleteListener? {
        return listener
    }

    private fun initView() {
        findViewById<ImageView>(R.id.iv_delete).setOnClickListener { v: View? -> delData() }
    }

    /**
     * The item is cleared and the player released before the listener is called, so a listener
     * that calls getVideoData already gets null.
     */
    fun delData() {
        if (currVideoData != null){
            currVideoData = null
        }

        if (findViewById<MyVideoPlayer?>(R.id.video_player) != null){
            findViewById<MyVideoPlayer>(R.id.video_player).release()
        }
        visibility = GONE

        listener?.onDataDeleted()
    }

    /**
     * Null until showVideoData runs and null again after delData; getVideoData reads it back.
     */
    private var currVideoData: ImageItem? = null

    fun getVideoData(): ImageItem? {
        return currVideoData
    }

    fun showVideoData(imageItem: ImageItem) {
        currVideoData = imageItem
        visibility = VISIBLE
        // addTime is divided by 1000 and truncated to Int before formatting, so 65400 becomes 65;
        // the same text goes to tv_time and to the player's own time label.
        findViewById<HTextView>(R.id.tv_time).text = DateUtil.formatDuration((imageItem.addTime / 1000).toInt())
        findViewById<MyVideoPlayer>(R.id.video_player).setVideoTime(
            DateUtil.formatDuration(
                (imageItem.addTime / 1000).toInt()
            )
        )
        findViewById<MyVideoPlayer>(R.id.video_player).loadCoverImage(imageItem.path)
        findViewById<MyVideoPlayer>(R.id.video_player).setUpLazy(imageItem.path, true, null, null, null)
        findViewById<MyVideoPlayer>(R.id.video_player).titleTextView.text = ""
        findViewById<MyVideoPlayer>(R.id.video_player).backButton.visibility = GONE
        // This replaces the button's click handling so that a tap opens the player full screen
        // using this view's context.
        findViewById<MyVideoPlayer>(R.id.video_player).fullscreenButton
            .setOnClickListener { v: View? ->
                findViewById<MyVideoPlayer>(R.id.video_player).startWindowFullscreen(
                    context,
                    false,
                    true
                )
            }
        findViewById<MyVideoPlayer>(R.id.video_player).setAutoFullWithSize(true)
        findViewById<MyVideoPlayer>(R.id.video_player).setReleaseWhenLossAudio(false)
        findViewById<MyVideoPlayer>(R.id.video_player).setShowFullAnimation(true)
        findViewById<MyVideoPlayer>(R.id.video_player).setIsTouchWiget(false)
    }



    interface DeleteListener {
        /**
         * 删除数据
         */
        fun onDataDeleted()
    }

    init {
        inflate(context, R.layout.square_widget_publish_media_video, this)
        initView()
    }
}
