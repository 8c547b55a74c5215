/*
 * Shows the user's backpack gifts in a four-column grid loaded from the server and reports events
 * to a listener. refreshPackage fetches the list, filters it by the foreground activity, switches
 * between the grid and an empty-state view, and passes the list and the default selection to
 * PacketFuncListener. selPacketPos is shared by the click handler, setSelectPos and convert. On
 * each bind it decides which row gets the selected background, the pulse animation and the
 * onPackageBound call, so the highlight follows it only as rows are rebound.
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
import com.live.voice_room.bussness.live.data.bean.PackageInfo
import com.live.voice_room.bussness.live.view.activity.LiveNewActivity
import com.uber.autodispose.ObservableSubscribeProxy
import ff.ViewClickUtil
import stack.ActivityStack
import app.anim.PulseAnimator
import com.fengyou.books.R.id as ViewIds
import androidx.core.content.ContextCompat
import util.ValidDayFormatter
import image.ImageLoader
import com.hray.library.util.http.HttpObserver

class PacketItemView @JvmOverloads constructor(context:Context, attrs: AttributeSet? = null, defStyleAttr:Int = 0
) : ConstraintLayout(context,attrs,defStyleAttr){
    /**
     * Created in initView, which is why it is nullable; callers of getPacketAdapter get null only
     * before construction finishes.
     */
    private var packageAdapter: BaseQuickAdapter<PackageInfo, BaseViewHolder>? = null
    /**
     * Index of the selected row, reset to 0 by each refresh.
     */
    private var selPacketPos = 0
    /**
     * This one instance is filled by refreshPackage, passed to setList and onPackagesLoaded, and
     * returned by getPacketInfoList.
     */
    private val packageInfoList= mutableListOf<PackageInfo>()
    /**
     * Set by the host to receive load, selection and bind events; each callback is skipped while
     * it is null.
     */
    var mPacketFuncListener:PacketFuncListener? = null
    init{
        // The layout must be inflated before initView looks up recycler_view and tv_empty_view.
        inflate(context,R.layout.widget_gift_item_view,this)
        initView()
    }


    fun getPacketAdapter(): BaseQuickAdapter<PackageInfo, BaseViewHolder>? = packageAdapter

    fun getPacketInfoList(): MutableList<PackageInfo> = packageInfoList
    fun getRecycleView():RecyclerView{
        return findViewById<RecyclerView>(ViewIds.recycler_view)
    }

    private fun initView(){
        findViewById<RecyclerView>(ViewIds.recycler_view).layoutManager = GridLayoutManager(context,4)
        packageAdapter = object :
            BaseQuickAdapter<PackageInfo, BaseViewHolder>(R.layout.item_live_gift) {
            override fun convert(holder: BaseViewHolder, item: PackageInfo) {
                holder.setText(R.id.tv_name, item.giftName)
                val tvName = holder.getView<TextView>(R.id.tv_name)
                val tvCost = holder.getView<TextView>(R.id.tv_cost)
                // Items with actionType 3 show a duration instead of a diamond price, and the cost
                // drawable is cleared. Without the formatter, validDay 7 gives "7" followed by the
                // day string.
                if (item.actionType == 3){
                    val guardCost = if (ValidDayFormatter.isEnabled()) {
                        ValidDayFormatter.format(item.validDay)
                    } else {
                        "${item.validDay}" + context.getString(R.string.str_day)
                    }
                    tvCost.apply {
                        text = guardCost
                        setCompoundDrawablesRelative(null, null, null, null)
                    }
                }else{
                    holder.setText(R.id.tv_cost, String.format(context.getString(R.string.str_num_diamond), item.diamondNum.toString()))
                }
                // A nonzero isvip shows the VIP tag.
                holder.setVisible(R.id.tv_vip, item.isvip != 0)
                val imageView = holder.getView<ImageView>(R.id.iv_img)
                ImageLoader.loadImage(
                    context,
                    imageView,
                    item.iconUrl,
                    R.color.color_373443
                )
                // Compared with the holder's current position, so after a refresh the row at index
                // 0 is the selected one.
                val isSelected = selPacketPos == holder.adapterPosition
                val color = ContextCompat.getColor(context, if (isSelected) R.color.color_text_white else R.color.color_text_white_trans_60)
                tvCost.setTextColor(color)
                tvName.isSelected = isSelected
                if (isSelected) {
                    holder.itemView.setBackgroundResource(R.drawable.gift_selected_bg)
                    PulseAnimator.startPulse(imageView)
                    // The listener receives the selected row's holder each time that row is bound,
                    // not just once.
                    mPacketFuncListener?.onPackageBound(holder,item)
                } else {
                    // Holders are reused, so unselected rows must drop the background and stop the
                    // pulse that a selected row may have left on them.
                    holder.itemView.background = null
                    PulseAnimator.stopPulse(imageView)
                }
                // A nonzero batterEffect shows the combo badge, and giftLable shows its badge only
                // when it is non-empty.
                holder.setVisible(R.id.tv_combo, item.batterEffect != 0)
                holder.setVisible(R.id.tv_combo2, !TextUtils.isEmpty(item.giftLable))
                holder.setText(R.id.tv_combo2, item.giftLable)
                holder.setText(R.id.tv_number_item, "${item.giftQuantity}")
                holder.setVisible(R.id.tv_number_item, true)
            }
        }
        // Stores the position and reads the item from adapter.data at that index; it does not
        // rebind rows.
        packageAdapter?.setOnItemClickListener { adapter, view, position ->
            selPacketPos = position
            mPacketFuncListener?.onPackageSelected(position,adapter.data[selPacketPos] as PackageInfo)
        }
        findViewById<RecyclerView>(ViewIds.recycler_view).adapter = packageAdapter
        val showToast = findViewById<AppCompatTextView>(ViewIds.tv_empty_view)
        // Tapping the empty-state view runs the load again.
        ViewClickUtil.setClickListener(showToast){
            refreshPackage()
        }
    }

    /**
     * Exactly one of the grid and the empty-state view is visible.
     */
    private fun showEmptyView(isEmpty: Boolean) {
        findViewById<RecyclerView>(ViewIds.recycler_view).visibility = if (isEmpty) GONE else VISIBLE
        findViewById<AppCompatTextView>(ViewIds.tv_empty_view).visibility =
            if (isEmpty) VISIBLE else GONE
    }

    fun refreshPackage(){
        // Reset before the request, so on success the first item becomes the default selection.
        selPacketPos = 0
        // The request is bound to a lifecycle through RxLifecycleUtils; the safe calls skip it if
        // package_list or the binding returns null.
        LiveApi.getInstance().package_list(0)?.`as`<ObservableSubscribeProxy<List<PackageInfo>>>(RxLifecycleUtils.bindLifecycle())?.subscribe(object : HttpObserver<List<PackageInfo>>() {
            override fun onSuccess(t: List<PackageInfo>?) {
                // Cleared first, so a null or empty response leaves an empty list and shows the
                // empty-state view.
                packageInfoList.clear()
                if (!t.isNullOrEmpty()){
                    // The full list is kept only when the foreground activity is LiveNewActivity.
                    val activity = ActivityStack.getInstance().currentActivity()
                    if (activity is LiveNewActivity) {
                        packageInfoList.addAll(t)
                    } else {
                        // outside the live room only plain gifts are listed
                        packageInfoList.addAll(t.filter { it.actionType == 0 })
                    }
                }
                showEmptyView(packageInfoList.isEmpty())
                // The listener hears about the list before the adapter receives it.
                mPacketFuncListener?.onPackagesLoaded(packageInfoList)
                packageAdapter?.setList(packageInfoList)
                // The size check keeps the index in range; since it was reset to 0, this selects
                // the first item whenever the list is non-empty.
                if (packageInfoList.isNotEmpty() && packageInfoList.size > selPacketPos){
                    mPacketFuncListener?.onPackageSelected(selPacketPos,packageInfoList[selPacketPos])
                }
            }

            override fun onError(e: HttpErrorException) {
                 // The listener gets a fresh empty list, while packageInfoList and the adapter
                 // keep their previous contents.
                 showEmptyView(true)
                 mPacketFuncListener?.onPackagesLoaded(mutableListOf())
            }
        })
    }

    /**
     * Only stores the position; the highlight moves on the next bind, and refreshPackage resets it
     * to 0.
     */
    fun setSelectPos(selPos:Int){
        selPacketPos = selPos
    }

    /**
     * Callbacks to the host: the loaded list, the chosen position and item, and each bind of the
     * selected row.
     */
    interface PacketFuncListener{
        fun onPackagesLoaded(list:MutableList<PackageInfo>)
        fun onPackageSelected(position: Int,packet:PackageInfo)
        fun onPackageBound(holder: BaseViewHolder,item:PackageInfo)
    }
}
