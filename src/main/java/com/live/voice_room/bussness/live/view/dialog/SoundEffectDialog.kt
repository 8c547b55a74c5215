/*
 * Shows the shared sound-effect list in a vertical RecyclerView, where tapping a row's play icon
 * marks that effect as playing, shows a GIF on it and reports the choice. A timer then clears the
 * mark after the effect's playTime. onCreate builds the adapter and loads the items, and
 * onPlayClick clears every flag, sets the tapped one, starts the timer and refreshes the list. The
 * isSelect flags on the items from LiveConstance.getSoundEffects() and the single disposable are
 * the state that onPlayClick, the timer and onDismiss all read or change.
 */
package com.live.voice_room.bussness.live.view.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fengyou.books.R
import com.hray.library.util.rx.RxLifecycleUtils
import com.live.voice_room.bussness.live.LiveConstance
import com.lxj.xpopup.core.BottomPopupView
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import com.fengyou.books.R.id as ViewIds
import image.ImageLoader
import java.util.concurrent.TimeUnit

/**
 * Bottom sheet listing LiveConstance.getSoundEffects(). Selection lives on those shared items,
 * so it outlasts this popup unless cleared on dismiss.
 */
class SoundEffectDialog(context: Context) : BottomPopupView(context) {

    private lateinit var adapter: BaseQuickAdapter<SoundEffectItem, BaseViewHolder>

    private var lastSelectPosition = 0

    interface OnSoundSelectListener {
        fun onSoundSelected(item: SoundEffectItem)
    }


    /**
     * Optional; onPlayClick skips the callback while it is unassigned.
     */
    private lateinit var onActionListener: OnSoundSelectListener

    /**
     * Holds the one pending play-end timer, so only the timer from the most recent new selection
     * can clear a flag.
     */
    private var disposable: Disposable? = null

    override fun getImplLayoutId(): Int {
        return R.layout.live_sound_effect_dialog
    }

    override fun onCreate() {
        super.onCreate()
        lastSelectPosition = 0
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = RecyclerView.VERTICAL
        findViewById<RecyclerView>(ViewIds.recyclerView).layoutManager = layoutManager

        adapter = object : BaseQuickAdapter<SoundEffectItem, BaseViewHolder>(R.layout.live_sound_effect_item){

            // The icon is derived only from isSelect, so any flag change shows up only after
            // notifyDataSetChanged rebinds the rows.
            override fun convert(holder: BaseViewHolder, item: SoundEffectItem) {
                holder.getView<AppCompatTextView>(R.id.soundEffectTv)
                    .text = context.getString(item.soundName)

                val imageView = holder.getView<ImageView>(R.id.soundEffectPlayIv)
                if(item.isSelect) {
                    ImageLoader.loadGif(context,imageView, R.mipmap.playing)
                }else {
                    ImageLoader.loadImage(context,imageView, R.mipmap.icon_sound_effect_play)
                }

                // The click listener is set again on every bind, so it always captures the item
                // currently bound to this holder.
                holder.getView<AppCompatImageView>(R.id.soundEffectPlayIv).setOnClickListener {
                    onPlayClick(item,this@SoundEffectDialog, it)
                }
            }
        }
        findViewById<RecyclerView>(ViewIds.recyclerView).adapter = adapter

        // The adapter gets the shared list itself, so flags changed through getSoundEffects()
        // elsewhere appear on the next refresh.
        adapter.setList(LiveConstance.getSoundEffects())
    }

    @SuppressLint("AutoDispose")
    private fun lateTimePlayEnd(item: SoundEffectItem) {
        // Cancelling the previous timer first stops an older tap from clearing a newer selection
        // before its own playTime has passed.
        disposable?.dispose()
        // 播放时长结束后取消选中状态
        disposable = Observable.timer(item.playTime.toLong(), TimeUnit.MILLISECONDS)
            .compose(RxLifecycleUtils.applySchedulers())
            .subscribe {
                // The flag may already be false, for example after onDismiss reset it, and then
                // the list is left as it is. With a playTime of 3000 the flag clears 3 s after the
                // tap unless another effect is tapped first.
                if (item.isSelect) {
                    item.isSelect = false
                    adapter.notifyDataSetChanged()
                }
            }
    }

    private fun onPlayClick(item: SoundEffectItem, dialog: SoundEffectDialog, view: View) {
        // Tapping the effect that is already playing does nothing, so the timer is not restarted
        // and the listener is not called again.
        if(!item.isSelect){
            lateTimePlayEnd(item)
            // Every shared item is cleared before the tapped one is set, which keeps at most one
            // effect selected.
            for(soundEffectItem in LiveConstance.getSoundEffects()) {
                soundEffectItem.isSelect = false
            }
            item.isSelect = true
            if (dialog::onActionListener.isInitialized) {
                dialog.onActionListener.onSoundSelected(item)
            }
            dialog.adapter.notifyDataSetChanged()
        }
    }

    override fun onDismiss() {
        super.onDismiss()
        // This resets every shared flag, so the next popup opens with no row showing the playing
        // GIF.
        for(soundEffectItem in LiveConstance.getSoundEffects()) {
            soundEffectItem.isSelect = false
        }
    }


    /**
     * The mutable isSelect is shared by every popup that reads LiveConstance.getSoundEffects(),
     * and playTime is read as milliseconds by lateTimePlayEnd.
     */
    data class SoundEffectItem(
        /**
        音效名称的字符串资源
         */
        val soundName : Int,

        /**
        音演的生资源地址
         */
        val soundRawId : Int,
        /*
        音演的路径
         */
        val soundPath : String,

        var isSelect : Boolean,


        val playTime: Int
    )

    companion object
}
