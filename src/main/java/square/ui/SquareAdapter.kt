/*
 * Renders a multi-type square feed in a RecyclerView: topic tag strips, posts (image, voice,
 * video, gift), empty and count rows, and comments, each with its own layout keyed by item type.
 * Taps on a post call updateSquare or updateSquareWith on SquareApi, and the callback classes
 * change the Square bean and refresh its row, sometimes with a "updateWatch" or "updateReward"
 * payload that rebinds only counters. Voice playback is tracked by the shared playingPosition,
 * which the voice listener sets and the pause, stop, reset and mark methods read to reach the
 * playing item and its view. Rewards run popup, request, callback, then a background counting
 * thread whose UI posts are guarded by a view tag.
 */
package square.ui

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fengyou.books.R
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.rx.RxLifecycleUtils
import com.live.voice_room.bussness.live.LiveStartConfigBuilder
import com.live.voice_room.bussness.live.LiveStartHelperNew
import com.live.voice_room.bussness.square.data.SquareApi
import com.live.voice_room.bussness.square.data.bean.LabelBean
import com.live.voice_room.bussness.square.data.bean.Square
import com.live.voice_room.bussness.square.data.bean.SquareItem
import com.live.voice_room.bussness.square.data.bean.SquareList
import com.live.voice_room.bussness.square.data.bean.SquareUpdate
import com.live.voice_room.bussness.square.data.bean.Tags
import com.live.voice_room.bussness.square.data.bean.Text
import com.live.voice_room.bussness.square.data.bean.VoiceStateVo
import com.live.voice_room.bussness.square.ui.activity.SquareCommentDetailActivity
import com.live.voice_room.bussness.square.ui.activity.SquareCouponsNewActivity
import com.live.voice_room.bussness.square.ui.activity.SquareDynamicNewActivity
import com.live.voice_room.bussness.square.ui.activity.SquareTopicDetailNewActivity
import com.live.voice_room.bussness.square.ui.dialog.GoddessCertificationDialog
import com.live.voice_room.bussness.square.ui.widget.SquareItemGiftView
import com.live.voice_room.bussness.square.ui.widget.SquareItemImgView
import com.live.voice_room.bussness.square.ui.widget.SquareItemRewardView
import com.live.voice_room.bussness.square.ui.widget.SquareItemVideoView
import com.live.voice_room.bussness.square.ui.widget.SquareItemVoiceNewView
import com.live.voice_room.bussness.user.userInfo.activity.UserMainActivity
import com.live.voice_room.bussness.square.util.player.MyVideoPlayer
import com.live.voice_room.common.widget.ExpandTextView
import com.live.voice_room.common.widget.ItemDialog
import nk.StringUtils
import nk.UserSession
import we.DensityUtils
import util.EventBusHelper
import we.ToastUtils
import ff.setClickListener
import org.greenrobot.eventbus.EventBus
import app.util.number.NumberFormatter
import helper.VoicePlayManager
import com.hray.library.util.http.HttpObserver
import image.ImageLoader
import com.shuyu.gsyvideoplayer.GSYVideoManager
import androidx.core.content.ContextCompat
import java.util.LinkedList

/**
 * The recyclerView argument is not stored or read in the shown code; items come in through the
 * base adapter's data list.
 */
class SquareAdapter(recyclerView: RecyclerView) : BaseMultiItemQuickAdapter<SquareItem, BaseViewHolder>(null) {

    /**
     * Picks the empty-list text in type 3 rows: true shows the "my posts" empty message, false the
     * general one.
     */
    var mine = false
    /**
     * Adapter position of the post whose voice is active, or -1 when none; every voice stop, pause
     * and reset method reads it, so it must be updated whenever playback moves to another row.
     */
    private var playingPosition = -1
    /**
     * Passed as a Long to SquareCommentDetailActivity when a comment's reply area is tapped; it is
     * set only through setCommentPosition.
     */
    private var commentPosition = 0
    /**
     * Only the most recent reward popup is kept, so the reward success callback dismisses
     * whichever popup was opened last.
     */
    private var popupWindow: PopupWindow? = null
    /**
     * Set while a diamond-icon pulse is running so that counting ticks landing during the 100 ms
     * pulse update the text without starting another pulse.
     */
    private var animating = false
    /**
     * Reset to 100 each time the popup opens and overwritten by the three amount buttons; it is
     * the amount sent with action 3.
     */
    private var rewardAmount = 100 // 默认赠送金币数量

    /**
     * User ids in this list skip the claim request: tapping the red packet only marks the post as
     * claimed locally.
     */
    private val givenUserIds = arrayListOf("123457666")
    /**
     * Nothing in the shown code adds to this list, so the two-argument convert always passes an
     * empty payload list and runs the full bind.
     */
    private val payloads = ArrayList<Any>()


    init {

        // Each item type maps to one layout; convert branches on the same numbers, so a new type
        // needs both an addItemType call and a branch there.
        addItemType(1, R.layout.square_item_tag)
        addItemType(2, R.layout.square_item_dynamic_item)
        addItemType(3, R.layout.square_item_empty)
        addItemType(4, R.layout.square_item_dynamic_details)
        addItemType(5, R.layout.square_item_number)
        addItemType(6, R.layout.square_item_text)
        addItemType(7, R.layout.square_item_empty_)

        addItemType(8, R.layout.square_item_empty_dismiss)

    }


    /**
     * Routes plain binds into the payload-aware overload, which keeps all binding logic in one
     * place.
     */
    override fun convert(holder: BaseViewHolder, item: SquareItem) {
        convert(holder, item, payloads)
    }

    /**
     * For types 2 and 4, a non-empty payload list refreshes only the watch or reward counter and
     * returns early; every other bind resets each view, because holders are recycled between posts
     * of different kinds.
     */
    override fun convert(helper: BaseViewHolder, item: SquareItem, payloads: List<Any>) {
        when (item.itemType) {
            1 -> { // 话题标签
                val square = item as Tags
                val recycleView: RecyclerView = helper.getView(R.id.squareTagRecycleView)
                // A new horizontal layout manager and TagAdapter are created on every bind, so the
                // inner list always reflects the current Tags item.
                recycleView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

                val tagAdapter = TagAdapter()
                tagAdapter.setNewData(square.tags)

                recycleView.adapter = tagAdapter
            }

            2, 4 -> { // 动态列表项 / 动态详情
                // Type 2 is a feed row that opens the detail screen when tapped, and type 4 is the
                // detail view itself, with the text always expanded and no row click.
                val square = item as Square
                val bottomMenuLL: LinearLayout = helper.getView(R.id.itemBottomMenuLL)

                val commentNumTv: AppCompatTextView = helper.getView(R.id.commentNumTv)
                val tvPrice: AppCompatTextView = helper.getView(R.id.tv_diamond)
                val ivPrice: AppCompatImageView = helper.getView(R.id.iv_diamond_item)
                var rewardNum: AppCompatTextView = helper.getView(R.id.tv_rewards)
                var listenNum: AppCompatTextView = helper.getView(R.id.tv_watch)
                val liveTypeIv: AppCompatImageView = helper.getView(R.id.liveTypeIv)
                val videoWatchNumTv: AppCompatTextView = helper.getView(R.id.videoWatchNumTv)
                videoWatchNumTv.visibility = View.GONE
                // The listener is attached even when the icon is INVISIBLE, but an invisible view
                // gets no taps, so in practice it only fires when userFollowTag is above 0; that
                // value is used as the room id.
                liveTypeIv.setOnClickListener {
                    LiveStartHelperNew.enterLiveActivity(context, LiveStartConfigBuilder().apply {
                        roomId = square.userFollowTag
                    })
                }
                if (square.userFollowTag > 0) {
                    liveTypeIv.visibility = View.VISIBLE
                    ImageLoader.loadImage(context, liveTypeIv, R.mipmap.icon_liveing)
                } else {
                    liveTypeIv.visibility = View.INVISIBLE
                }
                // Only the first payload is read; any payload other than the two known strings
                // still returns early and leaves the row unchanged.
                if (payloads.isNotEmpty()) {
                    val payload = payloads.iterator().next()
                    // Voice posts (type "2") show a formatted listen count, and every other type
                    // shows the raw seeNum in the video watch label; the other label is hidden so
                    // the two never show together.
                    if (payload == "updateWatch") {

                        if ("2" == square.type) {
                            listenNum.visibility = View.VISIBLE
                            listenNum.text = context.getString(R.string.square_listen, NumberFormatter.formatCount(square.seeNum))
                            videoWatchNumTv.visibility = View.GONE
                        } else {
                            videoWatchNumTv.visibility = View.VISIBLE
                            videoWatchNumTv.text = context.getString(R.string.square_watch, square.seeNum)
                            listenNum.visibility = View.GONE
                        }

                    } else if (payload == "updateReward") {
                        rewardNum.text = context.getString(R.string.square_reward_1, NumberFormatter.formatCount(square.givePersonNum))
                    }
                    // Returning here skips rebinding listeners and media, which prevents a
                    // counter-only update from restarting a voice or video player in the row.
                    return
                }
                // The row click is set only for type 2; in the detail layout (type 4) the
                // whole-row tap stays unbound.
                if (item.itemType == 2) {

                    helper.getView<View>(R.id.rl_main).setClickListener {
                        openSquareDetail(square)
                    }
                }


                val taskCompletion: View = helper.getView(R.id.space_bottom)
                val layoutParams = taskCompletion.layoutParams as ConstraintLayout.LayoutParams
                // Status "2" shows the bottom action menu with a 16 dp spacer; any other status
                // hides the menu and uses a 25 dp spacer.
                val visibility = square.status == "2"
                layoutParams.height = if (visibility) DensityUtils.dp2px(16f) else DensityUtils.dp2px(25f)
                taskCompletion.layoutParams = layoutParams
                bottomMenuLL.visibility = if (visibility) View.VISIBLE else View.GONE

                val ivHead: AppCompatImageView = helper.getView(R.id.iv_head)
                ImageLoader.loadImage(context, ivHead, square.headImg)
                ivHead.setClickListener {
                    // If the author is in a room (roomStatu 1), tapping the avatar enters that
                    // room; otherwise it opens the author's profile, except for the user's own
                    // post, where the tap does nothing.
                    if (square.roomStatu == 1) {
                        LiveStartHelperNew.enterLiveActivity(context, LiveStartConfigBuilder().apply {
                            roomId = square.roomId
                        })
                    } else {
                        if (square.userId == UserSession.getUserId()) {
                            return@setClickListener
                        }
                        UserMainActivity.start(context, square.userId)
                    }
                }
                // A new listener holding this Square is set on each bind, so a recycled holder
                // never acts on the previous post.
                helper.getView<View>(R.id.iv_more).setClickListener(MoreClickListener(square, this))

                // 名字
                val tvName: AppCompatTextView = helper.getView(R.id.tv_name)
                tvName.text = square.nickName

                // 时间
                val tvTime: AppCompatTextView = helper.getView(R.id.tv_time)
                tvTime.text = square.createTime

                // 女神标签
                val ivWoman: AppCompatImageView = helper.getView<AppCompatImageView>(R.id.iv_woman)
                // Goddess posts let both the name and the badge open the certification dialog; for
                // other posts the listeners are cleared so a recycled holder does not keep them.
                val viewClickListener: View.OnClickListener = View.OnClickListener { GoddessCertificationDialog.show(context) }
                if (square.isGoddess) {
                    ivWoman.visibility = View.VISIBLE
                    tvName.setClickListener(viewClickListener)
                    ivWoman.setClickListener(viewClickListener)
                } else {
                    ivWoman.visibility = View.GONE
                    tvName.setOnClickListener(null)
                    ivWoman.setOnClickListener(null)
                }

                // 审核中
                val tvValid = helper.getView<AppCompatTextView>(R.id.tv_valid)
                // Status "1" is the under-review state, which shows the review label;
                // openSquareDetail and MoreClickListener also block actions on it.
                if (square.status == "1") {
                    tvValid.visibility = View.VISIBLE
                } else {
                    tvValid.visibility = View.GONE
                }

                val minHeight = 56
                // 动态文字
                val tvInfo: ExpandTextView = helper.getView(R.id.tv_info)
                val squareDivideView: View = helper.getView(R.id.squareDivideView)
                // The minimum height is reset before the type switch because only type "4" raises
                // it, and a recycled holder could otherwise keep the 56 dp minimum.
                tvInfo.minimumHeight = 0
                val currentText = square.content2

                // Empty content hides both the text and its divider; the type branches below can
                // hide them again for text-only and gift posts.
                if (currentText.isEmpty()) {
                    squareDivideView.visibility = View.GONE
                    tvInfo.visibility = View.GONE
                } else {
                    squareDivideView.visibility = View.VISIBLE
                    tvInfo.visibility = View.VISIBLE
                    tvInfo.setCurrentText(currentText)
                    // Detail rows open already expanded; feed rows keep the ExpandTextView's own
                    // collapsed state.
                    if (item.itemType == 4) {
                        tvInfo.isExpand = true
                    }

                    // The click listener gets the view, the text, the item and this adapter so
                    // that it can decide between expanding the text and opening the post.
                    tvInfo.setClickListener(ExpandTextClickListener(tvInfo, currentText, item, this, square))

                }

                val hotTopicTv = helper.getView<AppCompatTextView>(R.id.hotTopicTv)
                if (!TextUtils.isEmpty(square.labelName)) {
                    hotTopicTv.visibility = View.VISIBLE
                    hotTopicTv.text = "#" + square.labelName
                } else {
                    hotTopicTv.visibility = View.GONE
                }
                // The tap listener is set even when the topic is empty and the view is GONE;
                // labelId is parsed with toInt and would throw on a non-numeric string.
                hotTopicTv.setClickListener {
                    SquareTopicDetailNewActivity.startWithLabel(context, square.labelId.toInt(), square.labelName)
                }


                listenNum.visibility = View.GONE
                // The listen label is hidden by default here and shown again only for approved
                // voice posts in the type switch below.
                rewardNum.text = context.getString(R.string.square_reward_1, NumberFormatter.formatCount(square.givePersonNum))
                rewardNum.setClickListener {
                    // Paid posts (isGived 2 with money above 0) that belong to someone else show a
                    // pay-to-see toast; every other case opens the reward list, after a login
                    // check.
                    if (square.isGived != 2 || (square.money.toInt() <= 0 || square.userId == UserSession.getUserId())) { // isGived == 2 且有金额时需付费查看
                        if (UserSession.checkLogin()) {
                            SquareCouponsNewActivity.start(context, square.id.toInt())
                        }
                    } else {
                        ToastUtils.show(context.getString(R.string.need_pay_see))
                    }
                }

                // 金币数

                tvPrice.setTag(R.id.tv_diamond, null)
                // The reward-count tag was just cleared, so any counting thread still bound to
                // this view stops writing into it.
                tvPrice.text = NumberFormatter.formatCountShort(square.incomeNum)
                // The incomeNum string is compared directly with "0": a zero total gets the plain
                // diamond icon, and any other value gets the sparkling icon.
                if ("0" == square.incomeNum) {
                    ImageLoader.loadImage(context, ivPrice, R.mipmap.sq_diamond)
                } else {
                    ImageLoader.loadImage(context, ivPrice, R.mipmap.ic_diamond_sparkling_60x60)
                }

                // One listener serves both the icon and the amount so that either tap opens the
                // reward popup anchored on tvPrice.
                val ivPriceListener = View.OnClickListener {
                    if (UserSession.checkLogin()) {
                        showRewardPopup(square, tvPrice)
                    }
                }

                ivPrice.setClickListener(ivPriceListener)
                tvPrice.setClickListener(ivPriceListener)
                // 评论数
                commentNumTv.text = NumberFormatter.formatCount(square.commentNum)
                //图片

                val squareImgView: SquareItemImgView = helper.getView<View>(R.id.square_img_view) as SquareItemImgView
                // All media views start hidden, and only the branch that matches square.type shows
                // its own view; this keeps recycled holders from showing another post's media.
                squareImgView.visibility = View.GONE
                val squareVoiceProgressView: SquareItemVoiceNewView = helper.getView<View>(R.id.squareVoiceProgressView) as SquareItemVoiceNewView
                squareVoiceProgressView.visibility = View.GONE
                val squareVideoCl: ConstraintLayout = helper.getView<View>(R.id.squareVideoCl) as ConstraintLayout
                squareVideoCl.visibility = View.GONE
                val videoPlayView: SquareItemVideoView = helper.getView<View>(R.id.square_video_view) as SquareItemVideoView


                val giftView: SquareItemGiftView = helper.getView<View>(R.id.square_gift_view) as SquareItemGiftView
                giftView.visibility = View.GONE
                val rewardView: SquareItemRewardView = helper.getView<View>(R.id.square_reward_view) as SquareItemRewardView
                rewardView.visibility = View.GONE
                // 帖子类型
                when (square.type) {

                    "1" -> {//图片帖子
                        squareImgView.visibility = View.VISIBLE
                        squareImgView.bindData(square.url, square.ext)
                    }

                    "2" -> { //语音
                        squareVoiceProgressView.visibility = View.VISIBLE
                        if (square.status == "2") {
                            listenNum.visibility = View.VISIBLE
                            listenNum.text = context.getString(R.string.square_listen, NumberFormatter.formatCount(square.seeNum))
                        }
                        // Errors from voice setup are swallowed by runCatching, so a bad voice
                        // post leaves the row without a working player instead of crashing the
                        // bind.
                        runCatching {
                            squareVoiceProgressView.initData(square.headImg, square.url, square.videoTime, playState = square.voice_status)
                            squareVoiceProgressView.setVoicePlayListener(object : SquareItemVoiceNewView.VoicePlayListener {
                                override fun onPlayStateChanged(state: Int) {
                                    // The position is looked up when the callback fires rather
                                    // than captured, so the result stays correct after inserts or
                                    // removals above this row.
                                    val i = getItemPosition(square)
                                    // Example: row 4 starts while row 1 is playing. Row 1's bean
                                    // gets voice_status 1, its view is stopped without a reset, a
                                    // play is counted if the post is not the user's own, and
                                    // playingPosition becomes 4.
                                    if (3 == state) { // 开始播放
                                        if (playingPosition != -1 && playingPosition != i) {
                                            // This bounds check protects getItem when the list has
                                            // shrunk since playingPosition was set.
                                            if (itemCount > playingPosition) {
                                                val voiceStatus = playingPosition
                                                val lastPlayingPosition = getItem(voiceStatus)

                                                (lastPlayingPosition as? Square)?.voice_status = 1
                                            }
                                            // Called with reset false, and it runs before
                                            // setPlayingPosition, so it still targets the old
                                            // row's view.
                                            stopVoiceProgress(false, false)
                                        }
                                        // Plays are counted on each start of playback, but never
                                        // for the author's own post.
                                        if (UserSession.getUserId() != square.userId) {
                                            updateSquare(square, square.id, 2, 0) // 添加播放量
                                        }
                                        setPlayingPosition(i)
                                    }
                                    // Every state change, not only a start, is copied into the
                                    // bean at playingPosition so that rebinding restores the right
                                    // play state.
                                    if (playingPosition != -1 && itemCount > playingPosition) {
                                        (getItem(playingPosition) as? Square)?.voice_status = state
                                    }
                                }
                            })
                        }

                    }

                    "3" -> {//视频
                        squareVideoCl.visibility = View.VISIBLE
                        if (square.status == "2") {
                            videoWatchNumTv.visibility = View.VISIBLE
                            videoWatchNumTv.text = context.getString(R.string.square_watch, square.seeNum)
                        }
                        // The index is taken from data.indexOf, so it is -1 if the bean is not in
                        // the list.
                        videoPlayView.bindData(square, data.indexOf(square))
                        // When a video is prepared, any playing voice is stopped so that voice and
                        // video never play at the same time; the view is counted only for
                        // logged-in users who are not the author.
                        videoPlayView.getVideoPlayerView().listener = MyVideoPlayer.PreparedListener {
                            stopCurrentVoice()
                            if (UserSession.isLogin()) {
                                if (UserSession.getUserId() != square.userId) {
                                    updateSquare(square, square.id, 2, 0) // 添加播放量
                                }
                            }
                        }

                    }

                    "4" -> {
                        // Type "4" is given a 56 dp minimum text height and no divider.
                        tvInfo.minimumHeight = DensityUtils.dp2px(minHeight.toFloat())
                        squareDivideView.visibility = View.GONE
                    }

                    "5" -> { //礼物帖子
                        giftView.visibility = View.VISIBLE
                        // A gift card replaces the text, so the text and divider are hidden even
                        // when content2 is non-empty.
                        tvInfo.visibility = View.GONE //有礼物卡片不显示文字
                        giftView.bindData(square)
                        squareDivideView.visibility = View.GONE
                    }
                }
                // 红包
                if (square.isGived == 1 || square.money == "0" || square.userId == UserSession.getUserId()) {
                    //已领取、无金额或自己发的，红包不显示
                } else {
                    // The red packet appears only when it is unclaimed, has a money value other
                    // than "0", and belongs to another user.
                    rewardView.visibility = View.VISIBLE
                    rewardView.bindData(square)
                    rewardView.setOnRewardClickListener(object : SquareItemRewardView.RewardClickListener {
                        override fun onRewardClick() {
                            // The user id is converted to a string to match the list entries; a
                            // match marks the post as claimed and refreshes the row with no
                            // network call.
                            if (givenUserIds.contains(UserSession.getUserId().toString())) {
                                square.isGived = 1
                                notifyItemChanged(data.indexOf(square))
                                return
                            }
                            // Juvenile mode blocks claiming before any request is made.
                            if (UserSession.isJuvenileMode()) {
                                ToastUtils.show(context.getString(R.string.str_juvenile_use_restrict))
                                return
                            }
                            // Action 4 sends the full packet money as an Int; the callback marks
                            // the post as claimed on success, or on error code 5.
                            updateSquare(square, square.id, 4, square.money.toInt())
                        }
                    })

                }

            }

            3 -> { // 空列表
                // This row is rebound when the adapter refreshes, so toggling mine changes the
                // text only after a refresh.
                helper.setText(R.id.tv_square_empty, context.getString(if (mine) R.string.square_my_empty else R.string.square_empty))
            }

            5 -> { // 数量
                // The item is cast to the bean's fully qualified name because Number would
                // otherwise resolve to kotlin.Number.
                val square = item as com.live.voice_room.bussness.square.data.bean.Number
                helper.setText(R.id.tv_num, context.getString(R.string.square_num2, square.number))
            }

            6 -> { // 评论
                val square = item as Text
                val headImg = helper.getView<ImageView>(R.id.iv_head)
                ImageLoader.loadImage(context, headImg, StringUtils.formatUrl(square.userHeadImg))
                helper.setText(R.id.tv_name, square.userNickName)
                helper.setText(R.id.tv_text, square.content)
                helper.setText(R.id.tv_repay, context.getString(R.string.square_repay, square.replyNum))
                helper.setText(R.id.tv_like, square.goodNum.toString())
                helper.setText(R.id.tv_time, square.getTime(context))
                val ivHeart = helper.getView<View>(R.id.iv_heart)
                // A goodstatus of "1" means the current user already liked the comment;
                // likeComment sets it after a successful like.
                ivHeart.isSelected = square.goodstatus == "1"

                helper.getView<View>(R.id.replyLayout).setClickListener {
                    if (UserSession.checkLogin()) {
                        // The adapter-level commentPosition is passed along with the comment, and
                        // opening the screen requires login.
                        SquareCommentDetailActivity.startWithText(context, commentPosition.toLong(), square)
                    }
                }
                // A long press opens the delete or report menu, and returning true consumes the
                // event so that no click follows.
                helper.getView<View>(R.id.rootView).setOnLongClickListener {
                    showCommentMenu(square)
                    true
                }

                helper.getView<View>(R.id.ll_like).setClickListener {
                    if (UserSession.checkLogin()) {
                        likeComment(square)
                    }
                }
            }
        }
    }


    /**
     * 释放视频播放
     */
    fun releasePlayer() {
        // Releases every GSY video player, including players in rows other than this adapter's.
        GSYVideoManager.releaseAllVideos()
    }

    /**
     * 暂停视频播放
     */
    fun pausePlayer() {
        // Pauses the shared GSY video manager; unlike releasePlayer, this keeps the players so
        // playback can resume.
        GSYVideoManager.onPause()
    }


    /**
     * 暂停播放语音
     */
    fun pauseCurrentVoice() {
        // Exceptions from getItem or view lookup are caught and printed, so a stale
        // playingPosition does not crash the caller.
        try {
            if (playingPosition == -1 && playingPosition < data.size) {
                return
            }
            val targetPosition = playingPosition
            val item = getItem(targetPosition)

            // Pauses the voice unless the bean's state is already 2, which leaves the view's
            // progress in place.
            if (item is Square && 2 != item.voice_status) {
                stopVoiceProgress(true)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 停止当前播放的语音
     */
    fun stopCurrentVoice() {
        // This guard has the same shape as the one in pauseCurrentVoice; the try block catches
        // out-of-range positions.
        try {
            if (playingPosition == -1 && playingPosition < data.size) {
                return
            }
            val targetPosition = playingPosition
            val item = getItem(targetPosition)

            // Fully stops the voice with a progress reset unless the bean is already in state 1,
            // the stopped state that the other methods write.
            if (item is Square && 1 != item.getVoice_status()) {
                stopVoiceProgress(false)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 重置当前语音状态并停止播放
     */
    fun resetCurrentVoice() {
        // Marks the bean as stopped first so that a later rebind shows it idle, then stops the
        // view without resetting its progress.
        val currentDataSize = itemCount
        if (playingPosition >= 0 && playingPosition < currentDataSize) {
            val item = getItem(playingPosition)

            if (item is Square) {
                item.voice_status = 1
            }
        }
        // Runs even when playingPosition is out of range; stopVoiceProgress then finds no view or
        // catches the failure.
        stopVoiceProgress(false, false)
    }

    /**
     * 停止语音播放
     */
    private fun stopVoiceProgress(pause: Boolean, reset: Boolean = true) {
        // pause true calls pauseVoice; otherwise stopVoice runs with the reset flag, which
        // defaults to true.
        try {
            if (playingPosition == -1 && itemCount <= playingPosition) {
                return
            }
            // getViewByPosition returns a view only when the row is attached; for scrolled-off
            // rows this returns quietly without touching the player.
            val voiceView = getViewByPosition(playingPosition, R.id.squareVoiceProgressView) as? SquareItemVoiceNewView ?: return
            if (pause) {
                voiceView.pauseVoice()
            } else {
                voiceView.stopVoice(reset)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * 标记为语音停止
     */
    fun markVoiceStopped() {
        // Only the bean state and the global VoicePlayManager flag change here; the row's view is
        // left alone.
        if (playingPosition >= 0 && data.size > playingPosition) {
            val item = data[playingPosition]

            if (item is Square) {
                item.voice_status = 1
            }
            // Done only when the position is valid, so the global playing flag stays set if
            // playingPosition is -1.
            VoicePlayManager.getInstance().setPlaying(false)
        }
    }


    /**
     * 查看帖子
     */
    fun openSquareDetail(square: Square?) {
        // A null post is ignored, so callers can pass a nullable lookup result directly.
        if (square == null) {
            return
        }
        // Paid posts (isGived 2 with positive money) that belong to another user show a toast and
        // stop here.
        if (square.isGived == 2 && square.money.toInt() > 0 && square.userId != UserSession.getUserId()) {
            ToastUtils.show(context.getString(R.string.need_pay_see))
            return
        }
        // Posts with an unclaimed red packet (isGived not 1, money not "0") do not open for
        // non-authors, and no message is shown.
        if (square.isGived != 1 && square.money != "0" && square.userId != UserSession.getUserId()) {
            return
        }
        // Any status other than the under-review "1" pauses the voice first, so audio does not
        // continue under the detail screen, and then opens it.
        if (square.status != "1") {
            pauseCurrentVoice()
            SquareDynamicNewActivity.start(context, square.id.toLong())
            return
        }
        ToastUtils.show(context.getString(R.string.guild_review))
    }


    /**
     * Builds the post's overflow menu when called: a delete entry for the author, or four report
     * reasons for others; under-review posts cannot be reported.
     */
    class MoreClickListener internal constructor(private val square: Square, private val adapter: SquareAdapter) : View.OnClickListener {
        override fun onClick(v: View) {
            if (!UserSession.checkLogin()) {
                return
            }
            val menuItems = LinkedList<ItemDialog.Item>()
            // The delete path has one entry, so DeleteItemClickListener acts only on position 0.
            if (square.userId == UserSession.getUserId()) {
                menuItems.add(ItemDialog.Item(adapter.context.getString(R.string.delete), ContextCompat.getColor(adapter.context, R.color.color_text_black)))
                ItemDialog.show(adapter.context, menuItems, DeleteItemClickListener(square, adapter))
            } else {
                // Non-authors cannot report a post that is under review; they get the review toast
                // instead of the menu.
                if (square.status == "1") {
                    ToastUtils.show(adapter.context.getString(R.string.guild_review))
                    return
                }
                menuItems.add(ItemDialog.Item(adapter.context.getString(R.string.report_4), ContextCompat.getColor(adapter.context, R.color.color_text_black)))
                menuItems.add(ItemDialog.Item(adapter.context.getString(R.string.report_5), ContextCompat.getColor(adapter.context, R.color.color_text_black)))
                menuItems.add(ItemDialog.Item(adapter.context.getString(R.string.report_6), ContextCompat.getColor(adapter.context, R.color.color_text_black)))
                menuItems.add(ItemDialog.Item(adapter.context.getString(R.string.report_7), ContextCompat.getColor(adapter.context, R.color.color_text_black)))
                ItemDialog.show(adapter.context, menuItems, ReportItemClickListener(menuItems, adapter, square))
            }
        }

    }


    /**
     * Stored value that the comment reply tap passes to SquareCommentDetailActivity.
     */
    fun setCommentPosition(position: Int) {
        commentPosition = position
    }

    /**
     * Called by the voice listener when playback starts; other callers must keep it in step with
     * the row that is actually playing.
     */
    fun setPlayingPosition(playingPosition: Int) {
        this.playingPosition = playingPosition
    }

    fun getPlayingPosition(): Int {
        return playingPosition
    }

    /**
     * Binds one topic chip per LabelBean, alternating between two color styles, with a tap that
     * opens the topic detail page.
     */
    class TagAdapter : BaseQuickAdapter<LabelBean, BaseViewHolder>(R.layout.square_item_tag_item, null) {
        override fun convert(helper: BaseViewHolder, item: LabelBean) {
            val clTag = helper.getView<ConstraintLayout>(R.id.tagBGCl)
            val atvTitle = helper.getView<AppCompatTextView>(R.id.tagTitleTv)
            val ivTag = helper.getView<AppCompatImageView>(R.id.tagIconIv)
            val atvLabelName = helper.getView<AppCompatTextView>(R.id.tagLabelNameTv)
            val atvNum = helper.getView<AppCompatTextView>(R.id.tagNumTv)

            // 非首项隐藏首个间隔
            helper.setGone(R.id.space_first, helper.adapterPosition != 0)

            // System labels get the "hot" title, and every other label gets the "new" title.
            atvTitle.text = if (item.isSysLabel) {
                context.getString(R.string.square_tag_hot)
            } else {
                context.getString(R.string.square_tag_new)
            }

            // Adapter positions 0, 2 and 4 give isOdd true and use style 1, while positions 1, 3
            // and 5 use style 2.
            val isOdd = (helper.adapterPosition + 1) % 2 == 1


            ivTag.setImageResource(if (isOdd) R.mipmap.icon_square_tag_prefix_1 else R.mipmap.icon_square_tag_prefix_2)
            clTag.setBackgroundResource(if (isOdd) R.drawable.shape_square_tag_item_bg_1 else R.drawable.shape_square_tag_item_bg_2)
            atvTitle.setTextColor(Color.parseColor(if (isOdd) "#30D5AF" else "#77D3FC"))

            atvLabelName.text = item.labelName
            atvNum.text = context.getString(R.string.square_num, item.usedNum)
            helper.getView<View>(R.id.tagBGCl).setClickListener {
                SquareTopicDetailNewActivity.startWithLabel(context, item.id, item.labelName)
            }


        }
    }

    /**
     * 动态更新结果回调
     * code 1、2 不提示；code 5 且为领取操作时标记为已领取
     */
    class SquareUpdateCallback internal constructor(private val action: Int, private val square: Square, private val adapter: SquareAdapter,private val amount:Int) : HttpObserver<SquareUpdate?>() {

        /**
         * Codes 1 and 2 end silently; code 5 on a claim (action 4) by a non-author marks the
         * packet as claimed and refreshes the row; all other errors show the server message.
         */
        override fun onError(e: HttpErrorException) {
            if (e.code == 1 || e.code == 2) {
                return
            }
            if (e.code == 5 && action == 4 && square.userId != UserSession.getUserId()) {
                square.isGived = 1
                adapter.notifyItemChanged(adapter.data.indexOf(square))
                return
            }
            ToastUtils.show(e.message)
        }

        /**
         * Each action updates the bean first and then notifies its row; the try block keeps a bad
         * numeric string or a missing row from crashing the observer.
         */
        override fun onSuccess(squareUpdate: SquareUpdate?) {
            try {
                when (action) {
                    1 -> { // 点赞
                        // goodNum is kept as a string, so it is parsed, incremented and stored
                        // back; for example, "9" becomes "10".
                        square.goodNum = (square.goodNum.toInt() + 1).toString()
                        square.isGood = 1
                        adapter.notifyItemChanged(adapter.data.indexOf(square))
                    }
                    2 -> { // 播放量
                        // Refreshes with the "updateWatch" payload, so convert redraws only the
                        // watch or listen label and leaves the player running.
                        square.seeNum = (square.seeNum.toInt() + 1).toString()
                        adapter.notifyItemChanged(adapter.data.indexOf(square), "updateWatch")
                    }
                    4 -> { // 领取
                        square.isGived = 1
                        adapter.notifyItemChanged(adapter.data.indexOf(square))
                    }
                    3 -> { // 打赏
                        // A missing response or popup ends the update silently, so the toast,
                        // balance change and animation do not run.
                        if (squareUpdate == null || adapter.popupWindow == null) {
                            return
                        }
                        ToastUtils.show(adapter.context.getString(R.string.reward_success))
                        // Dismisses the most recently opened popup, which is the one that sent
                        // this reward.
                        adapter.popupWindow!!.dismiss()
                        val position: Int = adapter.data.indexOf(square)
                        val tvDiamond =
                            adapter.getViewByPosition(position, R.id.tv_diamond) as? AppCompatTextView
                        val ivDiamond =
                            adapter.getViewByPosition(position, R.id.iv_diamond_item) as? AppCompatImageView
                        // Read before incomeNum is overwritten, so it can serve as the animation's
                        // start value.
                        val countBefore = square.incomeNum.toInt()
                        // When isOneGive is 1, the giver count goes up by one and the user's
                        // avatar is appended to the comma-separated headImgs string; for example,
                        // "a,b" becomes "a,b,<avatar>".
                        if (squareUpdate.isOneGive== 1) {
                            square.givePersonNum = (square.givePersonNum.toInt() + 1).toString()

                            ImageLoader.loadImage(adapter.context, ivDiamond, R.mipmap.ic_diamond_sparkling_60x60)
                            val headImgs = square.headImgs
                            if (headImgs.isNullOrEmpty()) {
                                square.headImgs = UserSession.getUserAvatar()
                            } else {
                                square.headImgs = "${headImgs},${UserSession.getUserAvatar()}"
                            }

                            // 延迟刷新打赏人数
                            Handler(Looper.getMainLooper()).postDelayed({
                                // Uses the position captured before the delay; the "updateReward"
                                // payload redraws only the reward count text.
                                adapter.notifyItemChanged(position, "updateReward")
                            }, 1200)
                        }
                        // 总金币变化
                        UserSession.setDiamondBalance(UserSession.getDiamondBalance().toLong() - (amount))
                        // Example: an incomeNum of "250" with amount 1000 becomes "1250", and the
                        // balance drops by 1000; the text then counts from 250 to 1250.
                        square.incomeNum = (countBefore + amount).toString()

                        // Returns at once if the row is off-screen, because the views looked up by
                        // position are then null, but the bean already holds the new total.
                        adapter.animateCountView(tvDiamond, ivDiamond, countBefore, countBefore + amount)
                    }
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

    }

    /**
     * 动态举报、删除结果回调
     */
    class SquareListCallback internal constructor(
        private val action: Int,
        private val adapter: SquareAdapter,
        private val square: Square
    ) :
        HttpObserver<SquareList?>() {
        /**
         * Code 1 ends silently; any other error shows the server message.
         */
        override fun onError(e: HttpErrorException) {
            if (e.code == 1) {
                return
            }
            ToastUtils.show(e.message)
        }

        /**
         * Action 5 shows the report toast and action 6 removes the post; both paths then refresh
         * the whole list.
         */
        override fun onSuccess(squareList: SquareList?) {
            try {

                if (action == 5) { // 举报
                    ToastUtils.show(adapter.context.getString(R.string.square_report_success))
                }
                if (action == 6) { // 删除
                    adapter.remove(square)
                }
                // A full refresh follows even after remove, so every row, including the voice and
                // video rows, is rebound.
                adapter.notifyDataSetChanged()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }


    /**
     * 更新动态相关信息
     *
     * @param action actionType 1-点赞 2-增加播放次数 3-打赏 4-领取
     */
    fun updateSquare(square: Square, id: String?, action: Int, money: Int) {
        // Returns silently when logged out, so view counts and claims from guests are never sent.
        if (!UserSession.isLogin()) {
            return
        }
        val squareApi = SquareApi.getInstance()
        // The id must be non-null, or the !! throws before any request is made.
        val observable = squareApi.square_update(id!!, action, money)

        // Bound to the lifecycle through RxLifecycleUtils; the callback receives the amount so
        // that a reward can update the balance and total.
        observable?.`as`(RxLifecycleUtils.bindLifecycle())?.subscribe(SquareUpdateCallback(action, square, this,money))
    }

    /**
     * 动态举报、删除
     */
    fun updateSquareWith(square: Square?, id: String?, action: Int, type: Int, reason: String?) {
        // Used for report (action 5, type 5, reason "1" to "4") and delete (action 6, type 6,
        // empty reason); reason must be non-null, or the !! throws.
        if (square == null) return
        val squareApi = SquareApi.getInstance()
        squareApi.square_update(id!!, action, type, reason!!)?.`as`(RxLifecycleUtils.bindLifecycle())
            ?.subscribe(SquareListCallback(action, this, square))
    }


    /**
     * 评论点赞
     */
    fun likeComment(g: Text) {
        // Mode 1 likes the comment; on success the count and state are updated locally instead of
        // being reloaded.
        SquareApi.getInstance().squareCommentUpdate(g.id.toInt(), 1, null)
           .`as`(RxLifecycleUtils.bindLifecycle())
           .subscribe(object : HttpObserver<Any?>() {
               override fun onError(e: HttpErrorException) {
                   ToastUtils.show(e.message)
               }

               override fun onSuccess(`object`: Any?) {
                   // goodNum is numeric here, unlike the Square counters, so it is incremented
                   // directly.
                   g.goodNum = g.goodNum + 1
                   g.goodstatus = "1"
                   this@SquareAdapter.notifyDataSetChanged()
               }
           })
    }

    /**
     * 评论删除
     */
    fun deleteComment(g: Text) {
        // Mode 2 deletes the comment; on success it is removed from this adapter and broadcast so
        // that other screens can drop it as well.
        SquareApi.getInstance().squareCommentUpdate(g.id.toInt(), 2, null)
            .`as`(RxLifecycleUtils.bindLifecycle())
            .subscribe(object : HttpObserver<Any?>(HttpObserver.ApiObserverOptions()) {
                override fun onSuccess(`object`: Any?) {
                    remove(g)
                    // Posts TextDelEvent(3, id) on the default EventBus.
                    EventBus.getDefault().post(SquareItem.TextDelEvent(3, g.id))
                }

                override fun onError(e: HttpErrorException) {

                }
            })
    }

    /**
     * 评论举报
     */
    fun reportComment(g: Text, type: String?) {
        // Mode 3 reports the comment, with type as the reason code chosen in the menu.
        SquareApi.getInstance().squareCommentUpdate(g.id.toInt(), 3, type)
            .`as`(RxLifecycleUtils.bindLifecycle())
            .subscribe(object : HttpObserver<Any?>(HttpObserver.ApiObserverOptions()) {
                override fun onSuccess(`object`: Any?) {
                    ToastUtils.show(context.getString(R.string.report_success))
                }

                override fun onError(e: HttpErrorException) {
                }
            })
    }

    /**
     * The popup content is inflated fresh each time; the send button calls updateSquare with
     * action 3, and the callback dismisses the popup and animates the total.
     */
    fun showRewardPopup(square: Square, priceView: View) {
        val contentView = LayoutInflater.from(context).inflate(R.layout.square_dialog_rewards, null, false)
        // Reset on each open so that a previous choice does not carry over, matching the 100
        // button selected below.
        rewardAmount = 100

        val tvMoney100 = contentView.findViewById<TextView>(R.id.tv_money_100)
        val tvMoney1000 = contentView.findViewById<TextView>(R.id.tv_money_1000)
        val tvMoney10000 = contentView.findViewById<TextView>(R.id.tv_money_10000)
        val tvMyDiamond = contentView.findViewById<TextView>(R.id.tv_my_diamond)
        val tvGive = contentView.findViewById<TextView>(R.id.tv_give)
        val ivRewardBg = contentView.findViewById<ImageView>(R.id.iv_reward_bg)
        ImageLoader.loadImage(context, ivRewardBg, R.mipmap.sq_rewards_bg)

        tvMoney100.setClickListener {
            rewardAmount = 100
            tvMoney100.isSelected = true
            tvMoney1000.isSelected = false
            tvMoney10000.isSelected = false
        }
        // Starts with 100 selected, to match the reset rewardAmount above.
        tvMoney100.isSelected = true
        tvMoney1000.setClickListener {
            rewardAmount = 1000
            tvMoney100.isSelected = false
            tvMoney1000.isSelected = true
            tvMoney10000.isSelected = false
        }

        tvMoney10000.setClickListener {
            rewardAmount = 10000
            tvMoney100.isSelected = false
            tvMoney1000.isSelected = false
            tvMoney10000.isSelected = true
        }
        // Shows the cached diamond balance, which the reward callback lowers locally after each
        // successful reward.
        tvMyDiamond.text = context.getString(R.string.square_my_diamond, StringUtils.formatNumber(UserSession.getDiamondBalance()))

        // Juvenile mode blocks sending; otherwise the currently selected amount is sent, and the
        // popup stays open until the callback dismisses it.
        tvGive.setClickListener {
            if (UserSession.isJuvenileMode()) {
                ToastUtils.show(context.getString(R.string.str_juvenile_use_restrict))
                return@setClickListener
            }

            updateSquare(square, square.id, 3, rewardAmount)
        }

        // Stored in the field so that SquareUpdateCallback can dismiss it after a successful
        // reward.
        popupWindow = PopupWindow(
            contentView, DensityUtils.dp2px(321f), DensityUtils.dp2px(126f)
        )
        // 设置PopupWindow是否响应触摸事件
        popupWindow!!.isTouchable = true
        // 设置PopupWindow是否可获取焦点
        popupWindow!!.isFocusable = true

        // Offset upward by 35 pixels from the price view, aligned to the start.
        popupWindow!!.showAsDropDown(priceView, 0, -35, Gravity.TOP or Gravity.START)
    }

    /**
     * Mirrors the post menu: delete for the owner, four report reasons for others; the owner's
     * delete entry uses a different color from the post menu.
     */
    private fun buildMenuItems(isOwner: Boolean): List<ItemDialog.Item> {
        val menuItems = ArrayList<ItemDialog.Item>()
        if (isOwner) {
            menuItems.add(ItemDialog.Item(context.getString(R.string.delete), ContextCompat.getColor(context, R.color.color_feature_2)))
        } else {
            menuItems.add(ItemDialog.Item(context.getString(R.string.report_4), ContextCompat.getColor(context, R.color.color_text_black)))
            menuItems.add(ItemDialog.Item(context.getString(R.string.report_5), ContextCompat.getColor(context, R.color.color_text_black)))
            menuItems.add(ItemDialog.Item(context.getString(R.string.report_6), ContextCompat.getColor(context, R.color.color_text_black)))
            menuItems.add(ItemDialog.Item(context.getString(R.string.report_7), ContextCompat.getColor(context, R.color.color_text_black)))
        }
        return menuItems
    }

    /**
     * A null comment is ignored; the same item list goes to both the dialog and the listener, so
     * positions map to entries.
     */
    private fun showCommentMenu(square: Text?) {
        square ?: return
        var isOwner = square.userId == UserSession.getUserId()
        val menuItems = buildMenuItems(isOwner)
        ItemDialog.show(context, menuItems.toMutableList(), MenuItemClickListener(isOwner, this, square,menuItems))
    }


    /**
     * 发送语音停止通知
     */
    fun sendVoiceStop() {
        // Notifies listeners on the "square_voice_stop" channel with VoiceStateVo(1, id) for the
        // playing post, if there is one.
        val currentDataSize = itemCount
        if (playingPosition >= 0 && playingPosition < currentDataSize) {
            val item = getItem(playingPosition)

            if (item is Square) {

                val mSquare = item
                // The Elvis return covers a null id, in which case no event is sent.
                val id = mSquare.id ?: return
                EventBusHelper.getInstance()
                    .with<VoiceStateVo>("square_voice_stop")
                    .setValue(VoiceStateVo(1, id))
            }
        }
    }

    /**
     * 举报菜单操作
     */
    class ReportItemClickListener(private val menuItems: List<ItemDialog.Item>, private val adapter: SquareAdapter, private val square: Square) : ItemDialog.OnItemClickListener {
        /**
         * Positions 0 to 3 map to report reasons "1" to "4"; for example, tapping the third entry
         * sends reason "3".
         */
        override fun onItemClick(pos: Int) {
            when (pos) {
                0, 1, 2, 3 -> {
                    val item = menuItems[pos]
                    val type = (pos + 1).toString()
                    // An entry with an empty value sends nothing.
                    if (TextUtils.isEmpty(item.value)) return
                    adapter.updateSquareWith(square, square.id, 5, 5, type)
                }
            }
        }

    }

    /**
     * 删除菜单操作
     */
    class DeleteItemClickListener(private val square: Square, private val adapter: SquareAdapter) : ItemDialog.OnItemClickListener {
        /**
         * The delete dialog has one entry, so only position 0 triggers deletion.
         */
        override fun onItemClick(pos: Int) {
            when (pos) {
                0 -> adapter.updateSquareWith(square, square.id, 6, 6, "")
            }
        }
    }

    companion object {

        /**
         * Runs on the counter thread, posting one text update every 25 ms; with step set to one
         * hundredth of the change, the count reaches its target in about 100 ticks, roughly 2.5
         * seconds.
         */
        private fun animateCount(
            start: Int,
            into: Int,
            step: Int,
            tvTask: AppCompatTextView,
            adapter: SquareAdapter,
            ivStatus: AppCompatImageView
        ) {
            var i = start
            // The current thread is the counter thread, whose reference animateCountView stored as
            // the view's tag; posts compare against it.
            val worker = Thread.currentThread()
            while (i < into) {
                i += step
                val finalI = i
                // Each post checks that the tag is still this thread, so a rebind (which clears
                // the tag) or a newer counter makes older ticks do nothing.
                tvTask.post { if (tvTask.getTag(R.id.tv_diamond) === worker) pulseCount(adapter, ivStatus, tvTask, finalI) }
                try {
                    // The sleep sets the tick rate; an interrupt is printed and the loop
                    // continues.
                    Thread.sleep(25)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }
        }

        /**
         * Runs on the main thread through view.post; it pulses the icon and writes the
         * short-formatted count.
         */
        private fun pulseCount(adapter: SquareAdapter, ivStatus: AppCompatImageView, tvTask: AppCompatTextView, i: Int) {

            // While a pulse is running, ticks only change the text, so the 1 to 1.4 to 1 scale
            // runs at most once at a time.
            if (!adapter.animating) {
                val scaleXAnimator = ObjectAnimator.ofFloat(ivStatus, "scaleX", 1f, 1.4f, 1f)
                val scaleYAnimator = ObjectAnimator.ofFloat(ivStatus, "scaleY", 1f, 1.4f, 1f)

                val animatorSet = AnimatorSet()
                animatorSet.play(scaleXAnimator).with(scaleYAnimator)
                animatorSet.setDuration(100)
                animatorSet.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                        adapter.animating = true
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        adapter.animating = false
                    }

                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationRepeat(animation: Animator) {}
                })
                animatorSet.start()
            }
            // The Int is turned into a string because formatCountShort takes the same string form
            // as incomeNum.
            tvTask.text = NumberFormatter.formatCountShort(i.toString() + "")
        }
    }

    /**
     * Starts the counting animation for one row's reward total when both views are present.
     */
    @SuppressLint("ObjectAnimatorBinding")
    private fun animateCountView(
        tvTask: AppCompatTextView?,
        ivStatus: AppCompatImageView?,
        start: Int,
        into: Int
    ) {
        // Both views come from getViewByPosition, and they are null when the row is not attached,
        // so no animation starts.
        if (tvTask == null || ivStatus == null) {
            return
        }

        // Cleared so that the first tick of the new count starts a pulse even if an earlier one
        // was flagged as running.
        animating = false

        // Example: a reward of 1000 gives a step of 10, and 100 gives a step of 1; either way the
        // loop runs about 100 times.
        val step = (into - start) / 100
        // Counting runs on a plain thread so that the sleeps do not block the UI; every visible
        // change goes through tvTask.post.
        val counter = Thread {
            animateCount(
                start, into, step, tvTask, this, ivStatus
            )
        }
        // The tag is set before start, so the thread's first post already matches; convert clears
        // this tag when the holder is rebound.
        tvTask.setTag(R.id.tv_diamond, counter)
        counter.start()
    }
}
