/*
 * Shows a live room's gift notices as stacked banners that slide in with animated combo counters,
 * and plays large MP4 or zip-based gift animations one at a time over the window.
 * showGiftAnimation and showGift2 only enqueue: banner notices go to giftNotices, and notices with
 * an animation URL go to bigGiftDataList. After init(), three 20 ms interval streams do the rest:
 * one moves the head of giftNotices into a banner through showGift, one expires idle banners and
 * dispatches the next big animation, and one steps the combo numbers of banners registered in
 * view_giftNotice. Each banner keeps its state in view tags: batch id, latest notice, shown and
 * target counts, last-update time and diamond total. onDetachedFromWindow ends the streams, the
 * big-animation timeout and the EventBus registration.
 */
package com.live.voice_room.bussness.live.view.widget

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

import com.fengyou.books.R
import com.hray.library.util.rx.RxLifecycleUtils
import com.live.voice_room.bussness.live.data.imresult.AudienceEnterNotice
import com.live.voice_room.bussness.live.data.imresult.GiftNotice
import com.live.voice_room.bussness.live.features.gift.enter_effect.view.EnterAnimView
import com.live.voice_room.bussness.live.features.gift.notify_effect.NotifyAnimView
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.manager.LiveSettingManager
import com.live.voice_room.bussness.live.presenter.LivePresenter
import com.live.voice_room.common.widget.Mp4AlphaPlayView

import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import io.reactivex.Flowable
import io.reactivex.Observable
import livegift.ComboAnimHelper
import livegift.GiftDialogShowBus
import giftstyle.GiftStyleHelper
import util.Logger
import we.RtlHelper
import we.DensityUtils
import image.ImageLoader
import nk.StringUtils

import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.ThreadMode
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/**
 * Nothing is shown until init() has been called once after construction; before that, notices only
 * accumulate in the queues.
 */
class GiftAnimationView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {


    /**
     * Gates the banner queue: a new banner starts from the queue only while this is below 2. It
     * resets to 0 when ll_gifts is empty and drops by one animTime ms after each removeGiftView.
     */
    private var giftCount = 0
    private var giftNoticeThread: Disposable? = null
    /**
     * Time a banner was last taken from giftNotices. With min_time (ms) it holds back a new batch
     * while two or more banners are shown and the last one started less than 300 ms ago.
     */
    private var last_time: Long = 0
    private val min_time = 300
    private var anim_dispoable: Disposable? = null
    private var remove_gift_disposable: Disposable? = null
    /**
     * Period in ms of all three streams. playerBigGiftSumTime adds a fixed 20 per tick, so the two
     * must stay equal for the 600 ms big-gift pacing to hold.
     */
    private var intervalTime = 20L
    /**
     * FIFO of notices waiting for a banner. showGift2 fills it and the first stream drains it one
     * entry at a time from index 0.
     */
    private var giftNotices: MutableList<GiftNotice> = java.util.ArrayList()
    /**
     * Duration in ms of the banner slide-in, of the combo highlight sweep, and of the delay before
     * giftCount is decremented on removal.
     */
    private var animTime: Long = 400
    /**
     * Banners whose combo counter the third stream advances, each mapped to the notice that
     * registered it. A new combo banner is added only after its slide-in ends; removeGiftView and
     * a finished count take it out.
     */
    private var view_giftNotice: MutableMap<View, GiftNotice> = HashMap()

    /*播放大礼物动画所需参数*/
    private var bigAnimLoadMaxTimeDisposable: Disposable? = null //下载大礼物动画最多耗时
    private var isPlayBigGift = false //正在播放动画标记

    /**
     * Set false when a big animation starts and true only by the MP4 download callback. The 5 s
     * timeout removes the gift only while this is still false.
     */
    private var isLoadSuc = false //是否下载成功
    /**
     * Created lazily in playMp4Anim and added to the activity's decor view rather than to this
     * layout, so it draws over the whole window.
     */
    private var mMp4AlphaPlayView: Mp4AlphaPlayView? = null //MP4动画播放控件
    /*播放大礼物动画所需参数*/
    /*大礼物断层播放控制参数*/
    /**
     * 动画播放总耗时（20的倍数）
     */
    private var playerBigGiftSumTime = 0L

    /**
     * 可以继续播放下一个动画的间隔期（单位ms）
     */
    private var playerBigGiftIntervalTime = 600L

    /**
     * 存放大礼物数据，每次赠送礼物都会添加
     */
    private var bigGiftDataList: MutableList<GiftNotice> = ArrayList()

    //主线程Handler
    private val mMainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

    /*大礼物断层播放控制参数*/
    init {
        // The inflated layout provides the child views that every method here looks up by id on
        // each call.
        inflate(context, R.layout.widget_live_gift_animation, this)
        // This registration is paired with EventBus.getDefault().unregister(this) in onDetachedFromWindow.
        EventBus.getDefault().register(this)
    }

    /**
     * 判断下载超时，立即移除礼物
     */
    private fun countDownLoadAnimTime(giftNotice: GiftNotice) {
        // At most one timeout is pending: starting a new big animation cancels the previous timer
        // before arming its own.
        if (bigAnimLoadMaxTimeDisposable != null && !bigAnimLoadMaxTimeDisposable!!.isDisposed) {
            bigAnimLoadMaxTimeDisposable?.dispose()
        }
        // Five seconds after arming, the gift is removed and isPlayBigGift cleared unless a
        // download callback set isLoadSuc first, so a download that never reports back still frees
        // the big-gift queue.
        bigAnimLoadMaxTimeDisposable = Flowable.timer(5 * 1000.toLong(), TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (isLoadSuc) return@subscribe
                Logger.log("下载超时移除礼物")
                removeBigGift(giftNotice)
            }, { e -> e.printStackTrace() })
    }

    /**
     * Forwards an audience-enter notice to the enterView child. The notice is dropped when it is
     * null, when LivePresenter is not active, or while the clear-screen view is shown.
     */
    fun addEnterMessage(enterMessage: AudienceEnterNotice?) {
        if (enterMessage == null) {
            return
        }
        if (!LivePresenter.isActive()) return
        if (!LiveSettingManager.instance
                .isShowClearScreenView
        ) {
            val view = findViewById<EnterAnimView>(R.id.enterView)
            view.addEnterMessage(enterMessage)
        }
    }

    /**
     * Gated the same way as addEnterMessage; any non-null message goes to the ll_notification
     * child.
     */
    fun addNotifyMessage(message: Any?) {
        if (message == null) {
            return
        }
        if (!LivePresenter.isActive()) return
        if (!LiveSettingManager.instance
                .isShowClearScreenView
        ) {
            val view = findViewById<NotifyAnimView>(R.id.ll_notification)
            view.addNotifyData(message)
        }
    }

    /**
     * 页面销毁，关闭播放
     */
    fun destroyMp4() {
       // Only stops playback. The player stays attached to the decor view, and a later playMp4Anim
       // reuses it.
       mMp4AlphaPlayView?.stopPlay()
    }

    fun init() {
        giftNoticeThread = Observable.interval(
            intervalTime, TimeUnit.MILLISECONDS
        ).compose(RxLifecycleUtils.applySchedulers()).subscribe(Consumer {
            // Only the head of the queue is examined on each tick, so banners start strictly in
            // arrival order.
            if (giftNotices.isEmpty()) return@Consumer
            var existView: View? = null
            val notice = giftNotices[0]
            val ll = findViewById<LinearLayout>(R.id.ll_gifts)
            val len = ll.childCount
            // Searches the shown banners for one with the same giver, gift name and receiver. The
            // head notice must also be a continuation, meaning batterInitNum is not 1 and
            // batterNum is not 0.
            for (i in 0 until len) {
                if (ll.getChildAt(i).getTag(R.id.hotTag) != null) {
                    val gift = ll.getChildAt(i).getTag(R.id.hotTag) as GiftNotice
                    if (gift.giveUserId == notice.giveUserId && gift.giftName.equals(notice.giftName) && gift.receiveUserId == notice.receiveUserId && notice.batterInitNum != 1 && notice.batterNum != 0) {
                        existView = ll.getChildAt(i)
                        break
                    }
                }
            }
            // A continuation of a shown banner skips the giftCount and 300 ms gates, so its count
            // updates without waiting.
            if (existView != null && giftNotices.size > 0) {
                showGift(giftNotices.removeAt(0))
                last_time = System.currentTimeMillis()
            } else if (giftCount < 2) {
                // A notice that arrives 120 ms after the previous banner started, while two
                // banners are shown, stays queued and is retried on a later tick.
                if (System.currentTimeMillis() - last_time < min_time) {
                    val ll2 = findViewById<LinearLayout>(R.id.ll_gifts)
                    if (ll2.childCount > 1) return@Consumer
                }
                if (giftNotices.size > 0) {
                    showGift(giftNotices.removeAt(0))
                    last_time = System.currentTimeMillis()
                }
            }
        })

        remove_gift_disposable = Observable.interval(
            intervalTime, TimeUnit.MILLISECONDS
        ).compose(RxLifecycleUtils.applySchedulers()).subscribe(Consumer {
            /**
             * 小礼盒超过5.1s、淡出消失
             */
            playerBigGiftSumTime += 20
            // Only the oldest banner, at index 0, is checked for expiry on each tick.
            val llGift = findViewById<LinearLayout>(R.id.ll_gifts)
            if (llGift.childCount > 0) {
                val giftView = llGift.getChildAt(0)
                // The cast assumes the banner carries this tag; showGift sets it at its end on
                // both kinds of banner.
                val time = giftView.getTag(R.id.tv_time_interval) as Long
                //当小礼盒没有连续礼物时，消失
                if (giftNotices.isEmpty() && System.currentTimeMillis() - time > 5100) {
                    // Expiry also requires an empty queue, so no banner times out while notices
                    // keep arriving. Banners in view_giftNotice have their timestamp refreshed
                    // every tick by the third stream, so they stay until their count finishes.
                    removeGiftView(0)
                }
            }
            if (bigGiftDataList.isEmpty()) return@Consumer //无大礼物，不继续播放
            // The sum grows by 20 on every tick, so this passes on every 30th tick, when it is a
            // multiple of 600. A new big animation is therefore considered about every 600 ms and
            // never sooner.
            if (playerBigGiftSumTime % playerBigGiftIntervalTime != 0L) return@Consumer
            if (!isPlayBigGift) {
                Logger.info("test","原：队列中的大礼物IM消息数 = ${bigGiftDataList.size}")
            }
            //队列超过10条时隔一条删除一条
            while (bigGiftDataList.size > 10) {
                // Each pass drops indexes 9, 7, 5, 3 and 1, highest first so the lower indexes
                // stay valid, and always keeps index 0, which may be the one playing. For example,
                // 14 entries become 9 and 12 become 7.
                bigGiftDataList.removeAt(9)
                bigGiftDataList.removeAt(7)
                bigGiftDataList.removeAt(5)
                bigGiftDataList.removeAt(3)
                bigGiftDataList.removeAt(1)
            }
            // The head stays in the list while it plays. removeBigGift takes it out on completion,
            // on timeout, or when its type is unsupported.
            val data = bigGiftDataList[0]
            // While a big animation plays, the tick does nothing and the head is retried 600 ms
            // later.
            if (isPlayBigGift) {
                //屏幕上正在播放，等待播放完毕接收下一组动画
                if (bigGiftDataList.size == 0 && data.batterEffect == 1) {
                    Logger.log("队列中的大礼物IM消息已播放完毕，动画播放总数清零 = 0")
                    return@Consumer
                }
                return@Consumer
            }
            //一个Mp4文件添加到播放队列
            val animationUrl = data.animationUrl
            // Dispatches on URL suffix: '.mp4' or '.mp4.zip' goes to the MP4 player, any other
            // '.zip' goes to playFlashAnim, and anything else is dropped so the queue moves on.
            if (animationUrl.endsWith(".mp4.zip") || animationUrl.endsWith(".mp4")) {
                playMp4Anim(data)
            } else if (animationUrl.endsWith(".zip")) {
                playFlashAnim(data)
            } else {
                //不支持的资源，直接移除数据，进行下一次礼物动画播放
                removeBigGift(data)
            }
        })
        // On each tick, every registered banner has its header redrawn from the latest notice in
        // its hotTag and runs one step of its count animation.
        anim_dispoable = Observable.interval(
            intervalTime, TimeUnit.MILLISECONDS
        ).compose(RxLifecycleUtils.applySchedulers()).subscribe(Consumer {
            // Keys and values are copied from the same unmodified map, so index i pairs a banner
            // with its notice, and the loop may remove entries from view_giftNotice while it walks
            // the copies.
            val views: List<View> = view_giftNotice.keys.toList()
            val notices: List<GiftNotice> = view_giftNotice.values.toList()
            val total = views.size
            for (i in 0 until total) {
                var view = views[i]
                val notice = notices[i] as GiftNotice
                // The loop reads the banner's hotTag notice, which showGift replaces on every
                // combo message, rather than the map value.
                var g: GiftNotice = view.getTag(R.id.hotTag) as GiftNotice
                if (view == null) {
                    view_giftNotice.remove(view)
                    continue
                }
                if (g.batterEffect == 1) Logger.log("gift", "1 giftNotice.batterInitNum = ${g.batterInitNum}, giftNotice.batterNum = ${g.batterNum}")
                if (g.batterEffect == 1) Logger.log("tt", "礼物名称 = ${g.giftName}, 送礼人 = ${g.giveNickname}")
                // Refreshing this on every tick keeps a counting banner from expiring in the
                // second stream.
                view.setTag(R.id.tv_time_interval, System.currentTimeMillis())
                val flBg: View? = view.findViewById(R.id.fl_bg)
                val ivBg: ImageView? = view.findViewById(R.id.iv_bg)
                val ivHead: ImageView? = view.findViewById(R.id.iv_head)
                val tvName: TextView? = view.findViewById(R.id.tv_name)
                val tvSend: TextView? = view.findViewById(R.id.tv_send)
                val ivGift: ImageView? = view.findViewById(R.id.iv_gift)
                val ivGift2: ImageView? = view.findViewById(R.id.iv_gift2)
                val llGiftNumber: LinearLayout? = view.findViewById(R.id.ll_gift_number)
                val llComboNumber: LinearLayout? = view.findViewById(R.id.ll_combo_number)
                if (g.isMysteryMan) {
                    tvName?.text = context.getString(R.string.str_hide_person)
                    ivHead?.setImageResource(R.mipmap.ic_mystery_man_avatar)
                } else {
                    tvName?.text = g.giveNickname
                    ImageLoader.loadAvatar(context, ivHead, g.giveHeadimgUrl)
                }
                tvSend?.text = context.getString(R.string.give_to) + g.giftName
                ImageLoader.loadImage(context, ivGift, g.iconUrl)
                ImageLoader.loadImage(context, ivGift2, g.iconUrl)
                ivGift?.setVisibility(if (g.baseNum > 1) View.GONE else View.VISIBLE)
                ivGift2?.setVisibility(if (g.baseNum > 1) View.VISIBLE else View.GONE)
                tvName?.setMaxWidth(DensityUtils.dp2px(if (g.baseNum > 1) 90f else 150f))
                tvSend?.setMaxWidth(DensityUtils.dp2px(if (g.baseNum > 1) 90f else 150f))
                // Keeps the largest diamond total seen for this banner, so its background style
                // never steps down when a smaller notice arrives.
                var total: Int = if (view.getTag(R.id.tv_diamond) == null) {
                    g.diamondNumTotal
                } else {
                    val t = view.getTag(R.id.tv_diamond) as Int
                    g.diamondNumTotal.coerceAtLeast(t)
                }
                view.setTag(R.id.tv_diamond, total)
                if (g.batterEffect == 1) Logger.log("gift", "2 giftNotice.batterInitNum = ${g.batterInitNum}, giftNotice.batterNum = ${g.batterNum}")
                GiftStyleHelper.setGiftBackground(context, flBg, ivBg, llGiftNumber, total, g.baseNum, g.baseNum > 1)
                // tt is the count already shown: the numberTv tag, or batterInitNum when the tag
                // is absent. total2 is the target: the larger of the stored ageBar target and
                // batterInitNum + batterNum - 1. For example, batterInitNum 1 and batterNum 20
                // give a target of 20.
                val tt = (view.getTag(R.id.numberTv) ?: g.batterInitNum) as Int
                var total2 = view.getTag(R.id.ageBar) as? Int ?: (g.batterInitNum + g.batterNum - 1)
                total2 = total2.coerceAtLeast(g.batterInitNum + g.batterNum - 1)
                // The banner leaves the loop once the shown count exceeds the target, or equals it
                // after that value was already started. A later combo message registers it again
                // through showGift.
                if (tt > total2 || tt == total2 && g.numbers.contains(tt)) {
                    view_giftNotice.remove(view)
                } else {
                    // numbers records the counts already started, and numberTv changes only when
                    // an animation ends. A count that is still animating is therefore skipped on
                    // later ticks instead of restarted.
                    if (g.numbers.contains(tt)) continue
                    g.numbers.add(tt)
                    val start = if (tt == 0) 1 else tt
                    if (g.batterEffect == 1) Logger.log("test", "礼物连击数（初始值）= $start")
                    // The step grows with the count so large combos catch up: 1 below 10, 2 below
                    // 50, 5 below 100, 10 below 200, 30 below 500, and 100 otherwise. For example,
                    // tt 45 with target 60 shows 47 next.
                    val add = if (tt < 10) {
                        1
                    } else if (tt < 50) {
                        2
                    } else if (tt < 100) {
                        5
                    } else if (tt < 200) {
                        10
                    } else if (tt < 500) {
                        30
                    } else {
                        100
                    }
                    // The cap keeps the number from overshooting: tt 480 with target 500 would
                    // step by 30 but shows 500.
                    val end = (tt + add).coerceAtMost(total2)
                    if (g.batterEffect == 1) Logger.log("test", "礼物连击数（调整值）= $end, 最大连击值 = $total2, , 礼物名称 = ${g.giftName}")
                    //礼物连击数字说明：end 是最新展示到界面的数字、tt 是本次连击起始动画要演示的数字，total2 是动画全部播放结束要演示的数字
                    GiftStyleHelper.setComboNumber(context, llComboNumber, total, end)
                    // Each step uses a fresh helper. onAnimationEnd releases it and stores end as
                    // the shown count, so the next tick continues from there.
                    val comboAnim = ComboAnimHelper()
                    val set = comboAnim.createAnimSet(llComboNumber)
                    set.addListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(p0: Animator) {

                        }

                        override fun onAnimationEnd(p0: Animator) {
                            comboAnim.release()
                            view.setTag(R.id.numberTv, end)
                        }

                        override fun onAnimationCancel(p0: Animator) {

                        }

                        override fun onAnimationRepeat(p0: Animator) {

                        }
                    })
                    set.start()
                    // Storing the target means a later notice can only raise it, through the
                    // coerceAtLeast above.
                    view.setTag(R.id.ageBar, total2)
                    view.setTag(R.id.tv_time_interval, System.currentTimeMillis())

                    // Banners with a diamond total above 96 also get the background sweep on each
                    // count step: iv_bg slides 1.5 parent widths over animTime.
                    if (g.diamondNumTotal > 96) {
                        val ta = TranslateAnimation(
                            Animation.RELATIVE_TO_PARENT,
                            0f,
                            Animation.RELATIVE_TO_PARENT,
                            1.5f,
                            Animation.RELATIVE_TO_PARENT,
                            0f,
                            Animation.RELATIVE_TO_PARENT,
                            0f
                        )
                        ta.duration = animTime
                        ta.repeatCount = 0
                        ta.repeatMode = Animation.REVERSE
                        ta.setAnimationListener(object : Animation.AnimationListener {
                            override fun onAnimationStart(animation: Animation) {

                            }

                            override fun onAnimationEnd(animation: Animation) {
                            }

                            override fun onAnimationRepeat(animation: Animation) {
                            }
                        })
                        ivBg?.startAnimation(ta)
                    }
                }
            }
        })
    }

    /**
     * Stops all three streams and the download timeout and unregisters from EventBus. The queues
     * keep their contents, but nothing drains them afterwards.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        giftNoticeThread?.dispose()
        remove_gift_disposable?.dispose()
        anim_dispoable?.dispose()
        bigAnimLoadMaxTimeDisposable?.dispose()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Runs on the main thread. When the gift dialog opens, the banner scroll view lifts 57 dp over
     * 200 ms, and it returns to 0 when the dialog closes; if sv_gift is not found, nothing moves.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(giftDialogShowBus: GiftDialogShowBus) {
        val sv = findViewById<GiftHorizontalScrollView>(R.id.sv_gift)
        val animator = sv?.animate()
        if (animator != null) {
            animator.duration = 200
            animator.translationY(if (giftDialogShowBus.isShow()) -DensityUtils.dp2px(57).toFloat() else 0f)
            animator.start()
        }
    }

    @SuppressLint("ObjectAnimatorBinding")
    fun showGift(giftNotice: GiftNotice) {
        val ll = findViewById<LinearLayout>(R.id.ll_gifts)
        // The gate counter starts again from 0 whenever no banner is shown.
        if (ll.childCount == 0) giftCount = 0
        var giftView: View? = null
        val len = ll.childCount
        for (i in 0 until len) {
            val view = ll.getChildAt(i)
            // An empty idTv tag never matches, even against an empty sameBatterId.
            if (view.getTag(R.id.idTv) != null && (view.getTag(R.id.idTv) as String).isNotEmpty() && view.getTag(R.id.idTv) as String == giftNotice.sameBatterId) {
                giftView = view
                break
            }
        }
        if (giftView == null) {
            // Before a new batch is added, the oldest banners are removed until one remains, so at
            // most two banners are shown.
            while (ll.childCount > 1) {
                removeGiftView(0)
            }
        }
        if (giftNotice.batterNum == 0) {
            // A non-combo notice always gets a new item_gift banner. It is never registered in
            // view_giftNotice, so it leaves only through the second stream's 5100 ms expiry.
            giftView = inflate(context, R.layout.item_gift, null)
            giftView.setTag(R.id.idTv, giftNotice.sameBatterId)
            val flBg: FrameLayout = giftView.findViewById(R.id.fl_bg)
            val ivBg: ImageView = giftView.findViewById(R.id.iv_bg)
            val ivHead: ImageView = giftView.findViewById(R.id.iv_head)
            val tvName: TextView = giftView.findViewById(R.id.tv_name)
            val tvSend: TextView = giftView.findViewById(R.id.tv_send)
            val ivGift: ImageView = giftView.findViewById(R.id.iv_gift)
            val llNumber: LinearLayout = giftView.findViewById(R.id.ll_gift_number)

            if (giftNotice.isMysteryMan) {
                tvName.text = context.getString(R.string.str_hide_person)
                ivHead.setImageResource(R.mipmap.ic_mystery_man_avatar)
            } else {
                tvName.text = giftNotice.giveNickname
                ImageLoader.loadAvatar(context, ivHead, giftNotice.giveHeadimgUrl)
            }

            tvSend.text = context.getString(R.string.give_to) + giftNotice.giftName
            ImageLoader.loadImage(context, ivGift, giftNotice.iconUrl)
            GiftStyleHelper.setGiftBackground(context, flBg, ivBg, llNumber, giftNotice.diamondNumTotal, giftNotice.baseNum, true)

            ll.addView(giftView)
            // The banner slides in from 500 px off the start side, mirrored for RTL, over
            // animTime.
            val animator = ObjectAnimator.ofFloat(
                giftView,
                "translationX",
                if (RtlHelper.isRtl()) 500f else -500f,
                0f
            )
            val animatorSet = AnimatorSet()
            animatorSet.playTogether(animator)
            animatorSet.duration = animTime
            animatorSet.start()

            val ta = TranslateAnimation(
                Animation.RELATIVE_TO_PARENT,
                0f,
                Animation.RELATIVE_TO_PARENT,
                1.5f,
                Animation.RELATIVE_TO_PARENT,
                0f,
                Animation.RELATIVE_TO_PARENT,
                0f
            )
            ta.duration = 500
            ta.repeatCount = 0
            ta.repeatMode = Animation.REVERSE
            ivBg.startAnimation(ta)
        } else {
            val isNewView: Boolean
            if (giftView == null) {
                giftView = inflate(context, R.layout.item_gift_combo, null)
                giftView.setTag(R.id.idTv, giftNotice.sameBatterId)
                // numberTv holds the count already shown. It is 0 when the combo starts at 1, so
                // the first step animates 0 to 1; otherwise counting resumes from batterInitNum.
                giftView.setTag(R.id.numberTv, if (giftNotice.batterInitNum == 1) 0 else giftNotice.batterInitNum)
                ll.addView(giftView)
                val flBg: View? = giftView.findViewById(R.id.fl_bg)
                val ivBg: ImageView? = giftView.findViewById(R.id.iv_bg)
                val ivHead: ImageView? = giftView.findViewById(R.id.iv_head)
                val tvName: TextView? = giftView.findViewById(R.id.tv_name)
                val tvSend: TextView? = giftView.findViewById(R.id.tv_send)
                val ivGift: ImageView? = giftView.findViewById(R.id.iv_gift)
                val ivGift2: ImageView? = giftView.findViewById(R.id.iv_gift2)
                val llGiftNumber: LinearLayout? = giftView.findViewById(R.id.ll_gift_number)
                val llComboNumber: LinearLayout? = giftView.findViewById(R.id.ll_combo_number)

                if (giftNotice.isMysteryMan) {
                    tvName?.text = context.getString(R.string.str_hide_person)
                    ivHead?.setImageResource(R.mipmap.ic_mystery_man_avatar)
                } else {
                    tvName?.text = giftNotice.giveNickname
                    ImageLoader.loadAvatar(context, ivHead, giftNotice.giveHeadimgUrl)
                }
                tvSend?.text = context.getString(R.string.give_to) + giftNotice.giftName
                ImageLoader.loadImage(context, ivGift, giftNotice.iconUrl)
                ImageLoader.loadImage(context, ivGift2, giftNotice.iconUrl)
                ivGift?.setVisibility(if (giftNotice.baseNum > 1) View.GONE else View.VISIBLE)
                ivGift2?.setVisibility(if (giftNotice.baseNum > 1) View.VISIBLE else View.GONE)
                tvName?.setMaxWidth(DensityUtils.dp2px(if (giftNotice.baseNum > 1) 90f else 150f))
                tvSend?.setMaxWidth(DensityUtils.dp2px(if (giftNotice.baseNum > 1) 90f else 150f))
                GiftStyleHelper.setGiftBackground(context, flBg, ivBg, llGiftNumber, giftNotice.diamondNumTotal, giftNotice.baseNum, giftNotice.baseNum > 1)
                isNewView = true
            } else {
                isNewView = false
            }
            // Every message updates hotTag, so the third stream reads the latest batterNum and
            // totals, even for a banner that is already registered.
            giftView?.setTag(R.id.hotTag, giftNotice)

            if (isNewView) {
                val animator = ObjectAnimator.ofFloat(
                    giftView,
                    "translationX",
                    if (RtlHelper.isRtl()) 500f else -500f, 0f
                )
                val animatorSet = AnimatorSet()
                animatorSet.playTogether(animator)
                animatorSet.duration = animTime
                animatorSet.start()
                // Registration waits for the slide-in to end, so the counter does not start while
                // the banner is still moving.
                animatorSet.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(p0: Animator) {
                    }

                    override fun onAnimationEnd(p0: Animator) {
                        view_giftNotice[giftView!!] = giftNotice
                    }

                    override fun onAnimationCancel(p0: Animator) {

                    }

                    override fun onAnimationRepeat(p0: Animator) {
                    }
                })

            } else {
                view_giftNotice[giftView] = giftNotice
            }

            if (giftView == null) return
        }
        // The second stream compares this timestamp with 5100 ms to decide when the banner
        // expires.
        giftView?.setTag(R.id.tv_time_interval, System.currentTimeMillis())
    }

    /**
     * 入口
     */
    fun showGift2(giftNotice: GiftNotice) {
        // Prank notices skip the banner queue, but any notice with an animation URL, prank or not,
        // also joins the big-animation queue.
        if (giftNotice.isPrank != 1) giftNotices.add(giftNotice)
        if (giftNotice.animationUrl.isNotEmpty()) {
            bigGiftDataList.add(giftNotice)
        }
    }

    //显示/隐藏礼物动画
    fun showGiftAnimation(giftNotice: GiftNotice) {
        // Enqueues only when the presenter is active or the screen is not a live room, and never
        // in clear-screen or concise mode. A notice that fails these checks is dropped, not
        // deferred.
        if (LivePresenter.isActive() || !LiveRoomManager.instance
                .isLiveRoom
        ) {
            //全屏清屏不显示礼物动画
            if (LiveSettingManager.instance
                    .isShowClearScreenView
            ) return
            if (LiveSettingManager.instance
                    .conciseMode
            ) return //简洁模式不显示礼物动画
            showGift2(giftNotice)
        }
    }

    /**
     * true makes the MP4 player visible and false hides it. Before the player exists, nothing
     * happens.
     */
    fun showMp4View(isGone: Boolean) {
        if (isGone) {
            mMp4AlphaPlayView?.setVisibility(View.VISIBLE)
        } else {
            mMp4AlphaPlayView?.setVisibility(View.GONE)
        }
    }

    private fun playFlashAnim(giftNotice: GiftNotice?) {
        // While another big animation plays, this returns without changes; the head stays queued
        // for a later pacing tick.
        if (giftNotice == null || giftNotice.animationUrl == null || giftNotice.animationUrl.isEmpty() || isPlayBigGift) return
        val url = giftNotice.animationUrl
        val code = giftNotice.animationCode
        // The zip path is taken only when animationCode, not the URL, contains ".zip". Otherwise
        // the gift is removed from the queue without playing.
        if (code.contains(".zip")) {
            // Within this class, isLoadSuc becomes true only in the MP4 download callback. On this
            // path, therefore, the 5-second timer is what removes the gift and clears
            // isPlayBigGift.
            isPlayBigGift = true
            StringUtils.process(url)
            isLoadSuc = false
            countDownLoadAnimTime(giftNotice)
        } else {
            removeBigGift(giftNotice)
        }
    }

    /**
     * MP4播放
     */
    private fun playMp4Anim(giftNotice: GiftNotice?) {
        if (giftNotice == null || giftNotice.animationUrl == null || giftNotice.animationUrl.isEmpty() || isPlayBigGift) return
        isPlayBigGift = true
        isLoadSuc = false
        // The player is created only once. If the context is not an AppCompatActivity, it is
        // created but not added to any window.
        if (mMp4AlphaPlayView == null) {
            mMp4AlphaPlayView = Mp4AlphaPlayView(context)
            mMp4AlphaPlayView?.elevation = 1f
            val activity = context as? AppCompatActivity
            val mDecorView = activity?.window?.decorView as? ViewGroup
            mDecorView?.addView(mMp4AlphaPlayView)
        }
        // The timeout is armed before playback is requested, so a download that never reports back
        // still frees the queue after 5 s.
        countDownLoadAnimTime(giftNotice)
        mMp4AlphaPlayView?.playAlphaMp4Anim(giftNotice.animationUrl, 0, false, object : Mp4AlphaPlayView.PlayerAction {
            override fun onStart() {
            }

            // Every completion, finished or not, removes this gift and lets the next pacing tick
            // start another.
            override fun onComplete(isFinish: Boolean) {
                removeBigGift(giftNotice)
            }

            override fun onDownloadFinished(isSuccess: Boolean) {
                // Set whether or not the download succeeded, so the timeout no longer removes the
                // gift.
                isLoadSuc = true
                //动画异步加载，下载完成的大礼物动画不在播放队列中停止播放
                if (!bigGiftDataList.contains(giftNotice)) {
                    // If this gift has already left the queue, for example through the timeout,
                    // the player is told not to play it.
                    mMp4AlphaPlayView?.setCanPlay(false)
                }
            }
        }, true)
    }

    /**
     * 移除与大礼物相关的参数
     */
    private fun removeBigGift(giftNotice: GiftNotice?) {
        // The flag is cleared first, even for null, so the next pacing tick may start another
        // animation.
        isPlayBigGift = false
        if (giftNotice == null) return
        // Matching uses GiftNotice equality, and only the first equal entry is removed.
        if (bigGiftDataList.contains(giftNotice)) {
            bigGiftDataList.remove(giftNotice)
        }
    }

    /**
     * Removes a banner from ll_gifts and from view_giftNotice immediately, so the counter stream
     * stops touching it. It then plays out_anim on the banner, and giftCount drops animTime ms
     * later.
     */
    private fun removeGiftView(index: Int) {
        val ll = findViewById<LinearLayout>(R.id.ll_gifts)
        // With no banners this returns quietly; otherwise the index is assumed to be valid.
        if (ll.childCount < 1) {
            return
        }
        val view = ll.getChildAt(index)
        ll.removeViewAt(index)
        view_giftNotice.remove(view)
        val animation = AnimationUtils.loadAnimation(context, R.anim.out_anim)
        animation.setAnimationListener(OutAnimationListener())
        view.startAnimation(animation)
        postDelayed({ giftCount-- }, animTime)
    }

    private class OutAnimationListener : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation) {}

        override fun onAnimationEnd(animation: Animation) {}

        override fun onAnimationRepeat(animation: Animation) {}
    }
}
