/*
 * Shows a bottom popup, without a shadow background, that lists live-room tools in a five-column
 * grid. onCreate first builds the RecyclerView and its adapter, then requests the tool list from
 * LiveApi. That order matters because the success callback writes into the lateinit adapter.
 * Tapping a tool routes by its jumpLink, either to a native screen or to a web dialog, and then
 * closes the popup.
 */
package com.live.voice_room.bussness.live.view.dialog

import android.content.Context
import android.view.Gravity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fengyou.books.R
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.rx.RxLifecycleUtils
import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.data.bean.LiveToolsItemVo
import com.live.voice_room.bussness.live.features.love.LoveNewMainDialog
import com.live.voice_room.bussness.user.personalized.activity.PersonalizedDressActivity
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView
import decoration.SpaceItemDecoration
import com.hray.library.util.http.HttpObserver
import com.fengyou.books.R.id as ViewIds
import we.DensityUtils

class LiveRoomPlayTypeDialog(context: Context) : BottomPopupView(context) {


    companion object {
        fun show(context: Context) {
            XPopup.Builder(context)
                .hasShadowBg(false)
                .asCustom(LiveRoomPlayTypeDialog(context))
                .show()
        }
    }


    /**
     * Assigned in initPlayTypeRv, which must run before getPlayFuncData's callback, or setList
     * would throw UninitializedPropertyAccessException.
     */
    private lateinit var adapterPlayType: BaseQuickAdapter<LiveToolsItemVo, BaseViewHolder>

    /**
     * If liveToolsList is null, no request is made. Errors are ignored, so the grid stays empty.
     */
    private fun getPlayFuncData() {
        LiveApi.getInstance()
            .liveToolsList?.`as`(RxLifecycleUtils.bindLifecycle())
            ?.subscribe(object : HttpObserver<List<LiveToolsItemVo>>() {
                override fun onError(e: HttpErrorException) {
                }

                override fun onSuccess(t: List<LiveToolsItemVo>) {
                    adapterPlayType.setList(t)
                }
            })
    }


    private fun initPlayTypeRv() {
        findViewById<RecyclerView>(ViewIds.playTypeRv).layoutManager =
            GridLayoutManager(context, 5)
        // Adds zero spacing, centered, with no edge padding.
        findViewById<RecyclerView>(ViewIds.playTypeRv).addItemDecoration(
            SpaceItemDecoration.builder()
                .spacing(DensityUtils.dp2px(0f))
                .gravity(Gravity.CENTER)
                .includeEdge(false).build()
        )
        adapterPlayType = LiveRoomPlayTypeAdapter()

        // Items with a null or empty jumpLink do nothing, and the popup stays open.
        adapterPlayType.setOnItemClickListener { adapter, _, position ->
            val liveToolsItem = adapter.data[position] as? LiveToolsItemVo ?: return@setOnItemClickListener
            val jumpLink = liveToolsItem.jumpLink
            if (jumpLink == null || jumpLink.isEmpty()) return@setOnItemClickListener

            // Two exact links open native screens; for example, "hihi:adLove" opens
            // LoveNewMainDialog. Any other non-empty link is passed to CommonWebViewDialog.
            when {
                liveToolsItem.jumpLink == "openPage:Personalize" -> {
                    PersonalizedDressActivity.start(context)
                }
                liveToolsItem.jumpLink == "hihi:adLove" -> {
                    LoveNewMainDialog.show(context)
                }
                else -> {
                    // jumpLink is non-null here because of the empty check above.
                    CommonWebViewDialog.show(context, liveToolsItem.jumpLink!!)
                }
            }
            // The popup closes after every routed tap.
            dismiss()
        }
        findViewById<RecyclerView>(ViewIds.playTypeRv).adapter = adapterPlayType
    }

    private fun initView() {
        initPlayTypeRv()
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_room_play_type
    }

    override fun onCreate() {
        super.onCreate()
        initView()
        getPlayFuncData()
    }
}
