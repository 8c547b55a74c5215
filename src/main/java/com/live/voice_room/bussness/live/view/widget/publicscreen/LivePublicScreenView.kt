package com.live.voice_room.bussness.live.view.widget.publicscreen

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.fengyou.books.R
import com.hray.library.util.rx.RxLifecycleUtils
import com.hray.library.widget.rv.CatchLinearLayoutManager
import com.hray.library.widget.shape.widget.HTextView
import com.live.voice_room.bussness.chat.data.bean.ChatAtMessage
import com.live.voice_room.bussness.chat.data.bean.ChatMessage
import com.live.voice_room.bussness.chat.data.bean.ChatPublicAtMessage
import com.live.voice_room.bussness.chat.data.bean.EmojiBean
import com.live.voice_room.bussness.chat.data.bean.ThousandMsgVo
import com.live.voice_room.bussness.chat.data.bean.WelcomeMsgVo
import com.live.voice_room.bussness.live.data.bean.LivePersonList
import com.live.voice_room.bussness.live.data.bean.StarRankMultipleNotice
import com.live.voice_room.bussness.live.data.imresult.AttentionAnchorButton
import com.live.voice_room.bussness.live.data.imresult.AttentionAnchorNotice
import com.live.voice_room.bussness.live.data.imresult.AudienceEnterNotice
import com.live.voice_room.bussness.live.data.imresult.GiftNotice
import com.live.voice_room.bussness.live.data.imresult.GuardNotice
import com.live.voice_room.bussness.live.data.imresult.LevelUpNotice
import com.live.voice_room.bussness.live.data.imresult.LoveWinNotice
import com.live.voice_room.bussness.live.data.imresult.LuckyGoddessComeVo
import com.live.voice_room.bussness.live.data.imresult.PacketNotice
import com.live.voice_room.bussness.live.data.imresult.PkNotice
import com.live.voice_room.bussness.live.features.box.data.im.KoiMultipleNotice
import com.live.voice_room.bussness.live.features.box.data.im.KoiWinNotice
import com.live.voice_room.bussness.live.features.joke.data.bean.JokeRoomBean
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.manager.LiveSettingManager
import com.live.voice_room.bussness.live.manager.LiveVoiceBackGroundManager
import com.live.voice_room.bussness.live.view.dialog.SendMessageDialog
import com.live.voice_room.bussness.live.view.dialog.UserHeaderClickDialog
import com.live.voice_room.bussness.live.view.dialog.UserInfoNewDialog
import com.live.voice_room.bussness.live.view.widget.ThousandMsgView
import com.live.voice_room.event.AttentionBus
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.util.concurrent.TimeUnit
import com.chad.library.adapter.base.BaseBinderAdapter
import app.live.popup.CopyMessagePopup
import nk.UserSession
import io.reactivex.Observable
import org.greenrobot.eventbus.ThreadMode
import com.fengyou.books.R.styleable as StyleableIds
import com.fengyou.books.R.id as ViewIds
import io.reactivex.disposables.Disposable
import we.DelayTimeUtil
import we.DensityUtils
import utils.ImageLoader
import nk.StringUtils
import app.live.message.AttentionAnchorButtonProvider
import app.live.message.AttentionAnchorNoticeProvider
import app.live.message.AudienceEnterProvider
import app.live.message.ChatAtMessageProvider
import app.live.message.ChatMessageProvider
import app.live.message.EmojiProvider
import app.live.message.GiftNoticeItemProvider
import app.live.message.GuardNoticeProvider
import app.live.message.JokeMenuProvider
import app.live.message.KoiMultipleProvider
import app.live.message.KoiWinProvider
import app.live.message.LevelUpNoticeProvider
import app.live.message.LoveWinProvider
import app.live.message.LuckyGoddessProvider
import app.live.message.PacketNoticeProvider
import app.live.message.PkRefuseProvider
import app.live.message.PlainTextProvider
import app.live.message.StarRankMultipleProvider
import app.live.message.ThousandMsgProvider
import app.live.message.WelcomeMessageProvider

class LivePublicScreenView : ConstraintLayout {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * Every property initializer in the class, including those declared further down such as
     * maxCacheCountItem and autoScrollDisposable, runs before this body. The values set by init()
     * are therefore not reset afterwards.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        val typedArray = context.obtainStyledAttributes(attrs, StyleableIds.LivePublicScreenView)
        isPublicChat = typedArray.getBoolean(
            0,
            true
        )
        inflate(context, R.layout.widget_live_public_screen_view, this)
        init()
        typedArray.recycle()
    }

    var onItemListener: OnItemListener? = null


    private var screenCopyDialog: CopyMessagePopup? = null


    /**
     * 是否主动查看未读消息
     */
    private var isUnMessageMode = false
    private var newMessageNum = 0

    /**
     * 有@自己未查看数量
     */
    private var atMeOpenMsgNum = 0


    /**
     * @自己 的消息
     */
    private var chatAtMsgEndMe: ChatAtMessage? = null


    /**
     * 千幕++动画的延时处理
     */
    private var delayTimeUtil: DelayTimeUtil? = null

    /**
     * 上次更新item位置
     */
    private var updateRvLastPosition = 0

    lateinit var adapter: ScreenAdapter

    private lateinit var rvManager: LinearLayoutManager


    /**
     * 是否是公共聊天
     */
    var isPublicChat = true

    private fun init() {
        EventBus.getDefault().register(this)
        findViewById<HTextView>(ViewIds.message_tip).setOnClickListener {
            // If an @ is pending, the tip jumps to the latest @ message; otherwise it goes to the
            // bottom.
            if (atMeOpenMsgNum > 0) {
                //          最新一条@自己的位置
                scrollToAtMePos()
            } else {
                scrollToBottom()
            }
        }
        //定时滚动到最新消息
        intervalUpdateItem()
        findViewById<LivePublicScreenRvView>(ViewIds.rv).isVerticalFadingEdgeEnabled = true
        findViewById<LivePublicScreenRvView>(ViewIds.rv).setFadingEdgeLength(80)
        rvManager = CatchLinearLayoutManager(context)
        //列表从底部开始填充
        rvManager.stackFromEnd = true
        findViewById<LivePublicScreenRvView>(ViewIds.rv).layoutManager = rvManager
        onItemListener = object : OnItemListener {
            override fun onHeadClick(userId: Long, targetIsManager: String) {
                headViewClick(userId, targetIsManager)
            }

            override fun onLongClick(userId: Long, nickname: String) {
                this@LivePublicScreenView.onLongClick(userId, nickname)
            }
        }
        // ScreenAdapter hands onItemListener to each provider when it is constructed, so
        // onItemListener must be assigned before this line. If the order were swapped, every
        // provider would get null.
        adapter = ScreenAdapter()
        findViewById<LivePublicScreenRvView>(ViewIds.rv).overScrollMode = RecyclerView.OVER_SCROLL_NEVER
        findViewById<LivePublicScreenRvView>(ViewIds.rv).adapter = adapter
        findViewById<LivePublicScreenRvView>(ViewIds.rv).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // When scrolling settles, unread mode stays on only if the last item is not
                // visible.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    isUnMessageMode =
                        rvManager.findLastVisibleItemPosition() != adapter.data.size - 1
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Any upward drag enters unread mode, which stops the timer from pulling the list
                // back down.
                if (dy < 0) {
                    isUnMessageMode = true
                }
                // Reaching the last item clears both counters and hides the tip.
                if (rvManager.findLastVisibleItemPosition() == adapter.data.size - 1) {
                    if (!isUnMessageMode) {
                      if (newMessageNum > 0 || atMeOpenMsgNum > 0) {
                          atMeOpenMsgNum = 0
                          newMessageNum = 0
                          setNewMessageNum()
                        }
                    } else {
                        if (newMessageNum > 0 || atMeOpenMsgNum > 0) {
                            atMeOpenMsgNum = 0
                            newMessageNum = 0
                            setNewMessageNum()
                        }
                    }
                }
            }
        })
        initThousandListener()
    }


    /**
     * 千幕++播完动画后开启下一个
     */
    private fun initThousandListener() {
        findViewById<ThousandMsgView>(ViewIds.thousand_msg).setListener(object : ThousandMsgView.OnAnimStateListener {
                override fun onAnimStateChanged(isLimit: Boolean) {
                    startShowThousandMsgAnim(isLimit)
                }
            })
    }

    @SuppressLint("CheckResult")
    private fun intervalUpdateItem() {
        //使用interval轮询，300毫秒间隔
        autoScrollDisposable = Observable.interval(300, TimeUnit.MILLISECONDS)
            .compose(RxLifecycleUtils.applySchedulers())
            .subscribe {
                //有更新
                if (!isUnMessageMode) {
                    // updateRvLastPosition holds the item count from the last scrollToBottom.
                    // Trimming the list also changes the count, so the next tick scrolls again.
                    if (updateRvLastPosition != adapter.data.size) {
                        scrollToBottom()
                    }
                }
            }
    }

    private fun onLongClick(userId: Long, nickname: String): Boolean {
        // Only a logged-in user in a live room can act, and never on their own messages. The send
        // dialog opens only in public chat. The long press is always reported as consumed.
        if (UserSession.isLogin() && userId != UserSession.getUserId() && LiveRoomManager.getInstance().isLiveRoom) {
            val person = LivePersonList.LivePerson()
            person.userId = userId
            person.nickname = nickname
            // 长按打开发送消息框
            if (isPublicChat) {
                sendMessageDialog = SendMessageDialog.showWithAtPerson(
                    context,
                    person,
                    object : SendMessageDialog.OnMessageSentListener {
                        override fun onMessageSent(data: ChatMessage) {
                            changerListener?.onMessageSent(data)
                        }

                        override fun onAtMessageSent(data: ChatPublicAtMessage) {
                            changerListener?.onAtMessageSent(data)
                        }
                    })
            }
        }
        return true
    }

    var changerListener: PublicScreenChangerListener? = null

    /**
     * 将消息列表写到缓存中
     */
    private fun saveData() {
        val liveRoomManager = LiveRoomManager.Companion
        if (liveRoomManager.getInstance().roomInfo != null && !liveRoomManager.getInstance().isVideoLive) {
            if (adapter.data.size > 0) {
                if (isPublicChat)
                    LiveVoiceBackGroundManager.getInstance().liveCommentList = adapter.data
            }
        }
    }

    /**
     * Unread mode is cleared even when the list is empty.
     */
    fun scrollToBottom() {
        if (adapter.itemCount > 0) {
            rvManager.scrollToPosition(adapter.itemCount - 1)
            updateRvLastPosition = adapter.itemCount
        }
        isUnMessageMode = false
    }


    /**
     * The popup is treated as 104 dp wide and placed 36 dp above the view. A touch within 52 dp of
     * the left edge aligns it to the left edge, and one within 52 dp of the right aligns it to the
     * right edge. Otherwise it is centred on the touch x.
     */
    private fun copyDialog(x: Float, view: View, content: String, userId: Long, nickname: String) {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        screenCopyDialog = CopyMessagePopup(context, content) {
            onLongClick(
                userId,
                nickname
            )
        }
        val offsetX = x - location[0]
        if (offsetX < DensityUtils.dp2px(104f) / 2) {
            //靠左
            screenCopyDialog?.showAtLocation(
                view,
                Gravity.NO_GRAVITY,
                location[0],
                location[1] - DensityUtils.dp2px(36f)
            )
        } else if (offsetX > view.width - DensityUtils.dp2px(104f) / 2) {
            //靠右
            screenCopyDialog?.showAtLocation(
                view,
                Gravity.NO_GRAVITY,
                location[0] + view.width - DensityUtils.dp2px(104f),
                location[1] - DensityUtils.dp2px(36f)
            )
        } else {
            //居中
            screenCopyDialog?.showAtLocation(
                view,
                Gravity.NO_GRAVITY,
                (location[0] + offsetX - DensityUtils.dp2px(104f) / 2).toInt(),
                location[1] - DensityUtils.dp2px(36f)
            )
        }
    }

    /**
     * Ids of 0 or below are ignored. A tap is also ignored while the send dialog or copy popup is
     * open, so dialogs don't stack.
     */
    private fun headViewClick(userId: Long, isManager: String) {
        if (userId <= 0) return
        if (sendMessageDialog != null && sendMessageDialog?.isShown == true)
            return
        if (screenCopyDialog != null && screenCopyDialog!!.isShowing)
            return

        val liveRoomManager = LiveRoomManager.Companion
        // An anchor or manager gets the plain info dialog for the anchor, and for users flagged
        // "1" when the viewer is a manager. For anyone else they get the management dialog, chosen
        // by video or voice room. Other viewers always get the plain info dialog.
        if (liveRoomManager.getInstance().isAnchorOrManager) {
            if (userId == liveRoomManager.getInstance().anchorId ||
                (liveRoomManager.getInstance().isManager && isManager == "1")
            ) {
                UserInfoNewDialog.show(context, userId, false)
                return
            }
            else {
                if (liveRoomManager.getInstance().isVideoLive) {
                    UserHeaderClickDialog.show(context, userId, null)
                } else {
                    UserHeaderClickDialog.showVoice(context, userId, null)
                }
            }
        } else {
            UserInfoNewDialog.show(context, userId, false)
        }
    }


    /**
     * The notice is shown immediately without waiting for its icon. Glide then loads the icon at
     * 20 dp, and the row is rebound once the bitmap is ready.
     */
    fun addGiftNoticeMessage(giftNotice: GiftNotice) {
        setAdapterData(giftNotice)
        if (giftNotice.iconUrl != null) {
            Glide.with(context)
                .asBitmap().load(StringUtils.formatUrl(giftNotice.iconUrl))
                .dontAnimate().diskCacheStrategy(DiskCacheStrategy.NONE)
                .listener(object : RequestListener<Bitmap> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Bitmap>,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Returning false lets Glide carry on with its normal handling of the
                        // result.
                        return false
                    }

                    override fun onResourceReady(
                        resource: Bitmap,
                        model: Any,
                        target: Target<Bitmap>,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        // The item is looked up again because trimming or clearing may have moved
                        // or removed it while the image loaded. A missing item is skipped. submit()
                        // answers on a worker thread, so the list is read on the main thread.
                        post {
                            val index = adapter.data.indexOf(giftNotice)
                            if (index >= 0) {
                                adapter.notifyItemChanged(index)
                            }
                        }
                        return false
                    }
                })
                .submit(DensityUtils.dp2px(20f), DensityUtils.dp2px(20f))
        }
    }

    /**
     * In voice rooms, a cached list of two or more items is restored in place of msg. That path
     * returns before saveData(). Video rooms always start with msg alone.
     */
    fun addFirstMessage(msg: String) {
        val liveRoomManager = LiveRoomManager.Companion
        if (!liveRoomManager.getInstance().isVideoLive) {
            if (LiveVoiceBackGroundManager.getInstance().liveCommentList != null) {
                val liveCommentList = LiveVoiceBackGroundManager.getInstance()
                    .liveCommentList!!
                if (liveCommentList.size >= 2) {
                    adapter.setList(liveCommentList)
                    scrollToBottom()
                    return
                }
            }
        }
        adapter.addData(msg)
        scrollToBottom()
        saveData()
    }

    /**
     * The polling timer, event subscription and fallback delay are all stopped here so none of
     * them touch the view after detach.
     */
    override fun onDetachedFromWindow() {
        if (autoScrollDisposable != null && !autoScrollDisposable!!.isDisposed) {
            autoScrollDisposable?.dispose()
        }
        autoScrollDisposable = null
        EventBus.getDefault().unregister(this)
        delayTimeUtil?.let {
            it.cancel()
        }
        super.onDetachedFromWindow()
    }

    /**
     * 删除数据源，进行清屏处理
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun removeDataClean(any: CleanDataEvent) {
        // The whole list is cleared. Unread counters and the @ target are left as they are.
        if (adapter.data.size >= 0) {
            adapter.data.clear()
            adapter.notifyDataSetChanged()
        }
    }


    fun addThousandMsg(vo: ThousandMsgVo?) {
        findViewById<ThousandMsgView>(ViewIds.thousand_msg).addThousandMsg(vo)
    }

    fun addThousandScreenMsg(vo: ThousandMsgVo?) {
        if (vo == null)  return
        setAdapterData(vo)
    }

    /**
     * 关注主播后移除对应的关注按钮消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun attentionBus(attentionBus: AttentionBus) {
        // Only the first button for the followed anchor is removed. Returning right away also
        // means iteration never continues over the list after it has been modified.
        if (attentionBus.isAttention) {
            for (item in adapter.data) {
                if (item is AttentionAnchorButton) {
                    if (item.anchorId != attentionBus.userId) {
                        continue
                    }
                    adapter.remove(item)
                    return
                }
            }
        }
    }

    /**
     * While the clear-screen view is shown, unread mode is forced on so auto-scroll stays paused.
     * New items are still appended and counted.
     */
    fun setAdapterData(any: Any) {
        if (LiveSettingManager.getInstance().isShowClearScreenView)    //屏蔽屏幕按钮处理
            isUnMessageMode = true
        if (!isUnMessageMode) {
            adapter.addData(any)
        } else {
            adapter.addData(any)
            if (any is ChatAtMessage) {

                // Each entry in atUserList that names the current user adds one to the @ count.
                // That message becomes the target for the tip's jump.
                val atList = any.atUserList
                atList?.let {
                    for (beam in it) {
                        if (beam.atUserID == UserSession.getUserId()) {
                            atMeOpenMsgNum++
                            chatAtMsgEndMe = any
                            setNewMessageNum()
                        }
                    }
                }

            }
            // Plain new messages are counted only while no @ is pending. Once an @ is unseen, the
            // tip shows the @ count instead.
            if (atMeOpenMsgNum <= 0) {
                newMessageNum++
                setNewMessageNum()
            }
        }
        // The list is capped by dropping the oldest 50 items once it exceeds maxCacheCountItem.
        // For example, 351 items become 301.
        if (adapter.data.size > maxCacheCountItem) {
            synchronized(this@LivePublicScreenView) {
                val delList: MutableList<Any> = ArrayList()
                delList.addAll(
                    adapter.data.subList(
                        0, 50
                    )
                )
                adapter.data.removeAll(delList)
                adapter.notifyDataSetChanged()
            }
        }
        saveData()
        // This reports whether the newest item was sent by the current user. Items other than chat
        // messages always report false.
        if (any is ChatMessage) {
            if (changerListener == null) return
            changerListener?.onSelfChanged(any.sendUserId == UserSession.getUserId())
        } else if (any is ChatAtMessage) {
            if (changerListener == null) return
            changerListener?.onSelfChanged(any.sendUserId == UserSession.getUserId())
        } else {
            changerListener?.onSelfChanged(false)
        }
    }


    /**
     * 跳转最新@自己消息
     */
    private fun scrollToAtMePos() {
        // The stored @ message is found by equality. If it has been trimmed or cleared, nothing
        // happens and the counters stay.
        if (adapter.itemCount > 0 && chatAtMsgEndMe != null) {
            for ((i, bean) in adapter.data.withIndex()) {
                if (bean == chatAtMsgEndMe) {
                    newMessageNum = 0
                    atMeOpenMsgNum = 0
                    chatAtMsgEndMe = null
                    setNewMessageNum()
                    rvManager.scrollToPosition(i)
                    return
                }
            }
        }
    }

    /**
     * A pending @ takes precedence and also sets the selected state. Counts above 99 show "99+",
     * so 150 shows "99+". When counts are hidden, an empty string is passed instead.
     */
    private fun setNewMessageNum() {
        findViewById<HTextView>(ViewIds.message_tip)
            .visibility = if (newMessageNum > 0 || atMeOpenMsgNum > 0) VISIBLE else GONE
        findViewById<HTextView>(ViewIds.message_tip).isSelected = atMeOpenMsgNum > 0
        findViewById<HTextView>(ViewIds.message_tip).text = if (atMeOpenMsgNum > 0) context.getString(
            R.string.str_at_me_msg_num,
            if (ImageLoader.isHideCount()) "" else if (atMeOpenMsgNum > 99) "99+" else "$atMeOpenMsgNum"
        )
        else context.getString(
            R.string.num_new_message,
            if (ImageLoader.isHideCount()) "" else if (newMessageNum > 99) "99+" else "$newMessageNum"
        )
    }

    /**
     * 锁定消息数量，避免内存过大
     */
    private val maxCacheCountItem = 350
    /**
     * 千幕++动画时长
     */
    private var thousandAnimTime: Long = 400

    /**
     * 千幕++的显示/收起动画，通过修改topMargin实现
     * @param isFrontTop true:从顶部滑入显示，false:向上收起后隐藏并开始下一条
     */
    private fun startShowThousandMsgAnim(isFrontTop: Boolean) {
        // Showing runs with isFrontTop true. The view is made INVISIBLE so it keeps its layout
        // while hidden. The post waits until its height is measured, and topMargin then animates
        // from -height to 0. Hiding animates 0 to -height, then sets GONE and starts the next
        // message.
        if (findViewById<ThousandMsgView>(ViewIds.thousand_msg) == null) return

        if (isFrontTop) findViewById<ThousandMsgView>(ViewIds.thousand_msg).visibility = View.INVISIBLE

        findViewById<ThousandMsgView>(ViewIds.thousand_msg).post {
            findViewById<ThousandMsgView>(ViewIds.thousand_msg)
                .visibility = View.VISIBLE
            val finalMargin = findViewById<ThousandMsgView>(ViewIds.thousand_msg).height

            val anim: ValueAnimator =
                if (isFrontTop)
                    ValueAnimator.ofInt(finalMargin, 0)
            else
                    ValueAnimator.ofInt(0, finalMargin)
            anim.duration = thousandAnimTime
            anim.addUpdateListener { valueAnimator ->
                val value = valueAnimator.animatedValue as? Int
                // A null animated value is treated as 0, which means no offset.
                setThousandMarginTop(-(value ?: 0))
            }
            anim.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animator: Animator) {}

                // The slide-in ends here with no further action. Only the slide-out hands over to
                // the next message, and cancelling the delay stops the fallback from starting it a
                // second time.
                override fun onAnimationEnd(animator: Animator) {

                    if (isFrontTop) {
                        return
                    }
                    if (findViewById<ThousandMsgView>(ViewIds.thousand_msg) != null) {
                        findViewById<ThousandMsgView>(ViewIds.thousand_msg)
                            .visibility = View.GONE
                    }
                    if (findViewById<ThousandMsgView>(ViewIds.thousand_msg) != null)
                        findViewById<ThousandMsgView>(ViewIds.thousand_msg)
                            .startNextAnim()
                        if (delayTimeUtil != null)
                          delayTimeUtil?.cancel()
                }

                override fun onAnimationCancel(animator: Animator) {

                    if (isFrontTop) {
                        return
                    }
                    if (findViewById<ThousandMsgView>(ViewIds.thousand_msg) != null) {
                        findViewById<ThousandMsgView>(ViewIds.thousand_msg)
                            .visibility = View.GONE
                    }
                    if (findViewById<ThousandMsgView>(ViewIds.thousand_msg) != null)
                        findViewById<ThousandMsgView>(ViewIds.thousand_msg).startNextAnim()
                    if (delayTimeUtil != null)
                        delayTimeUtil?.cancel()
                }

                override fun onAnimationRepeat(animator: Animator) {}
            })
            anim.start()
            if (!isFrontTop) {
                if (delayTimeUtil == null) {
                    delayTimeUtil = DelayTimeUtil()
                }
                // 动画结束回调未触发时的兜底处理
                delayTimeUtil?.delay(thousandAnimTime + 100) {
                    findViewById<ThousandMsgView>(ViewIds.thousand_msg)?.visibility = View.GONE
                    findViewById<ThousandMsgView>(ViewIds.thousand_msg)?.startNextAnim()
                }
            }
        }
    }

    /**
     * 修改千幕++的距离顶部的距离，处于弹出动画的过程中
     */
    private fun setThousandMarginTop(currentValue: Int) {
        // Assigning layoutParams back is what makes the new topMargin take effect in layout.
        var layoutParams = if (findViewById<ThousandMsgView>(ViewIds.thousand_msg) != null) {
            findViewById<ThousandMsgView>(ViewIds.thousand_msg).layoutParams as? ConstraintLayout.LayoutParams
        } else null
        layoutParams?.topMargin = currentValue
        findViewById<ThousandMsgView>(ViewIds.thousand_msg)?.layoutParams = layoutParams
    }

    private var autoScrollDisposable: Disposable? = null
    private var sendMessageDialog: SendMessageDialog? = null

    data class CleanDataEvent(val defaultParam: Int)

    /**
     * One binder is registered per item class. An item is rendered only if its class is registered
     * here.
     */
    inner class ScreenAdapter : BaseBinderAdapter() {

        init {

            //文本消息
            val chatAreaTextProvider = PlainTextProvider()
            chatAreaTextProvider.setListener(onItemListener)
            addItemBinder(String::class.java, chatAreaTextProvider, null)

            //用户入场
            val youxiAnchorEntryMessageProvider = AudienceEnterProvider()
            youxiAnchorEntryMessageProvider.setListener(onItemListener)
            addItemBinder(AudienceEnterNotice::class.java, youxiAnchorEntryMessageProvider, null)

            //礼物消息
            val userChatBarProvider = GiftNoticeItemProvider()
            userChatBarProvider.setListener(onItemListener)
            addItemBinder(GiftNotice::class.java, userChatBarProvider, null)

            //守护购买
            val giftNoticeItemProvider = GuardNoticeProvider()
            giftNoticeItemProvider.setListener(onItemListener)
            addItemBinder(GuardNotice::class.java, giftNoticeItemProvider, null)

            //积分中奖
            val multiItemProvider22 = LoveWinProvider()
            multiItemProvider22.setListener(onItemListener)
            addItemBinder(LoveWinNotice::class.java, multiItemProvider22, null)

            //抽奖游戏之锦鲤盘
            val koiWinProvider = KoiWinProvider()
            koiWinProvider.setListener(onItemListener)
            addItemBinder(KoiWinNotice::class.java, koiWinProvider, null)

            val koiMultipleProvider = KoiMultipleProvider()
            koiMultipleProvider.setListener(onItemListener)
            addItemBinder(KoiMultipleNotice::class.java, koiMultipleProvider, null)

            //红包消息
            val packetNoticeProvider = PacketNoticeProvider()
            packetNoticeProvider.setListener(onItemListener)
            addItemBinder(PacketNotice::class.java, packetNoticeProvider, null)

            //表情消息
            val emojiProvider = EmojiProvider()
            emojiProvider.setListener(onItemListener)
            addItemBinder(EmojiBean::class.java, emojiProvider, null)

            //用户升级
            val levelUpNoticeProvider = LevelUpNoticeProvider()
            levelUpNoticeProvider.setListener(onItemListener)
            addItemBinder(LevelUpNotice::class.java, levelUpNoticeProvider, null)


            //PK拒绝
            val refuseNoticeProvider = PkRefuseProvider()
            refuseNoticeProvider.setListener(onItemListener)
            addItemBinder(PkNotice.RefuseNotice::class.java, refuseNoticeProvider, null)

            //关注主播引导
            val attentionAnchorNoticeProvider = AttentionAnchorNoticeProvider()
            attentionAnchorNoticeProvider.setListener(onItemListener)
            addItemBinder(AttentionAnchorNotice::class.java, attentionAnchorNoticeProvider, null)

            //关注主播按钮
            val attentionAnchorButtonProvider = AttentionAnchorButtonProvider()
            attentionAnchorButtonProvider.setListener(onItemListener)
            addItemBinder(AttentionAnchorButton::class.java, attentionAnchorButtonProvider, null)

            //幸运女神来啦
            val luckyGoddessProvider = LuckyGoddessProvider()
            luckyGoddessProvider.setListener(onItemListener)
            addItemBinder(LuckyGoddessComeVo::class.java, luckyGoddessProvider, null)

            //公共聊天文本
            val chatProvider = ChatMessageProvider()
            chatProvider.setListener(onItemListener)
            addItemBinder(ChatMessage::class.java, chatProvider, null)

            //公共聊天@文本
            val chatAtProvider = ChatAtMessageProvider()
            chatAtProvider.setListener(onItemListener)
            addItemBinder(ChatPublicAtMessage::class.java, chatAtProvider, null)

            //欢迎消息
            val welcomeProvider = WelcomeMessageProvider()
            welcomeProvider.setListener(onItemListener)
            addItemBinder(WelcomeMsgVo::class.java, welcomeProvider, null)

            //千幕++
            val thousandMsgProvider = ThousandMsgProvider()
            thousandMsgProvider.setListener(onItemListener)
            addItemBinder(ThousandMsgVo::class.java, thousandMsgProvider, null)

            //明星榜倍数通知
            val starRankMultipleProvider = StarRankMultipleProvider()
            starRankMultipleProvider.setListener(onItemListener)
            addItemBinder(StarRankMultipleNotice::class.java, starRankMultipleProvider, null)

            //滑稽菜单(文本)
            val jokeMenuProvider = JokeMenuProvider()
            jokeMenuProvider.setListener(onItemListener)
            addItemBinder(JokeRoomBean::class.java, jokeMenuProvider, null)
        }
    }

    interface OnItemListener {
        fun onHeadClick(userId: Long, targetIsManager: String)
        fun onLongClick(userId: Long, nickname: String)
    }

    interface PublicScreenChangerListener {
        fun onMessageSent(message: ChatMessage) // 发送公共聊天消息
        fun onSelfChanged(isSelf: Boolean) //自己变动
        fun onAtMessageSent(message: ChatPublicAtMessage)
    }

    /** Sets the tab bar's [listener] (LiveTabMain) as this screen's [changerListener]. */
    fun setChangerListener(listener: ChangerListener) {
        changerListener = listener
    }

    /**
     * The tab bar's listener: the user's messages sent from this screen, and whether a new row is
     * read at once (the user's own) or unread (another's, which marks the public tab).
     */
    interface ChangerListener : PublicScreenChangerListener {
        fun onPublicMessage(data: ChatMessage)
        fun onUnreadChanged(isLastVisibleItem: Boolean)
        fun onAtMessage(data: ChatPublicAtMessage)

        override fun onMessageSent(message: ChatMessage) = onPublicMessage(message)
        override fun onSelfChanged(isSelf: Boolean) = onUnreadChanged(isSelf)
        override fun onAtMessageSent(message: ChatPublicAtMessage) = onAtMessage(message)
    }
}
