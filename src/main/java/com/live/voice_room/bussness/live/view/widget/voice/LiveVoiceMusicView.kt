/*
 * Shows a vertical list of sound effects in which tapping an item's play icon marks it as playing
 * and reports it to the listener. Only one item is meant to play at a time. When its play time has
 * elapsed, a timer clears the item's playing flag. Each list redraw rebinds every row, showing an
 * animated GIF for the selected item and a static start icon for the others. The list and adapter
 * are built in onFinishInflate, so callers must wait for inflation before calling clearPlayAnim.
 */
package com.live.voice_room.bussness.live.view.widget.voice

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fengyou.books.R
import com.hray.library.util.rx.RxLifecycleUtils
import com.live.voice_room.bussness.live.LiveConstance
import com.live.voice_room.bussness.live.view.dialog.SoundEffectDialog
import kotlinx.android.synthetic.main.dialog_live_sound_effect2.view.*
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import image.ImageLoader

class LiveVoiceMusicView @JvmOverloads constructor(
    context: Context, attr: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attr, defStyleAttr) {
    /**
     * Holds the single pending end-of-play timer, so a new selection can cancel the previous one.
     */
    private var disposable: Disposable? = null
    private var lastSelectPosition = 0
    private lateinit var adapter: BaseQuickAdapter<SoundEffectDialog.SoundEffectItem, BaseViewHolder>
    /**
     * Must be assigned before the first tap on a play icon, or the click handler throws because
     * the property is still uninitialized.
     */
    lateinit var onActionListener: OnMusicSelectListener

    interface OnMusicSelectListener {
        fun onSelect(item: SoundEffectDialog.SoundEffectItem?)
    }

    /**
     * Clears the item's playing state once its play time has elapsed.
     */
    @SuppressLint("AutoDispose")
    private fun lateTimePlayEnd(item: SoundEffectDialog.SoundEffectItem) {
        // Disposing first means an earlier item's timer cannot fire later and clear or redraw the
        // state of the newly selected item.
        disposable?.dispose()
        disposable = Observable.timer(item.playTime.toLong(), TimeUnit.MILLISECONDS)
            .compose(RxLifecycleUtils.applySchedulers())
            .subscribe { aLong: Long? ->
                if (item.isSelect) {
                    // For example, an item with a playTime of 2000 switches from the GIF back to
                    // the start icon about 2000 ms after it is tapped.
                    item.isSelect = false
                    adapter.notifyDataSetChanged()
                }
            }
    }

    /**
     * Relies on the adapter having been created in onFinishInflate, so calling this earlier throws
     * an uninitialized-property error.
     */
    fun clearPlayAnim() {
        for (soundEffect in LiveConstance.getSoundEffects()) {
            soundEffect.isSelect = false
        }
        adapter.notifyDataSetChanged()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // onFinishInflate only runs when this view is inflated from layout XML, so the list and
        // adapter exist only for instances declared in a layout.
        inflate(context, R.layout.dialog_live_sound_effect2, this)
        lastSelectPosition = 0
        val linearLayoutManager = LinearLayoutManager(context)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        rv.layoutManager = linearLayoutManager
        adapter = object :
            BaseQuickAdapter<SoundEffectDialog.SoundEffectItem, BaseViewHolder>(R.layout.live_sound_effect_item) {
            protected override fun convert(
                helper: BaseViewHolder,
                item: SoundEffectDialog.SoundEffectItem,
            ) {
                helper.getView<AppCompatTextView>(R.id.soundEffectTv).text =
                    context.getString(item.soundName)
                val view = helper.getView<ImageView>(R.id.soundEffectPlayIv)
                if (item.isSelect) {
                    ImageLoader.loadGif(context, view, R.mipmap.playing)
                } else {
                    ImageLoader.loadImage(context, view, R.mipmap.ic_square_record_voice_start)
                }
                helper.getView<AppCompatImageView>(R.id.soundEffectPlayIv)
                    .setOnClickListener(View.OnClickListener { v: View? ->
                        if (!item.isSelect) {
                            lateTimePlayEnd(item)
                            // Clears the playing flag on every entry from getSoundEffects before
                            // marking the tapped item, keeping at most one item flagged.
                            for (soundEffect in LiveConstance.getSoundEffects()) {
                                soundEffect.isSelect = false
                            }
                            item.isSelect = true
                            onActionListener.onSelect(item)
                            adapter.notifyDataSetChanged()
                        }
                    })
            }
        }
        rv.adapter = adapter
        adapter.setList(LiveConstance.getSoundEffects())
    }
}
