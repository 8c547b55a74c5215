/*
 * A view that lists gifts in a four-column grid and tracks which one is selected. getGifts loads
 * the list, drops gifts of type 90 unless the current activity is LiveNewActivity, and restores
 * the selection by gift id. It then fills the adapter and tells the listener about the load and
 * the selection. Binding a row highlights and pulses the selected item and reports it through
 * onSelectedItemBound. Type 90 rows show a countdown and a count and are reported through
 * onFreeGiftBound. Tapping the empty view reloads using the last requested gift id.
 */
package com.live.voice_room.bussness.live.view.dialog.gift

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fengyou.books.R
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.rx.RxLifecycleUtils
import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.data.bean.GiftInfo
import com.live.voice_room.bussness.live.view.activity.LiveNewActivity
import ff.setClickListener
import stack.ActivityStack
import com.fengyou.books.R.id as ViewIds
import androidx.core.content.ContextCompat
import image.ImageLoader
import com.hray.library.util.http.HttpObserver
import app.anim.PulseAnimator
import app.time.TimeFormatter

/**
 * 礼物列表
 */
class GiftItemView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) :
    ConstraintLayout(context, attrs, defStyleAttr) {
    /**
     * Cleared and refilled on each successful load; the same list object goes to the listener and
     * to the adapter.
     */
    val giftInfoList: MutableList<GiftInfo> = ArrayList()
    /**
     * Index into giftInfoList, starting at 0 so the first gift is selected; a reload does not
     * reset it.
     */
    private var selGiftPos = 0

    /**
     * The last id passed to getGifts, kept so the empty view's retry restores the same selection.
     */
    private var gift_id: Int = 0

    private var giftAdapter: BaseQuickAdapter<GiftInfo, BaseViewHolder>? = null
    fun getGiftAdapter(): BaseQuickAdapter<GiftInfo, BaseViewHolder>? = giftAdapter
    var mGiftFuncListener: GiftFuncListener? = null

    init {
        inflate(context, R.layout.widget_gift_item_view, this)
        initView()
        
    }

    private fun initView() {
        findViewById<RecyclerView>(ViewIds.giftRecyclerView).setLayoutManager(GridLayoutManager(context, 4))
        giftAdapter = object : BaseQuickAdapter<GiftInfo, BaseViewHolder>(R.layout.item_live_gift) {
            override fun convert(holder: BaseViewHolder, giftInfo: GiftInfo) {
                holder.setText(R.id.tv_name, giftInfo.giftName)
                val tvName = holder.getView<TextView>(R.id.tv_name)
                val tvDiamond = holder.getView<TextView>(R.id.tv_cost)
                val num_s = context.getString(R.string.str_num_diamond)
                val numStr: String = String.format(num_s, giftInfo.diamondNum.toString())
                tvDiamond.text = numStr
                holder.setVisible(R.id.tv_vip, giftInfo.isvip != 0)
                val ivImg = holder.getView<ImageView>(R.id.iv_img)
                ImageLoader.loadImage(context, ivImg, giftInfo.iconUrl, R.color.color_373443)
                // A row is drawn as selected when its adapter position equals selGiftPos.
                val checked = selGiftPos == holder.adapterPosition
                tvDiamond.setTextColor(ContextCompat.getColor(context, if (checked) R.color.color_text_white else R.color.color_text_white_trans_60))
                tvName.isSelected = checked
                if (checked) {
                    holder.itemView.setBackgroundResource(R.drawable.gift_selected_bg)
                    PulseAnimator.startPulse(ivImg)
                    // Runs on every bind of the selected row, so it can fire again when the row
                    // scrolls back into view.
                    mGiftFuncListener?.onSelectedItemBound(holder, giftInfo)
                } else {
                    holder.itemView.setBackground(null)
                    PulseAnimator.stopPulse(ivImg)

                }
                holder.setVisible(R.id.tv_combo, giftInfo.batterEffect != 0)
                holder.setVisible(R.id.tv_combo2, !TextUtils.isEmpty(giftInfo.giftLable))
                holder.setText(R.id.tv_combo2, giftInfo.giftLable)
                // Rows are recycled, so the cost is made visible and the count hidden on every
                // bind before the type 90 branch overrides them.
                holder.setVisible(R.id.tv_cost, true)
                holder.setGone(R.id.tv_number_item, true)
                // Type 90 rows swap the diamond cost for a countdown: freeCountDownTime is
                // multiplied by 1000, so 75 is formatted from 75000, and the cost view is hidden
                // when the value is 0 or less.
                if (giftInfo.giftType == 90) {
                    mGiftFuncListener?.onFreeGiftBound(holder.adapterPosition, giftInfo)
                    tvDiamond.setCompoundDrawablesRelative(null,null,null,null)
                    holder.setVisible(R.id.tv_cost, giftInfo.freeCountDownTime > 0)
                    if (giftInfo.freeCountDownTime > 0) {
                        holder.setText(
                            R.id.tv_cost,
                            TimeFormatter.formatDuration(giftInfo.freeCountDownTime * 1000, false)
                        )
                    }
                    // The remaining count is shown only when freeGiftNum is above 0.
                    holder.setVisible(R.id.tv_number_item, giftInfo.freeGiftNum > 0)
                    holder.setText(R.id.tv_number_item, giftInfo.freeGiftNum.toString())
                }
            }

        }
        // The click handler only records the position and informs the listener; the highlight
        // moves only when rows are bound again.
        giftAdapter!!.setOnItemClickListener { adapter, view, position ->
            selGiftPos = position
            val giftInfo: GiftInfo = adapter.data[position] as GiftInfo
            mGiftFuncListener?.onGiftSelected(position, giftInfo)
        }

        findViewById<RecyclerView>(ViewIds.giftRecyclerView).setAdapter(giftAdapter)

        val btnRetry = findViewById<AppCompatTextView>(ViewIds.tv_empty_view)
        btnRetry.setClickListener{
            getGifts(gift_id)
        }
    }


    private fun showEmptyView(isShow: Boolean) {
        findViewById<RecyclerView>(ViewIds.giftRecyclerView).visibility = if (isShow) GONE else VISIBLE
        findViewById<AppCompatTextView>(ViewIds.tv_empty_view).visibility = if (isShow) VISIBLE else GONE
    }

    /***
     * get gift list
     */
    fun getGifts(giftId: Int = 0) {
        gift_id = giftId
        // The argument to the API is always 1; giftId is used only on the client side to pick the
        // selection.
        LiveApi.getInstance().getGifts(1)
            ?.`as`(RxLifecycleUtils.bindLifecycle())
            ?.subscribe(object : HttpObserver<List<GiftInfo>?>() {
                // On error the listener gets a new empty list, while giftInfoList and the adapter
                // keep their previous contents.
                override fun onError(e: HttpErrorException) {
                    showEmptyView(true)
                    mGiftFuncListener?.onGiftsLoaded(ArrayList())
                }

                override fun onSuccess(giftInfos: List<GiftInfo>?) {
                    // The list is cleared before the result is checked, so a null or empty
                    // response leaves it empty and brings up the empty view.
                    giftInfoList.clear()
                    if (giftInfos != null && giftInfos.isNotEmpty()) {
                        // Type 90 gifts are kept only while LiveNewActivity is the current
                        // activity.
                        if (ActivityStack.getInstance().currentActivity() !is LiveNewActivity){
                            giftInfoList.addAll(giftInfos.filter { it.giftType != 90 })
                        }else{
                            giftInfoList.addAll(giftInfos)
                        }

                    }
                    showEmptyView(giftInfoList.isEmpty())
                    // The last matching gift wins; for ids [5, 7, 9] and giftId 7, selGiftPos
                    // becomes 1. If nothing matches, the previous index stays.
                    if (giftId != 0) {
                        for (i in giftInfoList.indices) {
                            if (giftInfoList[i].giftId == giftId) {
                                selGiftPos = i
                            }
                        }
                    }
                    mGiftFuncListener?.onGiftsLoaded(giftInfoList)
                    giftAdapter?.setList(giftInfoList)
                    // The bounds check skips the selection callback when an old selGiftPos is past
                    // the end of a shorter list, for example 6 with only 4 gifts.
                    if (giftInfoList.isNotEmpty() && giftInfoList.size > selGiftPos) {
                        mGiftFuncListener?.onGiftSelected(
                            selGiftPos,
                            giftInfoList[selGiftPos]
                        )
                    }
                }
            })
    }

    /**
     * get gift list view
     */
    fun getRecycleView(): RecyclerView? = findViewById(ViewIds.giftRecyclerView)


    /**
     * Callbacks from the view: onGiftsLoaded after each load attempt, onGiftSelected on clicks and
     * after a successful load, and the two bind hooks whenever matching rows are bound.
     */
    interface GiftFuncListener {
        fun onFreeGiftBound(giftPos: Int, giftInfo: GiftInfo?) //加载免费礼物

        fun onGiftsLoaded(giftInfos: List<GiftInfo>) //加载完成回调

        fun onGiftSelected(giftPos: Int, giftInfo: GiftInfo) //选中礼物回调

        fun onSelectedItemBound(holder: BaseViewHolder, giftInfo: GiftInfo) //选中礼物item绑定回调
    }
}
