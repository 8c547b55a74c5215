/*
 * Hosts the three media sections of a publish form (an image grid, a voice clip and a video) and
 * routes their events into one ControlListener. A deletion in any section becomes
 * onContentChanged, and a tap on the image grid's add tile becomes onAddClick. The remaining
 * public methods pass data into or out of the matching child view. listener is lateinit and is
 * read only inside child callbacks, so it must be assigned before the user can tap or delete
 * anything.
 */
package com.live.voice_room.bussness.square.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.fengyou.books.R
import com.hray.library.bean.ImageItem
import com.fengyou.books.R.id as ViewIds

class PublishMediaControlView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Reading this before assignment throws UninitializedPropertyAccessException, which happens if
     * a child callback fires first.
     */
    lateinit var listener: ControlListener

    init {
        inflate(context, R.layout.square_widget_publish_media_control, this)
        initView()
    }

    private fun initView() {
        // With null, addImages adds nothing, leaves the grid empty with no add tile, and makes it
        // visible.
        findViewById<PublishMediaImgView>(ViewIds.mediaImgView).addImages(null)
        findViewById<PublishMediaImgView>(ViewIds.mediaImgView).listener =
            object : PublishMediaImgView.ImgListener {
                override fun onAddClick() {
                    listener.onAddClick()
                }

                // The image grid reports this when a deletion leaves no images; it counts as a
                // content change.
                override fun onAllDeleted() {
                    listener.onContentChanged()
                }

            }

        findViewById<PublishMediaVoiceView>(ViewIds.mediaVoiceView).setListener(
            object : PublishMediaVoiceView.DeleteListener {
                override fun onDataDeleted() {
                    listener.onContentChanged()
                }

            })

        findViewById<PublishMediaVideoView>(ViewIds.mediaVideoView).setListener(
            object : PublishMediaVideoView.DeleteListener {
                override fun onDataDeleted() {
                    listener.onContentChanged()
                }

            })
    }


    fun addImages(images: List<ImageItem>?) {
        findViewById<PublishMediaImgView>(ViewIds.mediaImgView).addImages(images)
    }

    /**
     * getImages leaves out the empty-path add placeholder, so only real images come back.
     */
    fun getImageList(): List<ImageItem> {
        return findViewById<PublishMediaImgView>(ViewIds.mediaImgView).getImages()
    }

    fun addVideo(videoItem: ImageItem) {
        findViewById<PublishMediaVideoView>(ViewIds.mediaVideoView).showVideoData(videoItem)
    }

    fun getVideoData(): ImageItem? {
        return findViewById<PublishMediaVideoView>(ViewIds.mediaVideoView).getVideoData()
    }

    fun getVoiceData(): PublishMediaVoiceView.AudioItem? {
        return findViewById<PublishMediaVoiceView>(ViewIds.mediaVoiceView).getVoiceData()
    }

    /**
     * Calls hideView on the image grid, which empties and hides it, and delData on both the voice
     * and video views.
     */
    public fun showItem(index: Int) {
        findViewById<PublishMediaImgView>(ViewIds.mediaImgView).hideView()
        findViewById<PublishMediaVoiceView>(ViewIds.mediaVoiceView).delData()
        findViewById<PublishMediaVideoView>(ViewIds.mediaVideoView).delData()
    }

    fun showVoiceData(audioItem: PublishMediaVoiceView.AudioItem) {
        findViewById<PublishMediaVoiceView>(ViewIds.mediaVoiceView).showVoiceData(audioItem)
    }

    fun stopAudio() {
        findViewById<PublishMediaVoiceView>(ViewIds.mediaVoiceView).stopAudio()
    }

    /**
     * onContentChanged follows a deletion in any section; onAddClick follows a tap on the image
     * grid's add tile.
     */
    interface ControlListener {

        fun onContentChanged();

        fun onAddClick()
    }

}
