/*
 * Shows a focusable popup with two choices, minimize or exit, and forwards each one to the
 * CloseListener. The exit label depends on whether LiveRoomManager reports the current user as
 * anchor. Each click calls the listener first and then dismisses the popup.
 */
package app.live.popup

import android.content.Context
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import com.fengyou.books.R
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import ff.setClickListener

class LiveClosePopup(context: Context?, onCloseListener: CloseListener) : PopupWindow(context) {

    /**
     * Kept as a nullable var so it can be replaced or cleared. Clicks read it when they happen,
     * and a null value makes a click only dismiss.
     */
    var onCloseListener: CloseListener? = onCloseListener

    interface CloseListener {
        fun onExit()
        fun onMinimize()
    }

    init {
        initView(context)
    }

    private fun initView(context: Context?) {
        this.isOutsideTouchable = true
        this.setFocusable(true)
        this.setBackgroundDrawable(null)

        val view = View.inflate(context, R.layout.dialog_live_close, null).apply {
            val minSizeTv = findViewById<View>(R.id.minSizeTv)
            minSizeTv.setClickListener {
                onCloseListener?.onMinimize()
                dismiss()
            }

            val exitTv = findViewById<TextView>(R.id.exitTv)
            // The role is read once, when the popup is built, so a popup kept across a role change
            // still shows the old label.
            exitTv.text = if (LiveRoomManager.getInstance().isAnchor()) {
                context?.getString(R.string.finish_live)
            } else {
                context?.getString(R.string.exit_room2)
            }
            exitTv.setClickListener {
                onCloseListener?.onExit()
                dismiss()
            }
        }
        this.contentView = view
    }
}
