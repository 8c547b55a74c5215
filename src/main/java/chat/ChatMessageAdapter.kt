/*
 * Turns MessageInfo items into chat rows of several kinds. convert first lets
 * ChatMessageBinder.bindItem set the shared parts, then fills the body by msgType, and last uses
 * status and the local isSpanOnly flag to decide whether the resend view shows and forwards taps
 * to the listener given to setListener. Images are sized by sizeImageParams and open a preview.
 * Voice rows take their width from duration, fetch audio through downloadVoice, which writes
 * dataPath back into the item, and play through VoiceManager. Custom rows parse JSON into share or
 * gift cards.
 */
package chat

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.text.SpannableString
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import audio.VoiceManager
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fengyou.books.R
import com.live.voice_room.bussness.chat.ChatConstant
import com.live.voice_room.bussness.chat.data.bean.MessageInfo
import com.live.voice_room.bussness.chat.data.bean.custom.CustomMessage
import com.live.voice_room.bussness.chat.data.bean.custom.GiftCustomMessage
import com.live.voice_room.bussness.chat.data.bean.custom.ShareCustomMessage
import com.live.voice_room.bussness.chat.view.dialog.ChatCopyDialog
import com.live.voice_room.bussness.chat.view.fragment.ChatFragment
import com.live.voice_room.bussness.live.LiveStartConfigBuilder
import com.live.voice_room.bussness.live.LiveStartHelperNew
import com.tencent.imsdk.v2.V2TIMDownloadCallback
import com.tencent.imsdk.v2.V2TIMElem
import com.tencent.imsdk.v2.V2TIMSoundElem
import bg.EmojiSpanBuilder
import event.EventDispatcher
import image.ImageLoader
import com.alibaba.fastjson.TypeReference
import com.alibaba.fastjson.JSON
import preview.PreviewCallback
import com.lxj.xpopup.XPopup
import androidx.core.content.ContextCompat
import app.spans.FaceImageSpan
import ff.ViewClickUtil
import we.DensityUtils
import java.io.File

class ChatMessageAdapter : BaseMultiItemQuickAdapter<MessageInfo, BaseViewHolder>() {
    /**
     * Receives the failed item when the user taps the visible failure view at the end of convert.
     */
    interface MessageFailureListener {
        fun onResend(message: MessageInfo)
    }

    /**
     * Longest side, in pixels, that sizeImageParams gives an image, computed once from 200dp.
     */
    private val maxImageWidth = DensityUtils.dp2px(200f)
    private var listener: MessageFailureListener? = null

    /**
     * Registers one row layout per item type code; 0, 32 and 48 are also msgType values that
     * convert branches on.
     */
    init {
        addItemType(0, R.layout.chat_item_message_text)
        addItemType(32, R.layout.chat_item_message_image)
        addItemType(48, R.layout.chat_item_message_voice)
        addItemType(1129, R.layout.chat_item_message_custom_share_live)
        addItemType(1130, R.layout.chat_item_message_custom_gift)
        addItemType(-100, R.layout.chat_item_message_unknown)
    }

    /**
     * Keeps the aspect ratio and makes the longer side maxImageWidth, multiplying before dividing
     * to limit integer truncation. With maxImageWidth 600, a 1200x800 image gives 600x400 and a
     * 300x900 image gives 200x600; a square takes the else branch. A zero width or height returns
     * params untouched, which also keeps the divisions from dividing by zero. The passed object is
     * changed in place and returned.
     */
    fun sizeImageParams(params: ViewGroup.LayoutParams, info: MessageInfo): ViewGroup.LayoutParams {
        if (info.imgWidth == 0 || info.imgHeight == 0) return params
        if (info.imgWidth > info.imgHeight) {
            params.width = maxImageWidth
            params.height = info.imgHeight * maxImageWidth / info.imgWidth
        } else {
            params.width = maxImageWidth * info.imgWidth / info.imgHeight
            params.height = maxImageWidth
        }
        return params
    }

    /**
     * The shared binding must run first: it sets the bubble background to 0 for types other than 0
     * and 48, and the gift branch then replaces that background; swapping the order would wipe the
     * gift background.
     */
    override fun convert(holder: BaseViewHolder, item: MessageInfo) {
        ChatMessageBinder.bindItem(context, holder, item)
        val messageLayout = holder.getView<View>(R.id.messageFailure)
        val contentView = holder.getView<View>(R.id.msgContentView)
        // 为 true 时发送失败也不显示重发按钮
        var isSpanOnly = false

        when (item.msgType) {
            // Clears a handler that an earlier binding of this row may have left on the content
            // view.
            0 -> {
                (contentView).setOnClickListener(null)
                val textMsg = holder.getView<TextView>(R.id.contentTv)
                textMsg.setTextColor(ContextCompat.getColor(this.context, if (item.isSelf) R.color.color_text_white else R.color.color_text_black))
                val extra = item.extra.toString()
                // Text with an inline [http...] part uses its first [http...] part as an image
                // URL. For example, "a[httpX]b" gives url "httpX" and text "a & b", and the face
                // image spans index 2 to 3.
                val linkStart = extra.indexOf("[http")
                // With no "[http" in the text, linkStart is -1 and indexOf treats a negative start
                // as 0, so linkEnd can still hold a real position; the linkStart check below rules
                // that case out.
                val linkEnd = extra.indexOf("]", linkStart)
                if (linkStart >= 0 && linkEnd > 0) {
                    isSpanOnly = true
                    val url = extra.substring(linkStart + 1, linkEnd)
                    var str1 = extra.replaceRange(linkStart, linkEnd + 1, " & ")
                    val spannableString = SpannableString(str1.toString())
                    val drawable = ContextCompat.getDrawable(this.context, R.mipmap.ghql_icon_face)
                    drawable!!.setBounds(0, 0, DensityUtils.dp2px(20f), DensityUtils.dp2px(20f))
                    val imageSpan = FaceImageSpan(this.context, textMsg, url, drawable)
                    ViewClickUtil.setSpan(spannableString, imageSpan, linkStart + 1, linkStart + 2)
                    textMsg.setText(spannableString, TextView.BufferType.SPANNABLE)
                    imageSpan.load()
                    // Returns false, so these rows offer no copy dialog and the long press is not
                    // consumed.
                    textMsg.setOnLongClickListener { false }
                } else {
                    textMsg.setText(EmojiSpanBuilder.build(extra, false), TextView.BufferType.SPANNABLE)
                    // Copies the raw extra text rather than the emoji-spanned text, and returns
                    // true to consume the long press.
                    textMsg.setOnLongClickListener {
                        ChatCopyDialog.showCopyDialog(this.context, item.extra.toString())
                        true
                    }
                }
            }

            32 -> {
                (contentView).setOnClickListener(null)
                val image = holder.getView<ImageView>(R.id.contentImg)
                val params = image.layoutParams
                image.layoutParams = sizeImageParams(params, item)
                val element = item.timMessage.imageElem
                // Source order: an own message with no local file uses the first server URL, an
                // own message with a local file uses dataPath, and anyone else's uses the first
                // server URL. A null or empty imageList loads nothing, and the tag records the
                // loaded source for the click.
                when {
                    item.isSelf && (item.dataPath.isNullOrEmpty()) -> {
                        if (element.imageList != null && element.imageList.size > 0) {
                            image.tag = element.imageList[0].url
                            ImageLoader.loadImage(context, image, element.imageList[0].url)
                        }
                    }
                    item.isSelf -> {
                        image.tag = item.dataPath
                        ImageLoader.loadImage(context, image, item.dataPath)
                    }
                    else -> {
                        if (element.imageList != null && element.imageList.size > 0) {
                            image.tag = element.imageList[0].url
                            ImageLoader.loadImage(context, image, element.imageList[0].url)
                        }
                    }
                }
                // Previews exactly the tagged source as a one-item list; with no tag there is no
                // preview.
                image.setOnClickListener {
                    if (image.tag != null) {
                        showImagePreview(this.context, image, mutableListOf(image.tag.toString()))
                    }
                }
            }

            48 -> {
                // Fresh params on each bind, so alignment rules left by an earlier binding of this
                // row on the other side don't pile up.
                val linearParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                linearParams.addRule(RelativeLayout.CENTER_VERTICAL)
                val element = item.timMessage.soundElem
                var voiceTime = element.duration
                // A zero duration is shown and sized as 1, so the label reads 1" and the width
                // never uses 0.
                if (voiceTime == 0) voiceTime = 1
                // A download starts only when no local path is known; dataPath is filled later,
                // and the click handler reads it at tap time.
                if (item.dataPath.isNullOrEmpty()) downloadVoice(item, element)
                val otherUnreadTv = holder.getView<LinearLayout>(R.id.audioLayout)
                val otherAudioPlay = holder.getView<ImageView>(R.id.audioPlayImg)
                val otherAudioTime = holder.getView<TextView>(R.id.audioTimeTv)
                val otherAudioUnread = holder.getView<TextView>(R.id.audioUnreadTv)
                otherAudioTime.setTextColor(ContextCompat.getColor(this.context, if (item.isSelf) R.color.color_text_white else R.color.color_text_black))
                otherAudioTime.text = "$voiceTime\""
                // Own messages: the icon is turned 180 degrees and moved to the end of
                // audioLayout, and the unread badge is hidden. Others: the icon goes first, and
                // the badge shows while customInt is 0; the click sets customInt to 1 once played.
                if (item.isSelf) {
                    linearParams.apply { addRule(RelativeLayout.ALIGN_PARENT_END) }
                    linearParams.marginEnd = 24
                    otherAudioPlay.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(this.context, R.color.color_text_white))
                    otherAudioPlay.setImageResource(R.mipmap.voice_msg_playing_3)
                    otherAudioPlay.rotation = 180f
                    otherUnreadTv.removeView(otherAudioPlay)
                    otherUnreadTv.addView(otherAudioPlay)
                    otherAudioUnread.visibility = View.GONE
                } else {
                    linearParams.apply { addRule(RelativeLayout.ALIGN_PARENT_START) }
                    linearParams.marginStart = 24
                    otherAudioPlay.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(this.context, R.color.color_text_black))
                    otherAudioPlay.setImageResource(R.mipmap.voice_msg_playing_3)
                    otherAudioPlay.rotation = 0f
                    otherUnreadTv.removeView(otherAudioPlay)
                    otherUnreadTv.addView(otherAudioPlay, 0)
                    if (item.customInt == 0) {
                        otherAudioUnread.visibility = View.VISIBLE
                    } else {
                        otherAudioUnread.visibility = View.GONE
                    }
                }
                otherUnreadTv.layoutParams = linearParams
                val cvp = contentView.layoutParams
                (cvp as? LinearLayout.LayoutParams)?.weight = 0f
                // Width is 80dp plus 8dp per unit of duration, so 10 gives 160dp. From 18 on,
                // 80+144 = 224dp passes the 220dp cap, and the row switches to zero-width,
                // weight-1 params that fill the free space.
                cvp.width = DensityUtils.dp2px(80f) + DensityUtils.dp2px(8f * voiceTime)
                contentView.layoutParams = if (cvp.width > DensityUtils.dp2px(220f)) {
                    LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                } else {
                    cvp
                }
                // A tap while anything is playing only stops playback, even if another row started
                // it. A tap with no local file yet posts a toast event. Otherwise the icon swaps
                // to the animation, the item is marked played and playback starts.
                contentView.setOnClickListener {
                    if (VoiceManager.getInstance().isPlaying) {
                        VoiceManager.getInstance().stopPlayback()
                        return@setOnClickListener
                    }
                    if (item.dataPath.isNullOrEmpty()) {
                        EventDispatcher.getDefault().post(ChatFragment.ChatMessageToast(this@ChatMessageAdapter.context.getString(R.string.voice_file_download_not_complete)))
                        return@setOnClickListener
                    }
                    otherAudioPlay.setImageResource(R.drawable.play_voice_message)
                    otherAudioPlay.rotation = if (item.isSelf) 180f else 0f
                    // The cast requires play_voice_message to be an AnimationDrawable; any other
                    // drawable type would throw here.
                    val animationDrawable = otherAudioPlay.drawable as AnimationDrawable
                    animationDrawable.start()
                    item.customInt = 1
                    otherAudioUnread.visibility = View.GONE
                    VoiceManager.getInstance().startPlayback(item.dataPath) {
                        // The completion work is posted to the icon's thread, which stops the
                        // animation and restores the static icon with the side's rotation.
                        otherAudioPlay.post {
                            animationDrawable.stop()
                            otherAudioPlay.setImageResource(R.mipmap.voice_msg_playing_3)
                            otherAudioPlay.rotation = if (item.isSelf) 180f else 0f
                        }
                    }
                }
            }

            128 -> {
                // With no custom data, convert hides the resend button and returns here.
                val customData = item.timMessage?.customElem?.data ?: run {
                    messageLayout.visibility = View.GONE
                    messageLayout.setOnClickListener(null)
                    return
                }
                // The custom bytes are read as UTF-8 JSON. A parse failure yields null, and a null
                // c_type then falls into the else branch.
                val messageCustom: CustomMessage? = try {
                    JSON.parseObject(String(customData, Charsets.UTF_8), object : TypeReference<CustomMessage>() {})
                } catch (e: Exception) {
                    contentView.setBackgroundResource(R.color.gray17)
                    e.printStackTrace()
                    null
                }
                // Any failure below, such as c_data not being a String or not parsing, is caught
                // and leaves the default bubble.
                try {
                when (messageCustom?.c_type) {
                    1001 -> {
                        val shareCustomMessage = JSON.parseObject(messageCustom.c_data as String, ShareCustomMessage::class.java)
                        ViewClickUtil.setClickListener(contentView) {
                            // Only a share instruction containing hihi:enterRoom opens the room,
                            // using the shared roomId.
                            if (shareCustomMessage.shareInstruct.contains("hihi:enterRoom")) {
                                LiveStartHelperNew.enterLiveActivity(this.context, LiveStartConfigBuilder().apply { roomId = shareCustomMessage.roomId })
                            }
                        }
                        holder.getView<View>(R.id.videoLiveLayout).visibility = View.VISIBLE
                        holder.getView<View>(R.id.voiceLiveLayout).visibility = View.GONE
                        val conImg = holder.getView<ImageView>(R.id.videoCoverImg)
                        ImageLoader.loadRoundImage(context, conImg, shareCustomMessage.roomCover, DensityUtils.dp2px(16f))
                        holder.setText(R.id.videoNameTv, shareCustomMessage.roomTitle)
                        holder.setText(R.id.videoRoomIdTv, "ID：" + shareCustomMessage.roomId)
                    }
                    1002 -> {
                        // Gift rows never show the resend view, and the side-specific gift
                        // background replaces the 0 background that bindItem set.
                        isSpanOnly = true
                        val giftCustomMessage = JSON.parseObject(messageCustom.c_data as String, GiftCustomMessage::class.java)
                        holder.getView<TextView>(R.id.giftInfoTv).text = context.getString(R.string.gift_chat_format_custom, giftCustomMessage.giftName, giftCustomMessage.giftNum.toString())
                        val giftImg = holder.getView<ImageView>(R.id.giftImg)
                        ImageLoader.loadImage(context, giftImg, giftCustomMessage.giftIcon)
                        holder.getView<View>(R.id.msgContentView).setBackgroundResource(if (item.isSelf) R.drawable.ic_chat_gift_bg_right else R.drawable.ic_chat_gift_bg_left)
                    }
                    else -> {
                        contentView.setBackgroundResource(R.drawable.chat_other_bg)
                    }
                }
                } catch (e: Exception) {
                    contentView.setBackgroundResource(R.drawable.chat_other_bg)
                    e.printStackTrace()
                }
            }
        }
        when {
            // Status 3 is the only status that shows the resend view; a tap hands the item to
            // listener and does nothing if no listener is set.
            item.status == 3 && !isSpanOnly -> {
                messageLayout.visibility = View.VISIBLE
                messageLayout.setOnClickListener {
                    listener?.onResend(item)
                }
            }
            else -> {
                messageLayout.visibility = View.GONE
                messageLayout.setOnClickListener(null)
            }
        }
    }

    /**
     * Audio is cached at the cache directory plus the element UUID, so an existing file sets
     * dataPath at once. Otherwise the SDK downloads into that path, and only onSuccess sets
     * dataPath. Progress and errors are ignored, leaving dataPath empty so a later bind tries
     * again. The row is not rebound; the play handler reads dataPath when tapped.
     */
    private fun downloadVoice(info: MessageInfo, elem: V2TIMSoundElem) {
        val path = ChatConstant.Storage.voiceCacheDir() + elem.getUUID()
        val file = File(path)
        if (!file.exists()) {
            elem.downloadSound(path, object : V2TIMDownloadCallback {
                override fun onProgress(progressInfo: V2TIMElem.V2ProgressInfo?) {
                }

                override fun onSuccess() {
                    info.dataPath = path
                }

                override fun onError(code: Int, desc: String?) {
                }
            })
        } else {
            info.dataPath = path
        }
    }

    fun setListener(listener: MessageFailureListener?) {
        this.listener = listener
    }

    /**
     * Opens an image viewer anchored on the tapped view at index 0 of url, with a dark background
     * and PreviewCallback attached.
     */
    private fun showImagePreview(context: Context, view: ImageView, url: List<String>) {
        XPopup.Builder(context)
            .asImageViewer(view, 0, url, false, true, - 1, - 1, - 1, false, Color.rgb(32, 36, 46), null, PreviewCallback(), null)
            .show()
    }
}
