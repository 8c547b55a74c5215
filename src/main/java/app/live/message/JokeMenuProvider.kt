/*
 * Fills a prank menu message. The header shows either one user's avatar and name with a per-user
 * text, or an "all" text alone. Below it, up to three prank gift chips are inflated into a
 * FlowView. A button opens JokeMainDialog. Click handling reads the prank list of the bound item
 * again when tapped.
 */
package app.live.message

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fengyou.books.R
import com.live.voice_room.bussness.live.features.joke.JokeMainDialog
import com.live.voice_room.bussness.live.features.joke.data.bean.JokeRoomBean
import com.live.voice_room.common.widget.FlowView
import livemessage.MessageSpanHelper
import ff.ViewClickUtil
import image.ImageLoader

class JokeMenuProvider : MessageSpanHelper<JokeRoomBean>() {
    override fun getLayoutId(): Int {
        return R.layout.item_joke_menu_msg
    }

    override fun convert(holder: BaseViewHolder, data: JokeRoomBean) {
        // A userId of 0 marks the "all" variant: the avatar and name are hidden and a different
        // string resource is used.
        val isAll = data.userId == 0L
        holder.setGone(R.id.iv_avatar, isAll)
        holder.setGone(R.id.tv_name, isAll)
        holder.setText(
            R.id.tv_joke_text,
            context.getString(if (isAll) R.string.str_joke_all_menu_msg else R.string.str_joke_menu_msg)
        )
        if (!isAll) {
            holder.setText(R.id.tv_name, data.nickname)
            ImageLoader.loadAvatar(
                context,
                holder.getView<ImageView>(R.id.iv_avatar),
                data.headimgUrl
            )
        }
        val flowView = holder.getView<FlowView>(R.id.flowView)
        // Holders are reused, so old chips are cleared first. Without this, chips from earlier
        // bindings would pile up.
        flowView.removeAllViews()
        val prankList = data.prankList
        if (!prankList.isNullOrEmpty()) {
            // Caps the chips at three: five items show the first three, and two items show both.
            val maxSize = if (prankList.size > 3) {
                3
            } else {
                prankList.size
            }
            val sublist = prankList.subList(0, maxSize)
            for (item in sublist) {
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.item_joke_msg_gift, flowView, false)
                val tvGiftName = view.findViewById<AppCompatTextView>(R.id.tv_joke_gift_name)
                val ivGift = view.findViewById<AppCompatImageView>(R.id.iv_joke_gift)
                val tvGiftNum = view.findViewById<AppCompatTextView>(R.id.tv_joke_gift_num)
                tvGiftName.text = item.themeContent
                // The quantity is shown with an "x" prefix, for example 3 becomes "x3".
                tvGiftNum.text = "x" + item.giftQuantity
                ImageLoader.loadImage(
                    context,
                    ivGift,
                    item.iconUrl
                )
                flowView.addView(view)
            }
        }
        ViewClickUtil.setClickListener(holder.getView<View>(R.id.iv_joke_ta)) {
            onJokeTaClick(data, it)
        }
    }

    /**
     * The dialog opens for the userId of the first prank entry, not data.userId. A null or empty
     * list makes the tap do nothing.
     */
    private fun onJokeTaClick(data: JokeRoomBean, view: View) {
        val prankList = data.prankList
        if (!prankList.isNullOrEmpty()) {
            val bean = prankList[0]
            JokeMainDialog.launch(
                context,
                userId = bean.userId
            )
        }
    }
}
