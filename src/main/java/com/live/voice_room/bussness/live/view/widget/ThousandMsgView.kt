/*
 * Shows one broadcast chat message at a time over an alpha MP4 background, chosen to match how
 * many lines the text takes. Later messages wait in thousandMsgList. addThousandMsg either renders
 * a message at once through showViewInfo or queues it while isShowAnim or isDelayWait is set.
 * showViewInfo builds the text with placeholder characters, waits for layout to count the lines,
 * then swaps in the styled spans and starts the clip. The listener hears true at the start and
 * false after animTime, but the flag is cleared and the next message shown only when startNextAnim
 * runs.
 */
package com.live.voice_room.bussness.live.view.widget

import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.View
import android.view.ViewTreeObserver

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.fengyou.books.R
import com.live.voice_room.bussness.chat.data.bean.ThousandMsgVo
import com.live.voice_room.bussness.live.LiveStartConfigBuilder
import com.live.voice_room.bussness.live.LiveStartHelperNew
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.common.widget.Mp4AlphaPlayView

import com.fengyou.books.R.id as ViewIds

import ui.LinkMovementHelper
import ff.setClickListener
import ff.setSpan
import ff.setSpanColor

import app.spans.SpanFactory

import nk.UserSession

import utils.ImageLoader
import we.DensityUtils

class ThousandMsgView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * animTime only schedules the listener's false callback. Nothing here stops the clip or clears
     * the text when it runs out.
     */
    private val animTime = 8000L  // 每个动画持续时间 ms
    /**
     * Three lines is both the truncation limit in onGlobalLayout and the largest clip size that
     * startMp4 picks.
     */
    private val maxLine = 3  // 最大行数
    private var isShowAnim = false  // 是否显示动画
    private var msgVo: ThousandMsgVo? = null
    private val thousandMsgList = mutableListOf<ThousandMsgVo>()
    private var onListener: OnAnimStateListener? = null
    /**
     * Set during the 500 ms gap in startNextAnim, so addThousandMsg queues new messages instead of
     * rendering them while the head of the queue is about to be shown.
     */
    private var isDelayWait = false  // 切换动画时，是否延迟等待后一个动画开始

    init {
        inflate(context, R.layout.view_thousand_msg, this)
        // A tap opens a room only when a message is on display, UserSession.canEnterRoom passes
        // and the user is not the anchor. The room id comes from the message held in msgVo.
        setClickListener {
            if (msgVo != null && UserSession.canEnterRoom() && !LiveRoomManager.instance.isAnchor()) {
                LiveStartHelperNew.enterLiveActivity(context, LiveStartConfigBuilder().apply {
                    setRoomId(msgVo!!.roomId)
                })
            }
        }
        if (ImageLoader.isEnabled()) {
            ImageLoader.loadMp4(findViewById(ViewIds.mp4ThousandView))
        }
    }

    private fun showViewInfo(vo: ThousandMsgVo) {
        if (isShowAnim) {
            // If a message is already showing, this one goes to the head of the queue, not the
            // tail as in addThousandMsg.
            thousandMsgList.add(0, vo)
        } else {
            msgVo = vo
            setAnimState(true)
            // Four leading spaces, then one '*' for each level span, reserve the positions that
            // the spans cover later. For example, two spans give '    **', and the nickname starts
            // at index 6.
            val contentSpanAndNickname = StringBuffer().append("    ")
            val prefixLength = contentSpanAndNickname.length
            val spans = SpanFactory.createLevelSpans(context, null, vo.wealthLevel, 0, false, false, false)
            spans.forEach { span ->
                contentSpanAndNickname.insert(prefixLength, "*")
            }
            val startIndex = contentSpanAndNickname.length
            contentSpanAndNickname.append("${vo.nickname}：")
            // Newlines are stripped so the message reads as one paragraph, and the line count then
            // depends only on width.
            val con = if (vo.content.contains("\n")) {
                vo.content.replace("\n", "")
            } else {
                vo.content
            }
            contentSpanAndNickname.append(con)
            val isAnchor = LiveRoomManager.instance.isAnchor()
            val lookTips = context.getString(R.string.str_go_look)
            var placeText = ""
            if (!isAnchor) {
                // For viewers, one '*' per character of the go-look tip is appended, so the first
                // layout measures the tip's length. For example, a 4-character tip adds '  ****'.
                for (i in 0 until lookTips.length) {
                    placeText = "$placeText*"
                }
                contentSpanAndNickname.append("  $placeText")
            }
            findViewById<AppCompatTextView>(ViewIds.tvThousandMsg).text = contentSpanAndNickname
            // The line count and width are known only after layout. So the styled text is built in
            // a one-time global layout listener, which removes itself first.
            findViewById<AppCompatTextView>(ViewIds.tvThousandMsg).viewTreeObserver.addOnGlobalLayoutListener(object :
                ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    findViewById<AppCompatTextView>(ViewIds.tvThousandMsg).viewTreeObserver.removeOnGlobalLayoutListener(this)
                    val spansLenght = spans.size
                    val lineCount = findViewById<AppCompatTextView>(ViewIds.tvThousandMsg).lineCount
                    // At three lines or more, the text is cut to about three lines of inner width,
                    // minus a reserve of 105dp with level icons or 65dp without. For example, a
                    // 300px view with 10px padding on each side gives 840px minus the reserve.
                    val spanTxt = if (lineCount >= maxLine) {
                        // 按最大行数裁剪末尾
                        val maxSize =
                            (findViewById<AppCompatTextView>(ViewIds.tvThousandMsg).width - findViewById<AppCompatTextView>(ViewIds.tvThousandMsg).paddingStart - findViewById<AppCompatTextView>(
                                ViewIds.tvThousandMsg
                            ).paddingEnd) * maxLine - DensityUtils.dp2px(if (spansLenght > 0) 105f else 65f)
                        // 裁剪 会有省略号“...”
                        val ellipsizeTxt = TextUtils.ellipsize(
                            contentSpanAndNickname,
                            findViewById<AppCompatTextView>(ViewIds.tvThousandMsg).paint,
                            maxSize.toFloat(),
                            TextUtils.TruncateAt.END
                        )
                        var finalText = ellipsizeTxt
                        // 非主播时，去掉末尾残留的占位符“*”
                        if (!isAnchor && finalText.contains("*")) {
                            if (finalText.endsWith("*")) {
                                while (finalText.endsWith("*")) {
                                    finalText = finalText.subSequence(0, finalText.length - 1).toString()
                                }
                            } else if (finalText.endsWith("*\u2026")) {
                                while (finalText.endsWith("*\u2026")) {
                                    finalText = finalText.subSequence(0, finalText.length - 2).toString() + "\u2026"
                                }
                            }
                        }
                        if (!isAnchor) {
                            SpannableString("$finalText$lookTips")
                        } else {
                            SpannableString(finalText)
                        }
                    } else {
                        // Below three lines, the placeholder run is replaced by the tip text
                        // itself. Both have the same length, so no other position moves.
                        var textSpannable = contentSpanAndNickname.toString()
                        if (!isAnchor && placeText.isNotEmpty() && textSpannable.endsWith(placeText)) {
                            textSpannable = textSpannable.removeSuffix(placeText) + lookTips
                        }
                        SpannableString(textSpannable)
                    }
                    // Each level span covers one placeholder star after the four spaces, at
                    // prefixLength plus its index in the list.
                    spans.forEachIndexed { index, span ->
                        spanTxt.setSpan(span, prefixLength + index, prefixLength + index + 1)
                    }
                    // The nickname and the colon after it get one colour when numId differs from
                    // userId, and another colour otherwise.
                    spanTxt.setSpanColor(
                        ContextCompat.getColor(
                            context,
                            if (vo.numId != vo.userId) R.color.color_feature_2 else R.color.common_screen_main_color
                        ), startIndex, startIndex + vo.nickname.length + 1
                    )
                    // The click span over the nickname has an empty onClick. updateDrawState only
                    // removes the default link underline.
                    spanTxt.setSpan(object : ClickableSpan() {
                        override fun onClick(widget: View) {
                            // 昵称点击
                        }

                        override fun updateDrawState(ds: TextPaint) {
                            ds.isUnderlineText = false
                        }
                    }, startIndex, startIndex + vo.nickname.length)
                    // For viewers, the tip is the last lookTips.length characters in both branches
                    // above, so the colour lands on the tip.
                    if (!isAnchor) {
                        spanTxt.setSpanColor(Color.parseColor("#B19CFE"), spanTxt.length - lookTips.length, spanTxt.length)
                    }
                    findViewById<AppCompatTextView>(ViewIds.tvThousandMsg).text = spanTxt
                    findViewById<AppCompatTextView>(ViewIds.tvThousandMsg).movementMethod = LinkMovementHelper.getInstance()
                    // Passes the measured line count, capped at 3. startMp4 checks the count again
                    // after the final text is in place.
                    startMp4(if (lineCount > maxLine) 3 else lineCount)
                }
            })
            onListener?.onAnimStateChanged(true)
            postDelayed({
                onListener?.onAnimStateChanged(false)
            }, animTime)
        }
    }

    /**
     * param: maxLine 文本行数，最大为3
     */
    private fun startMp4(maxLine: Int) {
        // The 30 ms delay lets the restyled text lay out before its line count is read again.
        findViewById<AppCompatTextView>(ViewIds.tvThousandMsg).postDelayed({
            var line = maxLine
            if (findViewById<AppCompatTextView>(ViewIds.tvThousandMsg) == null) return@postDelayed
            val realLine = findViewById<AppCompatTextView>(ViewIds.tvThousandMsg).lineCount
            // A positive real count that differs from the one passed in is used instead, because
            // truncation and the tip swap can change the number of lines. A count of 0 keeps the
            // value passed in.
            if (realLine > 0 && realLine != maxLine) {
                line = realLine
            }
            // One line and two lines each have their own clip. Three lines, and any other count,
            // use the third.
            val url = when (line) {
                1 -> "https://media.example/kimg/gift/qlcy/qianlichuanyin-1.mp4.zip"
                2 -> "https://media.example/kimg/gift/qlcy/qianlichuanyin-2.mp4.zip"
                else -> "https://media.example/kimg/gift/qlcy/qianlichuanyin-3.mp4.zip"
            }
            findViewById<Mp4AlphaPlayView>(ViewIds.mp4ThousandView).playAlphaMp4Anim(url, 15, false)
        }, 30)
    }

    /**
     * 添加千里传音通知到队列，有别的正展示时，等待队列播放
     */
    @Synchronized
    fun addThousandMsg(vo: ThousandMsgVo?) {
        if (vo == null) {
            return
        }
        // New messages are appended, so queued messages play in the order they arrived.
        if (isShowAnim || isDelayWait) {
            thousandMsgList.add(vo)
        } else {
            showViewInfo(vo)
        }
    }

    /**
     * 获取当前显示的消息内容
     */
    fun getNowMsgVo(): ThousandMsgVo? = msgVo

    /**
     * 设置动画状态
     */
    fun setAnimState(isShow: Boolean) {
        this.isShowAnim = isShow
    }

    /**
     * 设置监听
     */
    fun setListener(listener: OnAnimStateListener) {
        this.onListener = listener
    }

    interface OnAnimStateListener {
        fun onAnimStateChanged(isAnim: Boolean)
    }

    fun startNextAnim() {
        // Clears the showing flag and stops the clip even when nothing is queued. The last text
        // stays on screen.
        setAnimState(false)
        findViewById<Mp4AlphaPlayView>(ViewIds.mp4ThousandView).stopPlay()
        if (thousandMsgList.isEmpty()) {
            return
        }
        isDelayWait = true
        // After 500 ms, the head of the queue is shown only if nothing has started in the
        // meantime. isDelayWait is cleared first, so later adds behave normally.
        postDelayed({
            isDelayWait = false
            if (!isShowAnim && thousandMsgList.isNotEmpty()) {
                val vo = thousandMsgList[0]
                thousandMsgList.removeAt(0)
                showViewInfo(vo)
            }
        }, 500)
    }
}
