/*
 * Renders a lucky-event notice whose text and button label depend on bigPrize. Value 1 shows a
 * prize with its formatted diamond count, 2 adds the prize name, and 3 names a user and a live
 * host. Each text is parsed as HTML, so markup in the format strings becomes styling. Only kind 3
 * navigates: tapping the button opens the event's room unless it is the current room or has id 0.
 */
package app.live.message

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.text.HtmlCompat
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fengyou.books.R
import com.live.voice_room.bussness.live.LiveStartConfigBuilder
import com.live.voice_room.bussness.live.LiveStartHelperNew
import com.live.voice_room.bussness.live.data.imresult.LuckyGoddessComeVo
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import nk.UserSession
import common.format
import livemessage.MessageSpanHelper
import ff.setClickListener

/**
 * 跳转福神场
 */
class LuckyGoddessProvider : MessageSpanHelper<LuckyGoddessComeVo>() {

    override fun convert(helper: BaseViewHolder, item: LuckyGoddessComeVo) {
        val commentTv = helper.getView<AppCompatTextView>(R.id.commentTv)
        val tvNowJoin = helper.getView<AppCompatTextView>(R.id.tv_now_join)
        // Any other value sets neither view, so both keep whatever text they were last bound with.
        when (item.bigPrize) {
            1 -> {
                val content =
                    String.format(context.getString(R.string.str_get_prize_info), item.userName, item.resultDiamondsNum.format())
                // Flag 0 is the legacy HTML parsing mode.
                commentTv.text = HtmlCompat.fromHtml(content, 0)
                tvNowJoin.text = context.getString(R.string.str_now_join)
            }
            2 -> {
                val content =
                    String.format(context.getString(R.string.str_get_super_prize_info), item.userName, item.resultName, item.resultDiamondsNum.format())
                commentTv.text = HtmlCompat.fromHtml(content, 0)
                tvNowJoin.text = context.getString(R.string.str_now_join)

            }
            3 -> {
                val content =
                    String.format(context.getString(R.string.str_lucky_info), item.userName, item.liveUserName)
                commentTv.text = HtmlCompat.fromHtml(content, 0)
                // Kind 3 uses a different button label from kinds 1 and 2.
                tvNowJoin.text = context.getString(R.string.str_get_lucky)
            }
            else -> {

            }
        }
        tvNowJoin.setClickListener {
            when (item.bigPrize) {
                1 -> {
                    UserSession.isLogin()
                }
                2 -> {
                    UserSession.isLogin()
                }
                3 -> {
                    //进入福神场
                    if (LiveRoomManager.instance.roomId1 != item.liveRoomId) {
                        // A room id of 0 is treated as having no room to enter.
                        if (item.liveRoomId == 0L) return@setClickListener
                        LiveStartHelperNew.enterLiveActivity(
                            context,
                            LiveStartConfigBuilder().apply { roomId = item.liveRoomId }
                        )
                    }
                }
                else -> {
                }
            }
        }
    }

    override fun getLayoutId() = R.layout.widget_live_public_lucky_come
}
