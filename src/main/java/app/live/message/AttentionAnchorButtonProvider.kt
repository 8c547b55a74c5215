/*
 * Renders a live-room row that prompts the user to follow the anchor. Three spaces and one
 * placeholder character are appended to the localized prompt. The second-to-last character carries
 * the anchor's avatar span, the last is drawn transparent, and a click span over the last three
 * calls attend. attend sends the follow request bound to a lifecycle; on success it shows a toast,
 * marks the item followed in the adapter and posts an AttentionBus event. When the avatar finishes
 * loading, the span's callback rebinds the row through notifyItemChanged.
 */
package app.live.message

import android.graphics.Color
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.spans.AttentionSpan
import app.spans.SpanCallback
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fengyou.books.R
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.rx.RxLifecycleUtils
import com.live.voice_room.bussness.live.data.imresult.AttentionAnchorButton
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.user.userInfo.data.UserApi
import com.live.voice_room.event.AttentionBus
import nk.UserSession
import com.hray.library.util.http.HttpObserver
import livemessage.MessageSpanHelper
import org.greenrobot.eventbus.EventBus
import ui.LinkMovementHelper
import we.DensityUtils
import we.ToastUtils

/**
 * 关注主播提示
 */

class AttentionAnchorButtonProvider() : MessageSpanHelper<AttentionAnchorButton>() {

    override fun convert(helper: BaseViewHolder, item: AttentionAnchorButton) {

        helper.getView<ImageView>(R.id.userImg).visibility = View.GONE

        val commentTv = helper.getView<TextView>(R.id.commentTv)
        // Adds 7dp of extra spacing between lines and leaves the line height multiplier at 1.
        commentTv.setLineSpacing(DensityUtils.dp2px(7f).toFloat(),1f)

        val str = context.getString(R.string.attention_anchor_info, item.anchorNickname)

        // 末尾的占位字符用于放置头像图片和关注点击区域
        val text = str + "   占"
        val spannable = SpannableString(text)

        // Throws if the notice has no avatar source, so every item bound here must carry one.
        val anchorHeaderSrc = item.anchorHeaderSrc!!
        // Once the avatar loads, the row is rebound to redraw it. Only rows found in the list
        // are refreshed.
        val span = AttentionSpan(context, anchorHeaderSrc, object : SpanCallback {
            override fun onResult(isSuccess: Boolean) {
                if (isSuccess) {
                    if (adapter == null) return
                    // The row is looked up by equality in the adapter's current data; if it has
                    // scrolled out of the list (-1), nothing is redrawn.
                    val indexOf = adapter.data.indexOf(item)
                    if (indexOf >= 0) {
                        try {
                            // Any exception thrown while notifying the adapter is printed and
                            // dropped, so a failed refresh never crashes the callback.
                            adapter.notifyItemChanged(indexOf)
                        } catch (e: Exception) {
                          e.printStackTrace()
                        }
                    }
                }
            }
        })
        // For a 10-character prompt the text is 14 long, so the avatar replaces index 12 (a space)
        // and the placeholder stays at 13.
        applySpan(spannable, span, spannable.length - 2, spannable.length - 1)

        // Zero alpha makes the placeholder glyph invisible while it still takes up width.
        applyColorSpan(
            spannable, Color.parseColor("#00000000"), spannable.length - 1, spannable.length
        )
        //关注
        applySpan(spannable, object : ClickableSpan() {
            // The click span covers indices length-3 to length, e.g. 11..14 for a 14-character
            // text, so tapping near the avatar follows; logged-out taps do nothing.
            override fun onClick(widget: View) {
                if (UserSession.isLogin())
                    attend(item)
            }

            // Left empty so the tappable range keeps the row's paint instead of link colour and
            // underline.
            override fun updateDrawState(ds: TextPaint) {

            }
        }, spannable.length - 3, spannable.length)


        commentTv.text = spannable
        commentTv.setTextColor(ContextCompat.getColor(context, R.color.common_screen_main_color))
        commentTv.movementMethod = LinkMovementHelper.getInstance()
    }

    fun attend(item: AttentionAnchorButton){
        // Throws if anchorId is null; the request uses the current room id from LiveRoomManager.
        UserApi.instance.addAttention(item.anchorId!!, LiveRoomManager.instance.roomId)
            .`as`(RxLifecycleUtils.bindLifecycle<Any>())
            .subscribe(object : HttpObserver<Any?>() {
                override fun onError(e: HttpErrorException) {
                    ToastUtils.show(e.message)
                }

                override fun onSuccess(res: Any?) {
                    ToastUtils.show(R.string.attention_success)
                    adapter.updateAttention(item)
                    //接收到关注
                    EventBus.getDefault().post(AttentionBus(item.anchorId!!,true))
                }
            })
    }

    override fun getLayoutId() = R.layout.widget_live_public_screen_item
}
