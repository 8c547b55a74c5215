/*
 * Plays queued joke effects over the live room screen. Each request flies an icon from near the
 * bottom-right corner to the target user's seat, then vibrates the device, plays a blast clip and,
 * one second later, posts an EventBus event carrying that user's id. Callers reach the one
 * instance through getController and feed it with enqueueJoke. The first request plays at once,
 * and a 3-second interval timer plays the rest, one per tick. All requests share one full-screen
 * FrameLayout overlay on the live activity's content view. showItem creates it on demand, and the
 * first tick that finds the queue empty removes it and stops the timer.
 */
package joke

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Path
import android.graphics.PathMeasure
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView

import com.fengyou.books.R
import com.hray.library.util.rx.RxLifecycleUtils
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.manager.LiveVoiceLinkerManager
import com.live.voice_room.bussness.live.manager.LiveVoiceMarryManager
import com.live.voice_room.bussness.live.view.activity.LiveNewActivity
import com.live.voice_room.bussness.live.view.widget.voice.LiveVoiceLinkerView
import com.live.voice_room.common.widget.Mp4AlphaPlayView

import java.util.concurrent.TimeUnit

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus
import stack.ActivityStack
import we.DensityUtils

/**
 * 恶搞动画控制器：
 * 1. 缓存事件，同一时间只播放一个，新的请求在队列里等待；
 * 2. 飞行动画一条抛物线；
 * 3. 命中麦位后振动并播放爆炸动画；
 * 4. 爆炸动画使用 mp4+alpha 播放。
 */
class JokeAnimationController private constructor() {
    /**
     * Holds requests waiting for a timer tick, oldest first. The head is taken by both enqueueJoke
     * and onTimerTick, and showItem may remove an entry or clear the whole queue.
     */
    private val itemQueue: MutableList<JokeItemObject> = mutableListOf()
    /**
     * While this is non-null the interval timer is running, and enqueueJoke then leaves new items
     * in the queue instead of playing them at once.
     */
    private var timerDisposable: Disposable? = null
    private var vibrator: Vibrator? = null
    /**
     * A reused two-slot buffer that PathMeasure.getPosTan fills with x and y on every animation
     * frame, so frames allocate no new arrays.
     */
    private val position = FloatArray(2)
    /**
     * The overlay that hosts the flying icons and blast views. It is null until showItem creates
     * it and goes back to null when an empty-queue tick tears it down.
     */
    private var container: FrameLayout? = null

    // 起点位于屏幕右下角
    private var startX = 0f
    /**
     * A start value of 0f means the start point is not computed yet; enqueueJoke fills both values
     * on its first call and never recomputes them.
     */
    private var startY = 0f

    /**
     * If no timer is running, the new item is played immediately and then taken off the queue. In
     * every case the method ensures an interval timer exists to play whatever arrives later.
     */
    fun enqueueJoke(itemObject: JokeItemObject) {
        itemQueue.add(itemObject)
        // startX sits 100 dp left of the screen's right edge, and startY sits 50 dp above the
        // bottom plus the status bar height. For example, if dp2px(100f) returns 300 on a
        // 1080-pixel-wide screen, startX is 780.
        if (startX == 0f) {
            startX = DensityUtils.screenWidth().toFloat() - DensityUtils.dp2px(100f)
            startY = (DensityUtils.getScreenHeight() - DensityUtils.dp2px(50f)).toFloat() + DensityUtils.getStatusBarHeight()
        }
        // With no timer running, the queue was empty before this call, so the size is exactly 1
        // and index 0 is the item just added. showItem may already have removed it, or cleared the
        // queue, which is why removal is guarded.
        if (timerDisposable == null && itemQueue.size <= 1) {
            showItem(itemQueue[0])
            if (itemQueue.isNotEmpty()) {
                itemQueue.removeAt(0)
            }
        }
        // The timer starts after any immediate play, so an item queued right behind it waits a
        // full 3000 ms. A running timer is never restarted here.
        if (timerDisposable == null) {
            // 每 3 秒取出一个播放，队列为空时移除容器并停止计时
            timerDisposable = Observable.interval(3000, TimeUnit.MILLISECONDS)
                .compose(RxLifecycleUtils.applySchedulers())
                .subscribe(this::onTimerTick)
        }
    }

    /**
     * Plays the head of the queue and removes it only if the same object (===) is still at the
     * head. showItem may already have dropped it, or cleared the queue, and the check stops a
     * different item from being removed unplayed.
     */
    private fun onTimerTick(l: Long?) {
        if (itemQueue.size > 0) {
            val item = itemQueue[0]
            showItem(item)
            if (itemQueue.isNotEmpty() && itemQueue[0] === item) {
                itemQueue.removeAt(0)
            }
        } else {
            // Teardown empties the overlay, detaches it from its parent and nulls it, so the next
            // showItem builds a fresh one on whatever live activity exists then.
            if (container != null) {
                container!!.removeAllViews()
                val parent = container?.parent as? ViewGroup
                if (parent != null) {
                    parent.removeView(container)
                }
                container = null
            }
            // Nulling the disposable lets the next enqueueJoke see an idle controller, play its
            // item at once and start a new timer.
            timerDisposable?.dispose()
            timerDisposable = null
        }
    }

    /**
     * Only the first seat position gets the blast. The event follows 1000 ms later, about 1640 ms
     * after the flight started.
     */
    private fun triggerExplosion(targetView: List<IntArray>, itemObject: JokeItemObject) {
        if (targetView.isEmpty()) {
            return
        }
        vibrate()
        playBlastAnimation(targetView[0])
        Handler(Looper.myLooper()!!)
            .postDelayed({ notifyJokeSent(itemObject) }, 1000)
    }

    /**
     * Stops any vibration still running from vibrate() before posting the event with the giver's
     * user id.
     */
    private fun notifyJokeSent(itemObject: JokeItemObject) {
        vibrator?.cancel()
        EventBus.getDefault().post(LiveVoiceLinkerView.PlayJokeEventBus(itemObject.giveUserId))
    }

    /**
     * The animated value is a distance along the path, from 0 to its full length. Setting x and y
     * directly places the view's top-left corner on the curve and overrides the gravity and
     * margins it was added with.
     */
    private fun moveSourceView(pathMeasure: PathMeasure, sourceView: View, animation: ValueAnimator) {
        val value = animation.animatedValue as Float
        pathMeasure.getPosTan(value, position, null)
        sourceView.setX(position[0])
        sourceView.setY(position[1])
    }

    /**
     * A seat position list is read as x at index 0 and y at index 1. The anchor maps to entry 0,
     * and each linker row whose userId matches maps to entry seatNum. The result may be empty,
     * which skips the effect, or hold one user twice if the anchor also appears among the linkers.
     */
    private fun findTargetPositions(itemObject: JokeItemObject): List<IntArray> {
        val target: MutableList<IntArray> = ArrayList()
        val localList = LiveVoiceLinkerManager.getInstance().userImgLocalList
        if (itemObject.giveUserId == LiveRoomManager.getInstance().anchorId) {
            target.add(localList[0])
        }
        for (linerBean in LiveVoiceLinkerManager.getInstance().linerList) {
            if (linerBean.userId == itemObject.giveUserId) {
                target.add(localList[linerBean.seatNum])
            }
        }
        return target
    }

    /**
     * Builds a 40 dp square icon with 6 dp padding, anchored 10 dp above the bottom and 60 dp from
     * the end of the overlay. The overlay is forced left-to-right, so end means the right edge.
     */
    private fun createJokeView(): View {
        val view = ImageView(container?.context)
        view.setPadding(
            DensityUtils.dp2px(6f),
            DensityUtils.dp2px(6f),
            DensityUtils.dp2px(6f),
            DensityUtils.dp2px(6f)
        )
        view.setImageResource(R.mipmap.ic_live_joke)
        val params = FrameLayout.LayoutParams(
            DensityUtils.dp2px(40f),
            DensityUtils.dp2px(40f)
        )
        params.gravity = Gravity.BOTTOM or Gravity.END
        params.bottomMargin = DensityUtils.dp2px(10f)
        params.marginEnd = DensityUtils.dp2px(60f)
        container?.addView(view, params)
        return view
    }

    /**
     * Looked up from the activity stack on every access, so it reflects whichever LiveNewActivity
     * is registered at that moment, or null.
     */
    private val liveActivity: Activity?
        get() = ActivityStack.getInstance().getActivity(LiveNewActivity::class.java)

    /**
     * Returns the activity's android.R.id.content root, or null when no live activity is
     * registered.
     */
    private val contentView: ViewGroup?
        get() {
            val activity = liveActivity ?: return null
            return activity.window.decorView.findViewById<View>(android.R.id.content) as ViewGroup
        }

    /**
     * Creates the overlay on first use. If no live activity exists, the item is dropped through
     * data-class equality, which removes the first queued entry with the same giveUserId.
     */
    fun showItem(itemObject: JokeItemObject) {
        if (container == null) {
            if (liveActivity == null) {
                itemQueue.remove(itemObject)
                return
            }
            container = FrameLayout(liveActivity!!)
            // Fixing the direction to left-to-right makes marginStart and Gravity.END mean left
            // and right, which the blast placement and icon anchoring depend on.
            container!!.layoutDirection = View.LAYOUT_DIRECTION_LTR
            val contentView: ViewGroup? = this.contentView
            if (contentView == null) {
                return
            }
            contentView.addView(container, FrameLayout.LayoutParams(-1, -1))
        }
        // A voice-marry room in state 4 discards this item and the whole queue. The overlay stays
        // until the next empty-queue tick removes it.
        if (LiveRoomManager.getInstance().isVoiceMarryRoom
            && LiveVoiceMarryManager.getInstance().currState == 4
        ) {
            itemQueue.clear()
            return
        }
        animateJoke(itemObject)
    }

    /**
     * Does nothing when the giver has no seat position. Otherwise it adds an icon, flies it to the
     * first position and schedules the explosion.
     */
    private fun animateJoke(itemObject: JokeItemObject) {
        val target = findTargetPositions(itemObject)
        if (target.isEmpty()) {
            return
        }
        val view: View = createJokeView()
        val flyAnimator = buildFlyAnimator(view, target[0])
        // Only the flying icon is removed when the flight ends. Blast views stay in the overlay
        // until the empty-queue teardown.
        flyAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                if (container != null) {
                    container!!.removeView(view)
                }
            }
        })
        flyAnimator.start()
        // 飞行动画时长 720ms，在第 640ms 处触发爆炸
        Handler(Looper.myLooper()!!)
            .postDelayed({ triggerExplosion(target, itemObject) }, 640)
    }

    /**
     * Centers a 375 dp square clip view 32 dp right of and below the seat position's x and y. For
     * example, if dp2px(32f) is 96 and dp2px(375f) is 1125, a seat at (100, 400) gives a center of
     * (196, 496), a top margin of 496 - 562 = -66 and a start margin of 196 - 562 = -366. So the
     * margins can go negative.
     */
    private fun playBlastAnimation(targetView: IntArray) {
        val centerX: Int = targetView[0] + DensityUtils.dp2px(32f)
        val centerY: Int = targetView[1] + DensityUtils.dp2px(32f)
        val animView: Mp4AlphaPlayView = Mp4AlphaPlayView(container!!.context)
        val size: Int = DensityUtils.dp2px(375f)
        val params = FrameLayout.LayoutParams(size, size)
        params.topMargin = centerY - DensityUtils.dp2px(375f) / 2
        params.marginStart = centerX - DensityUtils.dp2px(375f) / 2
        container?.addView(animView, params)
        animView.playAlphaMp4Anim("https://cdn.example/kimg/gift/prank/baozha.mp4.zip")
    }

    /**
     * The end point is 12 dp past the seat position on both axes. The curve's control point takes
     * the horizontal midpoint and the end's y, so the icon arrives moving horizontally. For
     * example, with start (780, 2000) and end (200, 500), the control point is (490, 500).
     */
    private fun buildFlyAnimator(sourceView: View, targetView: IntArray): AnimatorSet {
        val scaleXHolder: PropertyValuesHolder = PropertyValuesHolder.ofFloat("scaleX", 1f, 2f, 1f)
        val scaleYHolder: PropertyValuesHolder = PropertyValuesHolder.ofFloat("scaleY", 1f, 2f, 1f)
        val rotationHolder: PropertyValuesHolder = PropertyValuesHolder.ofFloat("rotation", 0f, -360f * 2)
        val endX: Float = targetView[0] + DensityUtils.dp2px(12f).toFloat()
        val endY: Float = targetView[1] + DensityUtils.dp2px(12f).toFloat()
        val path = Path()
        path.moveTo(startX, startY)
        path.quadTo((startX + endX) / 2, endY, endX, endY)
        val pathMeasure = PathMeasure(path, false)
        val posAnimator: ValueAnimator = ValueAnimator.ofFloat(0f, pathMeasure.length)
        posAnimator.interpolator = LinearInterpolator()
        posAnimator.duration = 360 * 2
        posAnimator.addUpdateListener { animation ->
            moveSourceView(
                pathMeasure, sourceView, animation
            )
        }
        // Over the same 720 ms the icon scales from 1 to 2 and back to 1, and turns two full turns
        // counter-clockwise while moving.
        val infoAnimator: ObjectAnimator =
            ObjectAnimator.ofPropertyValuesHolder(sourceView, scaleXHolder, scaleYHolder, rotationHolder)
        infoAnimator.duration = 360 * 2
        val animatorSet = AnimatorSet()
        // The set's interpolator is applied to both child animators, and play().with() starts the
        // two together.
        animatorSet.interpolator = AccelerateInterpolator()
        animatorSet.play(infoAnimator).with(posAnimator)
        return animatorSet
    }

    /**
     * Keeps the Vibrator in a field so notifyJokeSent can cancel it. It vibrates for 150 ms only
     * when the device has a vibrator and runs API 26 or later; otherwise nothing happens.
     */
    private fun vibrate() {
        val systemService: Any? =
            container?.context?.getSystemService(Context.VIBRATOR_SERVICE)
        this.vibrator = systemService as? Vibrator
        if (this.vibrator?.hasVibrator() == true && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.vibrator?.vibrate(VibrationEffect.createOneShot(150, VibrationEffect.DEFAULT_AMPLITUDE))
        }
    }

    /**
     * The return type is nullable, but the holder's value is a non-null val, so callers always
     * receive the same instance.
     */
    companion object {
        fun getController(): JokeAnimationController? {
            return ControllerHolder.controller
        }
    }

    /**
     * The JVM initializes this holder on first access, which creates the controller lazily. The
     * controller keeps its overlay view until the empty-queue teardown nulls it.
     */
    private object ControllerHolder {
        @SuppressLint("StaticFieldLeak")
        val controller: JokeAnimationController = JokeAnimationController()
    }


    /**
     * Identifies whose seat is targeted and is sent in the event. As a data class, two requests
     * for the same user are equal.
     */
    data class JokeItemObject(
        val giveUserId: Long
    )
}
