/*
 * Shows gifts in a horizontal strip that repeats without end and creeps sideways on a timer,
 * except while the user drags it. showGiftList stops any running timer and installs a new adapter.
 * It restarts the timer only when the list is non-empty, and detaching from the window stops it.
 * The adapter reports Int.MAX_VALUE items and maps each position back into the list by modulo, so
 * scrolling never reaches an end. The scroll listener and the timer callback share the
 * isUserTouchRv flag.
 */
package com.live.voice_room.bussness.live.features.box.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fengyou.books.R
import com.hray.library.util.rx.RxLifecycleUtils
import com.live.voice_room.bussness.live.features.box.data.bean.KoiConfig
import image.ImageLoader
import kotlinx.android.synthetic.main.live_box_view_gift_wheel.view.*
import java.util.concurrent.TimeUnit
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

class BoxGiftWheelView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private var isUserTouchRv = false
    private var wheelDisposable: Disposable? = null

    init {
        inflate(context, R.layout.live_box_view_gift_wheel, this)
        rv.layoutManager = LinearLayoutManager(context).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }
        rv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // The flag is true only during a drag; settling or idle clears it, so the timer
                // nudges the strip again as soon as the finger lifts.
                isUserTouchRv = newState == RecyclerView.SCROLL_STATE_DRAGGING
            }
        })
    }

    /**
     * 开启滚轮动画
     */
    private fun starWheelAnim() {
        // The period is 8000 microseconds, or 8 ms: about 125 ticks a second at 1 px each, roughly
        // 125 px/s. This assignment replaces the stored subscription, so callers dispose the
        // previous one first.
        wheelDisposable = Observable.interval(8000, TimeUnit.MICROSECONDS)
            .compose(RxLifecycleUtils.applySchedulers())
            .subscribe {
                if (!isUserTouchRv) rv.scrollBy(1, 0)
            }
    }

    /** Starts the wheel turning again after a draw (stopped while the draw played). */
    fun restorationWorkerAnim() {
        // Disposing first keeps two timers from scrolling at once, which would double the speed.
        wheelDisposable?.dispose()
        starWheelAnim()
    }

    /** Brings the prizes' start back into view, so the won prizes show at the front. */
    fun showWinningAnim() {
        rv.smoothScrollToPosition(0)
    }

    private fun stopWheelAnim() {
        wheelDisposable?.dispose()
        // stopScroll also halts a smooth scroll that is still running, such as the one started by
        // showWinningAnim.
        rv.stopScroll()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopWheelAnim()
    }

    fun showGiftList(list: MutableList<KoiConfig.Gift>?) {
        stopWheelAnim()
        // An empty adapter still reports Int.MAX_VALUE rows, all bound with no gift, and the timer
        // stays off.
        if (list.isNullOrEmpty()) {
            rv.adapter = GiftAdapter(mutableListOf())
            return
        }

        rv.adapter = GiftAdapter(list)
        starWheelAnim()
    }

    inner class GiftAdapter(var gifts: MutableList<KoiConfig.Gift>?) :
        RecyclerView.Adapter<GiftViewHolder>() {

        override fun getItemCount(): Int {
            // Reports a practically endless count so the strip can always scroll further;
            // onBindViewHolder folds each position back into the real list.
            return Int.MAX_VALUE
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GiftViewHolder {
            val view =
                LayoutInflater.from(context)
                    .inflate(R.layout.live_box_view_gift_wheel_item, parent, false)
            return GiftViewHolder(view)
        }

        override fun onBindViewHolder(holder: GiftViewHolder, position: Int) {
            val listSize = gifts?.size ?: 0
            // With 5 gifts, position 12 maps to 12 % 5 = 2, the third gift; with no gifts the
            // index is 0 and getOrNull yields null.
            val finallyPosition = if (listSize > 0) (position % listSize) else 0
            holder.nameView.text = gifts?.getOrNull(finallyPosition)?.giftName ?: ""
            ImageLoader.loadImage(
                context,
                holder.iconView,
                gifts?.getOrNull(finallyPosition)?.giftIcon ?: "",
                R.mipmap.ic_test_gift
            )
        }
    }


    inner class GiftViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameView: TextView = itemView.findViewById(R.id.giftNameTv)
        val iconView: ImageView = itemView.findViewById(R.id.giftImg)
    }

}
