/*
 * Shows the outcome of a voice-room pairing round as a widget. showResult reads the manager's
 * combined linker list and pairs any two entries that picked each other's seat; the rest go into a
 * failure list. showSuccessView then lays out the pairs and showFailureView the leftovers, in that
 * order, because showSuccessView may move the failures into the success grid and empty the list.
 * Pairs are drawn by SuccessAdapter, which renders either a matched couple or a nested row of
 * unmatched users. Plain failures are drawn by FailureAdapter. In init, only anchors see a stop
 * button that changes the room status and, on success, clears the manager's pairing and linker
 * state.
 */
package com.live.voice_room.bussness.live.view.widget.voice

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.live.dialog.LiveSeatApi
import callback.ResultCallback
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fengyou.books.R
import com.hray.library.widget.shape.widget.HTextView
import com.live.voice_room.bussness.live.data.bean.VoiceLianmaiBean
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.manager.LiveVoiceLinkerManager
import com.live.voice_room.bussness.live.manager.LiveVoiceMarryManager
import com.live.voice_room.common.widget.Mp4AlphaPlayView
import decoration.SpaceItemDecoration
import ff.setClickListener
import com.fengyou.books.R.id as ViewIds
import nk.StringUtils
import we.DensityUtils
import utils.ImageLoader

class VoiceMarryResult @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    ConstraintLayout(context, attrs, defStyleAttr) {
    /**
     * Multi-type adapter for the success grid, created in init; its rows are TestItemSuccessBean
     * values whose type picks the layout.
     */
    private var successAdapter: BaseMultiItemQuickAdapter<TestItemSuccessBean, BaseViewHolder>?=null
    /**
     * Adapter for the separate failure grid, created in init and refilled by showFailureView.
     */
    private var failureAdapter: BaseQuickAdapter<VoiceLianmaiBean, BaseViewHolder>?=null

    init {
        View.inflate(context, R.layout.widget_live_voice_marry_result, this)
        // The stop button is shown only when the local user is the room's anchor; every other user
        // has it set to GONE.
        if (LiveRoomManager.getInstance().isAnchor) {
            findViewById<HTextView>(ViewIds.stopBtn).visibility=View.VISIBLE
        }else{
            findViewById<HTextView>(ViewIds.stopBtn).visibility=View.GONE
        }
        findViewById<HTextView>(ViewIds.stopBtn).setClickListener {
            // Sends status 5 for the current room. Local state is reset only in onSuccess, so a
            // failed request leaves the manager's pairing and linker data untouched.
            LiveSeatApi.changeRoomStatus(LiveRoomManager.getInstance().roomId,5, object : ResultCallback<Any?> {
                override fun onSuccess(data: Any?) {
                    // Clears the MVP info and the linker list, then notifies the linker listener
                    // so views observing the list can refresh, and finally sets the manager's
                    // state back to 0.
                    LiveVoiceMarryManager.getInstance().cleanMvpInfo()
                    LiveVoiceLinkerManager.getInstance().linerList.clear()
                    LiveVoiceLinkerManager.getInstance().onLinkerChangerListener?.onLinkerChanged()
                    LiveVoiceMarryManager.getInstance().currState=0
                }
                override fun onError(code: Int, msg: String?) {
                }
            })
        }
        successAdapter=SuccessAdapter()
        findViewById<RecyclerView>(ViewIds.successListRv).adapter=successAdapter
        failureAdapter=FailureAdapter()
        findViewById<RecyclerView>(ViewIds.failureListRv).adapter=failureAdapter
        // When ImageLoader.isEnabled() returns true, both spacer views get 66.5dp margins on their
        // outer side, narrowing the content between them.
        if(ImageLoader.isEnabled()){
            (findViewById<View>(ViewIds.endMarginView).layoutParams as LayoutParams).marginEnd=
                DensityUtils.dp2px(66.5f)
            (findViewById<View>(ViewIds.startMarginView).layoutParams as LayoutParams).marginStart=
                DensityUtils.dp2px(66.5f)
        }
    }

    /**
     * Chooses the failure grid's column count from both lists. With no failures the section is
     * hidden. If pairs exist, all failures go on one row: 3 failures give 3 columns. Otherwise the
     * grid is capped at five columns: 7 failures give 5 columns, laid out as rows of 5 and 2.
     */
    private fun showFailureView(successBeans: MutableList<TestItemSuccessBean>, failureInfos: MutableList<VoiceLianmaiBean>) {
        var columns=1
        if(failureInfos.size==0){
            findViewById<ConstraintLayout>(ViewIds.failureLayout).visibility = View.GONE
            columns=1
            findViewById<RecyclerView>(ViewIds.failureListRv).layoutManager=GridLayoutManager(context,columns)
        }else{
            findViewById<ConstraintLayout>(ViewIds.failureLayout).visibility = View.VISIBLE
            if (successBeans.size>0){
                // The old decoration is removed before a new one is added, so repeated showResult
                // calls keep a single spacing decoration instead of stacking gaps.
                if (findViewById<RecyclerView>(ViewIds.failureListRv).itemDecorationCount>0){
                    findViewById<RecyclerView>(ViewIds.failureListRv).removeItemDecorationAt(0)
                }
                findViewById<RecyclerView>(ViewIds.failureListRv).addItemDecoration((SpaceItemDecoration.builder().horizontalSpacing(DensityUtils.dp2px(10f)).verticalSpacing(10).build()))
                columns=failureInfos.size
                findViewById<RecyclerView>(ViewIds.failureListRv).layoutManager=GridLayoutManager(context,columns)
            }else{
                if (findViewById<RecyclerView>(ViewIds.failureListRv).itemDecorationCount>0){
                    findViewById<RecyclerView>(ViewIds.failureListRv).removeItemDecorationAt(0)
                }
                columns=if (failureInfos.size>5){
                    5
                }else{
                    failureInfos.size
                }
                findViewById<RecyclerView>(ViewIds.failureListRv).addItemDecoration((SpaceItemDecoration.builder().horizontalSpacing(DensityUtils.dp2px(20f)).verticalSpacing(DensityUtils.dp2px(8f)).build()))
                findViewById<RecyclerView>(ViewIds.failureListRv).layoutManager=GridLayoutManager(context,columns)
            }
        }
       // Runs in every branch, so an emptied list also clears items left from an earlier result.
       failureAdapter?.setList(failureInfos)
    }

    /**
     * Must run before showFailureView. With exactly three pairs and some failures, it appends a
     * type-1 row holding a copy of the failures and clears failureInfos. The later showFailureView
     * call then sees an empty list and hides the failure section.
     */
    private fun showSuccessView(
        successBeans: MutableList<TestItemSuccessBean>,
        failureInfos: MutableList<VoiceLianmaiBean>
    ) {
        if (findViewById<RecyclerView>(ViewIds.successListRv).itemDecorationCount>0){
            findViewById<RecyclerView>(ViewIds.successListRv).removeItemDecorationAt(0)
        }
        // The decoration is inserted at index 0, which is the same slot removed just above, so
        // only one decoration remains.
        findViewById<RecyclerView>(ViewIds.successListRv).addItemDecoration(SpaceItemDecoration.builder().horizontalSpacing(DensityUtils.dp2px(0f)).verticalSpacing(26).build(),0)
        // Zero or one pair uses one column. Two or four pairs use two columns. Three pairs use two
        // columns as well, either with the failure row filling the fourth cell or with
        // SuccessSpanSizeLookup deciding the spans.
        when(successBeans.size){
            0-> findViewById<RecyclerView>(ViewIds.successListRv).layoutManager=GridLayoutManager(context,1)
            1->findViewById<RecyclerView>(ViewIds.successListRv).layoutManager=GridLayoutManager(context,1)
            2->findViewById<RecyclerView>(ViewIds.successListRv).layoutManager=GridLayoutManager(context,2)
            3-> {
                if(failureInfos.size>0){
                    findViewById<RecyclerView>(ViewIds.successListRv).layoutManager = GridLayoutManager(context,2)
                    if (failureInfos.size>=1){
                        // Copies the failures before clearing them, so the appended row keeps its
                        // users after failureInfos is emptied.
                        val list= mutableListOf<VoiceLianmaiBean>()
                        list.addAll(failureInfos)
                        successBeans.add(TestItemSuccessBean(list, totalHeart = 0, type = 1))
                    }
                    failureInfos.clear()
                }else{
                    findViewById<RecyclerView>(ViewIds.successListRv).layoutManager = GridLayoutManager(context, 2).apply {
                        spanSizeLookup = SuccessSpanSizeLookup()
                    }
                }
            }
            4->findViewById<RecyclerView>(ViewIds.successListRv).layoutManager=GridLayoutManager(context,2)
        }
        successAdapter?.setList(successBeans)
    }






    /**
     * Rebuilds the whole result from the manager's current list each time it is called and makes
     * the widget visible.
     */
    fun showResult(){
        visibility=VISIBLE
        val successBeans=ArrayList<TestItemSuccessBean>()
        val failureInfos=ArrayList<VoiceLianmaiBean>()
        // This is the manager's own list, so the sort and the isFilter flags below change it in
        // place.
        val list= LiveVoiceMarryManager.getInstance().allLinkerAndMvpList
        for (bean in list){
            // Clears marks left by an earlier call, so every entry is eligible for pairing again.
            bean.isFilter=false
        }
        if (list.size>0){
            if (list.size>0){
                if (list.size>1)
                list.sortWith(LianmaiComparator())
            }
        }
        // Nested pairing pass. When A (seat 2, picked 5) meets B (seat 5, picked 2), A and B form
        // a pair and B is marked filtered. When the loop reaches B, it is skipped and is not added
        // as a failure. An entry C that picked seat 2 without being picked back finds no match and
        // becomes a failure.
        for (bean in list){
            var flag = false
            for(info in list){
                if (bean==info){
                    continue
                }
                if (!bean.isFilter){
                    //双方互选对方的座位即配对成功
                    if (bean.optSeatNum==info.seatNum
                        &&bean.seatNum==info.optSeatNum){
                        flag = true
                        val arrayList= arrayListOf(
                            bean,
                            info
                        )
                        // The pair's score is the sum of both heart rates truncated by toInt, so
                        // 3.4 and 1.7 give 5.
                        successBeans.add(TestItemSuccessBean(list = arrayList, totalHeart = (bean.heartRate+info.heartRate).toInt(), type = 0))
                        info.isFilter=true
                        break
                    }else{
                        flag = false
                    }
                }
            }
            // Only entries that were neither matched nor claimed as a partner are counted as
            // failures.
            if (!flag&&!bean.isFilter){
                failureInfos.add(bean)
            }
        }
        if (successBeans.size>0){
            if (successBeans.size>1)
            // Pairs are ordered by PairHeartComparator before display.
            successBeans.sortWith(PairHeartComparator())
        }
        if (failureInfos.size>0){
            if (failureInfos.size>1)
            failureInfos.sortWith(FailureComparator())
            //排在最后的是9号麦时移到最前
            if (failureInfos.last().seatNum==9){
                // After sorting, a seat-9 entry in last place is taken off the end and inserted at
                // index 0.
                failureInfos.add(0,failureInfos.removeLast())
            }
        }
        showSuccessView(successBeans,failureInfos)
        showFailureView(successBeans,failureInfos)
    }



    /**
     * Inner class so convert can reach the widget's context. Item type 0 maps to the couple layout
     * and type 1 maps to the nested failure row.
     */
    inner class SuccessAdapter : BaseMultiItemQuickAdapter<TestItemSuccessBean, BaseViewHolder>(
        null
    ) {
        init {
            addItemType(0, R.layout.item_live_voice_marry_success)
            addItemType(1, R.layout.widget_live_voice_marry_unsuccessful_result_small)
        }
        override fun convert(holder: BaseViewHolder, item: TestItemSuccessBean) {
            when(item.type){
                0-> {
                    // Type-0 rows are built in showResult with exactly two entries, so indexes 0
                    // and 1 are present.
                    val voiceLianmaiBeans=item.list!!
                    (holder.getView<VoiceMarryItem>(R.id.leftUserView)).setData(voiceLianmaiBeans[0])
                    val voiceLoveTvLeft=holder.getView<TextView>(R.id.loveTvLeft)
                    voiceLoveTvLeft.visibility=VISIBLE
                    voiceLoveTvLeft.text= StringUtils.formatHeartRate(context, voiceLianmaiBeans[0].heartRate)
                    (holder.getView<VoiceMarryItem>(R.id.rightUserView)).setData(voiceLianmaiBeans[1])
                    val voiceLoveTvRight=holder.getView<TextView>(R.id.loveTvRight)
                    voiceLoveTvRight.visibility=VISIBLE
                    voiceLoveTvRight.text= StringUtils.formatHeartRate(context, voiceLianmaiBeans[1].heartRate)
                    holder.getView<Mp4AlphaPlayView>(R.id.animLayout).playerReplaceUrl(
                        "https://new-files.example/kimg/dating/xqfcb.mp4.zip",
                        Int.MAX_VALUE
                    )
                }
                1->{
                    val rvFailure=holder.getView<RecyclerView>(R.id.failureRv)
                    // One column per failure keeps every unmatched user on a single row. The
                    // decoration is swapped rather than added because view holders are recycled
                    // between binds.
                    rvFailure.layoutManager= GridLayoutManager(context,item.list!!.size)
                    if (rvFailure.itemDecorationCount>0){
                        rvFailure.removeItemDecorationAt(0)
                    }
                    rvFailure.addItemDecoration(SpaceItemDecoration.builder().horizontalSpacing(DensityUtils.dp2px(12f)).verticalSpacing(12).build())
                    // A fresh nested adapter is attached on every bind, so a recycled holder shows
                    // only this item's users.
                    val nestedFailureAdapter=NestedFailureAdapter()
                    rvFailure.adapter=nestedFailureAdapter
                    nestedFailureAdapter.setList(item.list)
                }
            }
        }


       /**
        * Draws each unmatched user with the same item layout and setData(item, false) call as
        * FailureAdapter.
        */
       inner class NestedFailureAdapter: BaseQuickAdapter<VoiceLianmaiBean, BaseViewHolder>(R.layout.item_live_voice_failure){
            override fun convert(holder: BaseViewHolder, item: VoiceLianmaiBean) {
                holder.getView<VoiceMarryItem>(R.id.itemView).setData(item, false)
            }
        }
    }

    /**
     * Nested class, since it needs no widget state. It binds each unmatched user to the failure
     * item view.
     */
    class FailureAdapter : BaseQuickAdapter<VoiceLianmaiBean, BaseViewHolder>(R.layout.item_live_voice_failure) {
        override fun convert(holder: BaseViewHolder, item: VoiceLianmaiBean) {
            holder.getView<VoiceMarryItem>(R.id.itemView).setData(item, false)
        }
    }



    ///successBeans:类型为0说明是匹配成功的数据
    ///type为0：双向匹配成功了,1：未匹配成功的列表。
    data class TestItemSuccessBean(
        var list:List<VoiceLianmaiBean>?,
        var totalHeart:Int,
        var type:Int
    ):MultiItemEntity{
        /**
         * BaseMultiItemQuickAdapter reads this to pick the layout registered by addItemType, so
         * changing type changes how the row is drawn.
         */
        override val itemType: Int
            get() = type
    }
}
