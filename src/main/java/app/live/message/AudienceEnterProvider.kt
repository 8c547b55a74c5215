/*
 * Renders an audience-entry notice as one line in the public screen list. Ordinary viewers
 * (nobleType 0 or below) get the nickname and an arrival phrase. Nobles get a rank name, the
 * nickname, an entry phrase and a small dimmed link that opens the noble center. Both branches
 * build a spannable through the inherited buildSpannable. The nickname is then made tappable to
 * report the user through notifyClick, and a link movement method is installed so the clickable
 * spans respond.
 */
package app.live.message

import android.graphics.Color
import android.text.TextPaint
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import nk.UserSession as LoginManager
import util.ClickGuard
import we.KeyboardUtils
import ui.LinkMovementHelper
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fengyou.books.R
import com.live.voice_room.bussness.live.data.imresult.AudienceEnterNotice
import com.live.voice_room.bussness.user.nobleCenter.activity.NobleNewActivity
import app.live.dialog.NobleNameHelper
import livemessage.MessageSpanHelper

class AudienceEnterProvider : MessageSpanHelper<AudienceEnterNotice>() {
    override fun getLayoutRes(): Int {
        return R.layout.widget_live_public_screen_item
    }

    override fun convert(helper: BaseViewHolder, item: AudienceEnterNotice) {
        // Entry notices show no avatar, so the image slot is collapsed.
        helper.getView<ImageView>(R.id.userImg).visibility = View.GONE
        val commentTv = helper.getView<TextView>(R.id.commentTv)
        commentTv.setTextColor(Color.parseColor("#ffffff"))
        val rootView = helper.getView<View>(R.id.rootView)
        val level = item.nobleType
        rootView.setBackgroundResource(R.drawable.live_shape_comment_item_noble_level)
        // Drawable.setLevel receives the noble rank, so a level-aware background can vary per
        // rank; non-nobles pass 0 or less.
        rootView.background.level = level
        val spannable = if (level <= 0) {
            buildSpannable(
                "${item.nickname} ${context.getString(R.string.coming)}", "",
                item.wealthLevel, item.charmLevel, true, true,
                item.userMedal,
                platformLevel = item.platformLevel
            )

        } else {
            val openNobleText = context.getString(R.string.come2)

            // This is a width measure returned by KeyboardUtils, not a character count, and it
            // only decides the line break below. For example, 15 adds a leading newline to the
            // link text, while 8 or 25 do not.
            val nickname = KeyboardUtils.getStringWidth(item.nickname)

            // Long nicknames push the noble link onto its own line
            val ext = if (nickname in 12..21) {
                "\n${context.getString(R.string.noble_open)}"
            } else {
                context.getString(R.string.noble_open)
            }

            val vipNotice1 = NobleNameHelper.getNobleName(level)

            val noticeText = buildSpannable(
                "$vipNotice1 ${item.nickname} $openNobleText  $ext", "", 0, 0,
                false, true, item.userMedal, true, 0
            )
            // The link text is found by its first occurrence; if the built text does not contain
            // it, neither the click span nor the size span is applied.
            if (noticeText.indexOf(ext) >= 0) {
                applySpan(noticeText, object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        if (!ClickGuard.isFastClick()) {
                            if (LoginManager.isLogin()) {
                                NobleNewActivity.start(context, 0, LoginManager.getUserId(), "", "", false)
                            }
                        }
                    }

                    // Left empty so the default link styling (link color and underline) is not
                    // drawn and the color spans set below show instead.
                    override fun updateDrawState(ds: TextPaint) {
                    }

                }, noticeText.indexOf(ext), noticeText.indexOf(ext) + ext.length)
                // The true flag makes the 12 size device-independent pixels.
                applySpan(
                    noticeText, AbsoluteSizeSpan(12, true),
                    noticeText.indexOf(ext), noticeText.indexOf(ext) + ext.length
                )
            }
            applyColorSpan(
                noticeText, Color.parseColor("#ffffff"),
                noticeText.indexOf(vipNotice1), noticeText.indexOf(vipNotice1) + vipNotice1.length
            )
            applyColorSpan(
                noticeText, Color.parseColor("#ffffff"),
                noticeText.indexOf(openNobleText), noticeText.indexOf(openNobleText) + openNobleText.length
            )
            // The link gets a translucent white, unlike the two solid white ranges above.
            applyColorSpan(
                noticeText, Color.parseColor("#99ffffff"),
                noticeText.indexOf(ext), noticeText.indexOf(ext) + ext.length
            )
            noticeText
        }
        val nickname = item.nickname
        // Runs for both branches; only the first occurrence of the nickname becomes tappable, and
        // taps by logged-out users do nothing.
        if (spannable.indexOf(nickname) >= 0) {
            applySpan(spannable, object : ClickableSpan() {
                override fun onClick(widget: View) {
                    if (LoginManager.isLogin()) {
                        notifyClick(item.userId, item.isManager.toString())
                    }
                }

                override fun updateDrawState(ds: TextPaint) {
                }

            }, spannable.indexOf(nickname), spannable.indexOf(nickname) + item.nickname.length)
        }
        commentTv.text = spannable
        // ClickableSpan taps only reach onClick when the TextView has a link-aware movement
        // method.
        commentTv.movementMethod = LinkMovementHelper.getInstance()
    }
}
