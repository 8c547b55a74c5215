/*
 * Shows a panel that, each time it is made visible, requests the joke gift list and shows it as a
 * horizontal row, and hides itself when the back button is pressed. showPlayerView sets the view
 * visible and starts the request. A non-empty result goes to showImgList, which fits a fresh
 * GiftAdapter and layout manager to the RecyclerView. GiftAdapter sizes each cell from the screen
 * width and picks a background and label by gift type.
 */
package com.live.voice_room.bussness.live.features.joke.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fengyou.books.R
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.rx.RxLifecycleUtils
import com.live.voice_room.bussness.live.features.joke.data.JokeApi
import com.live.voice_room.bussness.live.features.joke.data.bean.JokeGiftBean
import ff.ViewClickUtil
import nk.StringUtils
import com.fengyou.books.R.id as ViewIds
import we.DensityUtils
import image.ImageLoader
import com.hray.library.util.http.HttpObserver

class JokePlayerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Called after the back button has hidden the view; when null, nobody is notified.
     */
    var backListener: (() -> Unit)? = null

    init {
        inflate(context, R.layout.live_joke_view_play, this)
        ViewClickUtil.scalePress(findViewById<ImageView>(ViewIds.backBtn), 0.84f, 200L)
        findViewById<ImageView>(ViewIds.backBtn).setOnClickListener {
            // The view is hidden before the listener runs, so the listener already sees it as
            // GONE.
            visibility = View.GONE
            backListener?.invoke()
        }
    }

    private fun getGiftList() {
        // The safe calls mean nothing is subscribed when the API returns null.
        JokeApi.getInstance().jokeGiftList(null)
            ?.`as`(RxLifecycleUtils.bindLifecycle<List<JokeGiftBean>>())
            ?.subscribe(object : HttpObserver<List<JokeGiftBean>>() {
                override fun onSuccess(resource: List<JokeGiftBean>?) {
                    // A null or empty response skips showImgList, so the list keeps whatever it
                    // showed before.
                    resource?.takeUnless { it.isEmpty() }?.let {
                        showImgList(it)
                    }
                }

                override fun onError(exception: HttpErrorException?) {
                    // Errors are ignored; the list simply stays empty.
                }
            })
    }

    private fun showImgList(list: List<JokeGiftBean>) {
        // Every call builds a new adapter and layout manager, so a repeat load replaces the row
        // instead of adding to it.
        val adapter = GiftAdapter()
        findViewById<RecyclerView>(ViewIds.giftRecycler).adapter = adapter
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = RecyclerView.HORIZONTAL
        findViewById<RecyclerView>(ViewIds.giftRecycler).layoutManager = layoutManager
        adapter.setList(list)
    }

    fun showPlayerView() {
        visibility = View.VISIBLE
        // No result is cached; each show sends a new request.
        getGiftList()
    }

    class GiftAdapter : BaseQuickAdapter<JokeGiftBean, BaseViewHolder>(R.layout.live_joke_player_gift_item) {
        override fun convert(holder: BaseViewHolder, item: JokeGiftBean) {
            // Width example: with a 1080px screen and dp2px(44f) giving 132px, each cell is (1080
            // - 132) / 4 = 237px wide, using integer division.
            val rootView = holder.getView<ConstraintLayout>(R.id.rootView)
            // Four items fit the screen width; every item except the last gets an end margin
            val layoutParams =
                ConstraintLayout.LayoutParams(
                    (DensityUtils.screenWidth() - DensityUtils.dp2px(44f)) / 4,
                    DensityUtils.dp2px(116f)
                )
            // The item's position comes from indexOf on the adapter data, so only the entry found
            // at the last index skips the 4dp margin.
            if (data.indexOf(item) != data.size - 1) {
                layoutParams.marginEnd = DensityUtils.dp2px(4f)
            }
            rootView.layoutParams = layoutParams
            ImageLoader.loadImage(context, holder.getView<ImageView>(R.id.giftImg), item.iconUrl)
            holder.setText(R.id.giftNameTv, item.giftName)
            holder.setText(
                R.id.diamondTv, context.getString(
                    R.string.joke_diamond_format,
                    StringUtils.formatNumber(item.diamondNum.toString())
                )
            )
            val bgImg = holder.getView<ImageView>(R.id.bgView)
            val typeNameTv = holder.getView<TextView>(R.id.typeNameTv)
            // isJokeGift is checked first, so a gift flagged both ways shows as a joke gift. The
            // else branch clears the image and text so a recycled holder does not keep the
            // previous item's look.
            if (item.isJokeGift) {
                bgImg.setImageResource(R.mipmap.ic_joke_jokegift_bg)
                typeNameTv.text = context.getString(R.string.joke2)
            } else if (item.isSaveGift) {
                bgImg.setImageResource(R.mipmap.ic_joke_savegift__bg)
                typeNameTv.text = context.getString(R.string.joke_save)
            } else {
                bgImg.setImageDrawable(null)
                typeNameTv.text = ""
            }
        }
    }
}
