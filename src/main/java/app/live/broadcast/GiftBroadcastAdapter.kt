/*
 * Builds one gift broadcast banner from a GiftNotice, adds it to the given root view below the
 * status bar and slides it across the screen over 8 seconds. A GiftAnimationListener gets the
 * animation, the banner layout, the root view and this adapter. The banner's text shows the giver,
 * the receiver and the quantities, and its background depends on the gift's total diamonds.
 * Tapping the banner opens the receiving room, but only when that room is not the one already
 * open.
 */
package app.live.broadcast

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.ui.enter.EnterViewPositioner
import com.fengyou.books.R
import com.live.voice_room.bussness.live.LiveStartConfigBuilder
import com.live.voice_room.bussness.live.LiveStartHelperNew
import com.live.voice_room.bussness.live.data.imresult.GiftNotice
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import we.DensityUtils
import we.RtlHelper
import image.ImageLoader

class GiftBroadcastAdapter() : EnterViewPositioner<Any>() {


    override fun createEnterView(context: Context, rootView: ViewGroup, data: Any): View {
        // The cast is unchecked, so any data that is not a GiftNotice throws ClassCastException
        // here.
        val giftNotice = data as GiftNotice
        val itemView: View = View.inflate(context, R.layout.item_live_broadcast_new, null)
        val rlGift = itemView.findViewById<LinearLayout>(R.id.fl_main)
        if (giftNotice.isMysteryMan) {
            // This writes the hidden-person name into the notice object itself, so later readers
            // of giveNickname also see the hidden name.
            giftNotice.giveNickname = context.getString(R.string.str_hide_person)
        }
        val receiveNickName =
            if (giftNotice.wholeWheatMark == 1) context.getString(R.string.linker_all) else giftNotice.receiveNickname
        val giftCount = giftNotice.batterTotalQuantity // 礼物数量
        val name = giftNotice.giveNickname
        val tvBroadcast1 = itemView.findViewById<TextView>(R.id.tv_broadcast1)
        val text1 =
            context.getString(R.string.notify_gift_format, name, receiveNickName)
        tvBroadcast1.text = text1
        val tvBroadcast2 = itemView.findViewById<TextView>(R.id.tv_broadcast2)
        var tuuti = ""
        // A baseNum of 1 or less adds nothing; for example baseNum 3 with giftCount 5 shows "x3
        // x5", and baseNum 1 with giftCount 1 shows an empty string.
        tuuti = if (giftNotice.baseNum > 1) {
            "x" + giftNotice.baseNum
        } else {
            ""
        }
        val multi =
            if (giftCount > 1) " x$giftCount" else ""
        tvBroadcast2.text = tuuti + multi
        rlGift.setOnClickListener {
            val myRoomid = LiveRoomManager.getInstance().roomId1
            // The click does nothing when the notice targets the room already open or carries
            // receiveRoomId 0.
            if (myRoomid != giftNotice.receiveRoomId && giftNotice.receiveRoomId != 0L) {
                LiveStartHelperNew.enterLiveActivity(
                    context,
                    LiveStartConfigBuilder().apply { setRoomId(giftNotice.receiveRoomId) }
                )
            }
        }
        ImageLoader.loadImage(context, itemView.findViewById<ImageView>(R.id.iv_gift), giftNotice.iconUrl)
        val totalDiamond = giftNotice.diamondNumTotal
        // The upper bounds are inclusive: 96 gives bg0, 97 gives bg1, 1000 gives bg3 and 5001
        // gives bg4; bg1 alone comes from mipmap rather than drawable.
        when{
            totalDiamond <= 96 -> {
                rlGift.setBackgroundResource(R.drawable.broadcast_bg0)
            }
            totalDiamond <= 500 -> {
                rlGift.setBackgroundResource(R.mipmap.broadcast_bg1)
            }
            totalDiamond <= 999 -> {
                rlGift.setBackgroundResource(R.drawable.broadcast_bg2)
            }
            totalDiamond <= 5000 -> {
                rlGift.setBackgroundResource(R.drawable.broadcast_bg3)
            }
            else -> {
                rlGift.setBackgroundResource(R.drawable.broadcast_bg4)
            }
        }
        var fl = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        fl.gravity = Gravity.CENTER_HORIZONTAL

        // The top margin is the status bar height plus 76dp.
        fl.topMargin = (DensityUtils.getStatusBarHeight(context)
                + DensityUtils.dp2px(76f))
        rootView.addView(itemView, fl)
        // X starts one parent width past the trailing edge (right in LTR, left in RTL) and ends
        // one banner width past the leading edge, so the banner enters and leaves the screen
        // fully; Y stays at 0.
        val animation = TranslateAnimation(
            TranslateAnimation.RELATIVE_TO_PARENT,
            if (RtlHelper.isRtl()) -1f else 1f,
            TranslateAnimation.RELATIVE_TO_SELF,
            if (RtlHelper.isRtl()) 1f else -1f,
            TranslateAnimation.RELATIVE_TO_SELF,
            0f,
            TranslateAnimation.RELATIVE_TO_SELF,
            0f
        )
        animation.duration = 8000
        animation.setAnimationListener(
            GiftAnimationListener(
                animation,
                rlGift,
                rootView,
                this
            )
        )
        // Only rlGift animates, while the whole itemView is already attached to rootView before it
        // is returned.
        rlGift.startAnimation(animation)
        return itemView
    }
}
