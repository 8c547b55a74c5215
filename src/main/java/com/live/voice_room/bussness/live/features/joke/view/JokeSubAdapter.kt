/*
 * Binds the prank entries of one user row inside JokeMainView's list and routes taps back to that
 * view. Each entry shows its theme, gift, quantity and icon, and the user's avatar appears only on
 * the first entry. Tapping send calls mainView.sendJoke for this entry, while a long press lets
 * the room anchor open a popup at the last touch point that sends the menu to this user.
 */
package com.live.voice_room.bussness.live.features.joke.view

import android.view.MotionEvent
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fengyou.books.R
import com.live.voice_room.bussness.live.features.joke.data.bean.JokeItemBean
import com.live.voice_room.bussness.live.features.joke.data.bean.JokeRoomBean

import ff.ViewClickUtil
import image.ImageLoader
import app.live.popup2.SendMenuPopup
import nk.UserSession
import we.ToastUtils

class JokeSubAdapter(
    private val parentItem: JokeRoomBean,
    private val mainView: JokeMainView,
    private val subRv: RecyclerView
) : BaseQuickAdapter<JokeItemBean, BaseViewHolder>(R.layout.live_joke_view_main_child_item) {

    override fun convert(holder: BaseViewHolder, item: JokeItemBean) {
        holder.setText(R.id.jokeNameTv, item.themeContent)
        holder.setText(R.id.giftNameTv, item.giftName)
        holder.setText(R.id.giftNumTv, "x${item.giftQuantity}")
        ImageLoader.loadImage(context, holder.getView<ImageView>(R.id.giftImg), item.iconUrl)
        // The divider line is hidden on the last entry only.
        holder.setGone(R.id.lineView, data.indexOf(item) == data.size - 1)

        val userImg = holder.getView<ImageView>(R.id.userImg)
        // Later entries use INVISIBLE rather than GONE so they keep the avatar's space and stay
        // aligned.
        if (data.indexOf(item) <= 0) {
            userImg.setVisibility(View.VISIBLE)
            ImageLoader.loadAvatar(context, userImg, parentItem.headimgUrl)
        } else {
            userImg.setVisibility(View.INVISIBLE)
        }
        val sendView = holder.getView<View>(R.id.userSendTv)
        val uid = parentItem.userId
        // The send button is hidden on the viewer's own entries, so nobody sends to themselves.
        if (uid != UserSession.getUserId()) {
            sendView.setVisibility(View.VISIBLE)
            ViewClickUtil.setClickListener(sendView) {
                // Juvenile mode stops sending with a toast before any request is made.
                if (UserSession.isJuvenileMode()) {
                    ToastUtils.show(context.getString(R.string.str_juvenile_use_restrict))
                    return@setClickListener
                }
                //继续送礼。。。。。。
                mainView.sendJoke(parentItem, item)
            }
        } else {
            // 如果是自己，隐藏发送按钮
            sendView.setVisibility(View.INVISIBLE)
        }

        // Returning false lets the long click still fire; the stored coordinates are where the
        // popup opens.
        holder.getView<View>(R.id.rootView).setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                mainView.clickX = event.rawX
                mainView.clickY = event.rawY
            }
            return@setOnTouchListener false
        }
        holder.getView<View>(R.id.rootView).setOnLongClickListener {
            // Non-anchors get no popup; returning false either way leaves the event unconsumed.
            if (mainView.isBigAnchorRole()) {
                SendMenuPopup.show(mainView.clickX, mainView.clickY, subRv, context) {
                    mainView.sendJokeMenu(parentItem.userId) {
                        if (it) {
                            ToastUtils.show(R.string.send_joke_menu_success)
                        }
                    }
                }
            }
            false
        }
    }
}
