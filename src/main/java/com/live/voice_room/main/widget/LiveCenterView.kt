/*
 * Shows a floating entry for the current live room: the host's avatar with a living animation,
 * plus a close button that lets a viewer leave the room. showLiveBtnUI hides the view and puts a
 * fixed icon back in the avatar slot, while showLiveStreamUI shows it and loads the host avatar
 * and the animated indicator. Both methods and the close click read LiveRoomManager at the moment
 * they run, so callers should call them after the room state has changed.
 */
package com.live.voice_room.main.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.fengyou.books.R
import com.live.voice_room.bussness.live.LiveFrontService
import com.live.voice_room.bussness.live.LiveStartHelperNew
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.fengyou.books.R.id as ViewIds
import image.ImageLoader

class LiveCenterView : ConstraintLayout {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // The one- and two-argument constructors delegate here, so the layout is inflated once per
        // instance.
        init()
    }

    private fun init() {
        View.inflate(context, R.layout.main_widget_center_view, this)
        findViewById<ImageView>(ViewIds.liveCloseImg).setOnClickListener {
            // The click does nothing for an anchor or when no room is active; a viewer exits the
            // room, stops the foreground service and hides this view.
            if (LiveRoomManager.get().isLiveRoom && !LiveRoomManager.get().isAnchor) {
                LiveStartHelperNew.exitLive(true)
                LiveFrontService.stop()
                this.visibility = View.GONE
            }
        }
    }

    /**
     * 显示直播按钮UI
     */
    fun showLiveBtnUI() {
        this.visibility = View.GONE
        findViewById<ImageView>(ViewIds.liveAvatarImg).setImageResource(R.mipmap.tab_ic_kb)
        findViewById<ImageView>(ViewIds.livingAnimImg).visibility = View.GONE
    }

    /**
     * 显示直播流UI
     */
    fun showLiveStreamUI() {
        this.visibility = View.VISIBLE
        findViewById<ImageView>(ViewIds.liveCloseImg).visibility =
            if (LiveRoomManager.get().isAnchor) View.GONE else View.VISIBLE//主播自己不显示关闭
        val roomInfo = LiveRoomManager.get().roomInfo
        // If roomInfo or liveUserInfo is null, a null URL is passed straight to ImageLoader.
        ImageLoader.loadImage(context, findViewById(ViewIds.liveAvatarImg), roomInfo?.liveUserInfo?.headimgUrl)
        findViewById<ImageView>(ViewIds.livingAnimImg).visibility = View.VISIBLE
        ImageLoader.loadGif(context, findViewById(ViewIds.livingAnimImg), R.mipmap.anim_living)
    }
}
