/*
 * A bottom sheet telling the user that a voice or video link request is pending, with one confirm
 * button. The caller sets currType and onActionListener before showing it: onCreate reads the type
 * to pick the title, and a confirm tap calls the listener. While open, the sheet is registered on
 * the default EventBus, and dismiss unregisters it.
 */
package com.live.voice_room.bussness.live.view.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.widget.TextView
import com.fengyou.books.R
import com.hray.library.widget.shape.widget.HTextView
import com.lxj.xpopup.core.BottomPopupView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.fengyou.books.R.id as ViewIds

/**
 *   等待连麦的弹窗
 *
 */
@SuppressLint("ViewConstructor")
class LiveVideoLinkerWaitDialog @JvmOverloads constructor(
    context: Context
) : BottomPopupView(context) {

    /**
     * onCreate compares this with LinkType. A value of 0 (voiceType) picks the voice title, and
     * any other value, not only 1, picks the video title.
     */
    var currType = 0

    object LinkType {
        var voiceType = 0
        var videoType = 1
    }


    override fun getImplLayoutId(): Int {
        return R.layout.dialog_live_video_linker_wait
    }


    // 点击确认时的回调
    interface OnActionListener {
        fun onAction()
    }

    /**
     * Must be assigned before the confirm button is tapped, or reading this lateinit property
     * throws.
     */
    lateinit var onActionListener: OnActionListener


    override fun onCreate() {
        super.onCreate()
        EventBus.getDefault().register(this)

        if (currType == LinkType.voiceType) {
            findViewById<TextView>(ViewIds.tv_title).text = context.getString(R.string.wait_voice_linker)
        } else {
            findViewById<TextView>(ViewIds.tv_title).text = context.getString(R.string.wait_video_linker)
        }

        findViewById<HTextView>(ViewIds.tv_confirm).setOnClickListener {
            // The listener runs first, and then the sheet closes whatever the listener did.
            onActionListener.onAction()
            dismiss()
        }
    }


    override fun dismiss() {
        super.dismiss()
        // This pairs with the register call in onCreate, so a closed sheet stops receiving
        // ShowThisDialog events.
        EventBus.getDefault().unregister(this)
    }

    /**
     * 关闭弹窗的事件
     */
    data class ShowThisDialog(var isClose: Boolean)

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun dismissEvent(it: ShowThisDialog) {

        /**
         * An event with isClose false is ignored and leaves the sheet open.
         */
        if (it.isClose) {
            dismiss()
        }



    }

    companion object

    /** Asks the room's open sheets to close ([close] true), e.g. when the room ends. */
    class ShowDialogEvent(val close: Boolean) {
        val isClose: Boolean
            get() = close
    }
}
