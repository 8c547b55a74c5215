package com.live.voice_room.bussness.live.view.dialog

import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import app.live.dialog.LinkerApi
import app.live.dialog.MicStateApi
import com.fengyou.books.R
import ui.LinkMovementHelper
import ff.ViewClickUtil
import ff.setClickListener
import com.live.voice_room.bussness.live.data.bean.ViolateRuleVo
import com.live.voice_room.bussness.live.data.bean.VoiceLianmaiBean
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.manager.LiveVoiceLinkerManager
// (live II issue) import com.live.voice_room.bussness.live.view.dialog.gift.GiftNewDialog
import nk.UserSession
import com.live.voice_room.common.widget.ItemDialog
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView

class ViolateRuleDialog(context: Context) : CenterPopupView(context) {
    private var mViolateRuleVo: ViolateRuleVo? = null

    companion object {
        fun show(context: Context?, vo: ViolateRuleVo?) {
            if (context == null || vo == null) {
                return
            }
            // Only the violating user or the room's anchor sees this dialog; anyone else returns
            // without showing anything.
            if (vo.userId != UserSession.getUserId() && !LiveRoomManager.instance().isAnchor) {
                return
            }

            val dialog = ViolateRuleDialog(context)
            // The bean must be set before show(), because onCreate reads it to pick the texts and
            // branch.
            dialog.mViolateRuleVo = vo
            XPopup.Builder(context)
                .hasShadowBg(false)
                .dismissOnTouchOutside(false)
                .asCustom(dialog)
                .show()
        }
    }


    override fun getImplLayoutId(): Int {
        return R.layout.dialog_violate_rule
    }

    override fun onCreate() {
        super.onCreate()
        mViolateRuleVo?.apply {
            //判断角色
            if (this.userId == UserSession.getUserId()) {//当前用户为违规用户
                //提示信息
                var tishiMsg = ""

                // warnType 2 always uses content_4, whatever violationNum is. Otherwise only
                // counts 1 and 2 set a message, and any other count leaves the content text empty.
                if (this.warnType == 2) {
                    tishiMsg = context.getString(R.string.str_violate_rule_content_4)
                } else {
                    when (this.violationNum) {
                        1 -> {
                            tishiMsg = context.getString(R.string.str_violate_rule_content_2, this.contentMsg)
                        }
                        2 -> {
                            // A second violation shows the same text as the first, plus content_3
                            // on a new line.
                            tishiMsg = context.getString(R.string.str_violate_rule_content_2, this.contentMsg) + "\n" + context.getString(R.string.str_violate_rule_content_3)
                        }
                    }
                }

                findViewById<AppCompatTextView>(R.id.tv_rule_content).text = tishiMsg

            } else if (UserSession.getUserId() == this.anchorUserId && LiveRoomManager.instance().isAnchor) {
                //主播

                if (this.warnType == 2) {//主播视角提示
                    // The anchor view needs both a matching anchorUserId and isAnchor. A violating
                    // user who is also the anchor takes the first branch.
                    findViewById<AppCompatTextView>(R.id.tv_title).text = context.getString(R.string.str_handle_notification)
                    findViewById<AppCompatTextView>(R.id.tv_rule_content).text = context.getString(R.string.str_violate_rule_content_5, this.nickname)
                } else {
                    // Only this branch makes the down-mic button visible.
                    findViewById<AppCompatTextView>(R.id.tv_down_mic).visibility = View.VISIBLE
                    //提示信息
                    val tishiMsg = context.getString(R.string.str_violate_rule_content_1, this.nickname, this.contentMsg)
                    //部分文字变色
                    val tishitSpan = SpannableString(tishiMsg)

                    // The highlighted, clickable range is the first case-sensitive match of the
                    // nickname in the formatted message.
                    val start = tishiMsg.indexOf(this.nickname, 0, false)
                    val end = start + this.nickname.length

                    ViewClickUtil.setSpan(tishitSpan, object : ClickableSpan() {
                        override fun onClick(widget: View) {
                            // Opens the manage dialog for every linker entry with the violator's
                            // userId. If the violator is no longer linked, nothing opens, but this
                            // dialog still closes.
                            val linerList = LiveVoiceLinkerManager.instance().linerList
                            for (bean in linerList) {
                                if (bean.userId == this@apply.userId) {
                                    showManageDialog(bean)
                                }
                            }
                            dismiss()
                        }

                        // Left empty so the default link styling (underline, link colour) is not
                        // applied. The colour comes from setSpanColor below.
                        override fun updateDrawState(ds: TextPaint) {}
                    }, start, end)

                    ViewClickUtil.setSpanColor(tishitSpan, Color.parseColor("#77D3FC"), start, end)
                    findViewById<AppCompatTextView>(R.id.tv_rule_content).text = tishitSpan
                    // Without a movement method the ClickableSpan never receives taps.
                    findViewById<AppCompatTextView>(R.id.tv_rule_content).movementMethod = LinkMovementHelper.getInstance()
                }
            }

        }

        findViewById<AppCompatTextView>(R.id.tv_down_mic).setClickListener {
            if (mViolateRuleVo == null) {
                return@setClickListener
            }
            downLianMai()
            dismiss()
        }

        findViewById<AppCompatTextView>(R.id.tv_sure).setClickListener {
            dismiss()
        }
    }

    /**
     * 显示操作的dialog
     */
    private fun showManageDialog(bean: VoiceLianmaiBean) {
        ItemDialog.show(context, getLinkerHandler(bean), object : ItemDialog.OnItemClickListener {
            override fun onItemClick(position: Int) {
                // Positions follow the item order built in getLinkerHandler, so the two must
                // change together.
                when (position) {
                    0 -> {//查看个人资料
                        // (live II issue) UserInfoNewDialog.show(context, bean.userId, true)
                    }
                    1 -> {//送礼物
                        // (live II issue) GiftNewDialog.show(context, LiveRoomManager.instance().roomId, bean.headimgUrl, bean.nickname, bean.userId)
                    }
                    2 -> {//静音/取消静音
                        microState(bean)
                    }
                    3 -> {//下麦
                        //开始下麦
                        downLianMai()
                    }
                    else -> {
                    }
                }
            }
        })
    }

    /**
     * 设置麦克风状态
     */
    private fun microState(bean: VoiceLianmaiBean) {
        // Sends the opposite of the current state: 1 to open a closed mic, 0 to mute an open one.
        val isOpenMicro = if (!bean.isOpenMicro) 1 else 0
        MicStateApi.changeMicState(bean.userId, isOpenMicro, MicStateCallback())
    }

    /**
     * 下麦
     */
    private fun downLianMai() {
        if (mViolateRuleVo == null) {
            return
        }
        // Acts on the violator's userId from the bean, not on the linker entry.
        LinkerApi.downLinker(mViolateRuleVo!!.userId.toString(), DownLinkerCallback())
    }

    private fun getLinkerHandler(bean: VoiceLianmaiBean): List<ItemDialog.Item> {
        val textBlack = ContextCompat.getColor(context, R.color.color_text_black)
        val textRed = ContextCompat.getColor(context, R.color.color_feature_2)

        var muteTip: String
        // The label reflects the action the tap will perform, matching the toggle in microState.
        muteTip = if (bean.isOpenMicro) context.getString(R.string.mute_micro) else context.getString(R.string.open_microphone)

        val itemMicro = ItemDialog.Item(muteTip, textBlack)

        // Order is fixed: profile, gift, mic, down-mic. onItemClick depends on these indices.
        return mutableListOf(
            ItemDialog.Item(context.getString(R.string.see_person_data), textBlack),
            ItemDialog.Item(context.getString(R.string.give_gift), textBlack),
            itemMicro,
            ItemDialog.Item(context.getString(R.string.down_linker), textRed)
        )
    }
}
