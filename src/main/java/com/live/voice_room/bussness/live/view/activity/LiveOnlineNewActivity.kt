/*
 * Shows a paged, refreshable list of people in the current live room and lets the user pick one:
 * tapping a row posts that row's bean on the default EventBus and closes the screen. The
 * onlineType extra chooses which list is wired into the single recyclerLayout. Type 1 shows guild
 * anchors or the mic queue, depending on the room, and any other value shows room users. Each init
 * method sets the request path with its roomId parameter, a row binder and a page listener, and
 * loadList triggers the first refresh only after that wiring. The empty-state panel showLl is
 * shown or hidden through each list's onEmptyChanged callback.
 */
package com.live.voice_room.bussness.live.view.activity

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fengyou.books.R
import com.hray.library.ui.base.HActivity
import com.hray.library.ui.base.mvp.HMvpPresenter
import com.hray.library.widget.refresh.HRefreshRecyclerLayout
import com.hray.library.widget.refresh.page.HPageRefreshRecyclerLayout
import com.live.voice_room.bussness.live.data.bean.AnchorWheatListResult
import com.live.voice_room.bussness.live.data.bean.LiveMicroSortList
import com.live.voice_room.bussness.live.data.bean.LivePersonList
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.common.widget.UserLevelView
import org.greenrobot.eventbus.EventBus
import ff.setClickListener
import nk.StringUtils
import nk.UserSession
import androidx.core.content.ContextCompat
import we.ToastUtils
import image.ImageLoader

class LiveOnlineNewActivity : HActivity<HMvpPresenter<*>>() {
    /**
     * Maps view ids to views already found, so the repeated lookups of recyclerLayout and showLl
     * skip findViewById after the first call.
     */
    private val viewCache = mutableMapOf<Int, View>()
    /**
     * Only 2 changes the title, but in loadList every value other than 1 takes the room-user
     * branch.
     */
    private var onlineType:Int = 1//1在线主播 2房间用户

    override fun getLayoutId(): Int = R.layout.activity_live_online

    /**
     * Returns the cached view when present, otherwise looks it up and caches it only if it was
     * found, so a missing id is searched again on every call. T is not checked at runtime, so a
     * wrong T fails only where the result is used as that type.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T : View> findCachedView(id: Int): T? = viewCache[id] as? T
        ?: findViewById<T?>(id)?.also { viewCache[id] = it as View }

    override fun initData() {
        // Falls back to 1 when the extra is absent, for example when the activity is started
        // without going through start.
        onlineType = intent.getIntExtra("onlineType", 1)
        // For type 1 the layout's own title and empty-list text are left as they are.
        initTitle()
        loadList()
    }

    private fun initTitle() {
       if(onlineType == 2){
           getTitleBar().setTitle(getString(R.string.select_object2))
           findCachedView<TextView>(R.id.showTav)!!.text = getString(R.string.empty_list)
       }
    }

    /**
     * The chosen init method must run before autoRefreshLayout, because the refresh uses the
     * request path, parameters and data manager that it sets.
     */
    private fun loadList() {
        if(onlineType == 1){
            // Guild rooms list anchors from the paimai endpoint. Other rooms list the mic queue.
            if(LiveRoomManager.instance.isGuildRoom()){
                initGuildAnchorList()
            }else{
                initMicroList()
            }

        }else{
            initPersonList()
        }
        // Starts the first load. The layout handles later pages through the page listener set
        // above.
        findCachedView<HPageRefreshRecyclerLayout<*>>(R.id.recyclerLayout)!!.autoRefreshLayout()
    }


    private fun initGuildAnchorList(){
        findCachedView<HPageRefreshRecyclerLayout<AnchorWheatListResult.AnchorWheatBean>>(R.id.recyclerLayout)!!.apply {
            val map = HashMap<String,String>()
            // The room id is sent as a string parameter with every page request of this list.
            map["roomId"] = LiveRoomManager.instance.roomId.toString()
            initHttpInfo("room/paimai/list",AnchorWheatListResult.AnchorWheatBean::class.java,map)
            setTDataManager(object : HRefreshRecyclerLayout.TDataManager<AnchorWheatListResult.AnchorWheatBean>(){
                override fun getItemLayoutId(): Int {
                    return R.layout.item_live_onlive
                }

                override fun convert(holder: BaseViewHolder, item: AnchorWheatListResult.AnchorWheatBean) {
                    holder.setText(R.id.roomNameTv, item.nickname)
                    ImageLoader.loadImage(this@LiveOnlineNewActivity, holder.getView<ImageView>(R.id.userHeaderImg), StringUtils.formatUrl(item.headimgUrl))
                    val waitTypeTv = holder.getView<TextView>(R.id.waitTypeTv)
                    // Status 3 shows the count_time label. Any other status clears the text, so a
                    // reused row does not keep the label from an earlier item.
                    if(item.status == 3){
                        waitTypeTv.text = this@LiveOnlineNewActivity.getString(R.string.count_time)
                    }else{
                        waitTypeTv.text = ""
                    }
                    holder.itemView.setClickListener {
                        onItemClick(item,this@LiveOnlineNewActivity,it)
                    }
                }

                private fun onItemClick(item: AnchorWheatListResult.AnchorWheatBean, activity:LiveOnlineNewActivity, v: View) {
                    // Subscribers receive the whole bean by its type. Finishing right after
                    // posting returns the user to the screen that opened this one.
                    EventBus.getDefault().post(item)
                    activity.finish()
                }
            })

            setOnPageListener(object : HPageRefreshRecyclerLayout.OnPageListener<AnchorWheatListResult.AnchorWheatBean> {
                override fun onPageLoaded(list: MutableList<AnchorWheatListResult.AnchorWheatBean>?, isRefresh: Boolean) {
                    // A null page has nothing to filter.
                    if (list == null) return
                    // Remove the current user from the list
                    val iterator = list.iterator()
                    // The list is edited in place, and the loop stops after the first match. A
                    // page [A, me, B] becomes [A, B], and only one entry per page is ever removed.
                    while (iterator.hasNext()) {
                        val item = iterator.next()
                        if (item.userId == UserSession.getUserId()) {
                            iterator.remove()
                            break
                        }
                    }
                }

                override fun onEmptyChanged(isListIsEmpty: Boolean) {
                    // Shows the empty panel when the list has no rows and hides it otherwise.
                    findCachedView<LinearLayout>(R.id.showLl)!!.setVisibility( if (isListIsEmpty) View.VISIBLE else View.GONE)
                }
            })

        }
    }

    private fun initPersonList() {
        findCachedView<HPageRefreshRecyclerLayout<LivePersonList.LivePerson>>(R.id.recyclerLayout)!!.apply {
            val map = HashMap<String,String>()
            map["roomId"] = LiveRoomManager.instance.roomId.toString()
            // type "0" and userVerifiedType "1" are fixed filters sent with every page request of
            // the room-user list.
            map["type"] = "0"
            map["userVerifiedType"] = "1"
            initHttpInfo("room/person/list",LivePersonList.LivePerson::class.java,map)

            setOnPageListener(object : HPageRefreshRecyclerLayout.OnPageListener<LivePersonList.LivePerson> {
                override fun onPageLoaded(
                    list: MutableList<LivePersonList.LivePerson>?, isRefresh: Boolean
                ) {
                    if(list == null) return
                    // Remove the current user from the list
                    val iterator = list.iterator()
                    while (iterator.hasNext()) {
                        val item = iterator.next()
                        if (item.userId == UserSession.getUserId()) {
                            iterator.remove()
                            break
                        }
                    }
                }

                override fun onEmptyChanged(isListIsEmpty: Boolean) {
                    findCachedView<LinearLayout>(R.id.showLl)!!.setVisibility( if (isListIsEmpty) View.VISIBLE else View.GONE)
                }
            })

            setTDataManager(object : HRefreshRecyclerLayout.TDataManager<LivePersonList.LivePerson>(){
                override fun getItemLayoutId(): Int {
                    return R.layout.item_live_onlive
                }

                override fun convert(holder: BaseViewHolder, item: LivePersonList.LivePerson) {
                    holder.setText(R.id.roomNameTv, item.nickname)
                    ImageLoader.loadImage(this@LiveOnlineNewActivity, holder.getView<ImageView>(R.id.userHeaderImg), StringUtils.formatUrl(item.headimgUrl))
                    // The wealth badge is filled from the item's wealthLevel. This binder has no
                    // waitTypeTv handling, unlike the other two.
                    val ll_user_level: UserLevelView = holder.getView(R.id.userLevelView) as UserLevelView
                    ll_user_level.addWealthLevel(item.wealthLevel)
                    holder.itemView.setClickListener {
                        onItemClick(item,this@LiveOnlineNewActivity,it)
                    }
                }

                private fun onItemClick(item: LivePersonList.LivePerson, activity:LiveOnlineNewActivity, v: View) {
                    // A second guard beside the page filter: picking yourself shows a toast and
                    // keeps the screen open instead of posting.
                    if(item.userId == UserSession.getUserId()){
                        ToastUtils.show(R.string.can_not_give_myself2)
                        return
                    }
                    EventBus.getDefault().post(item)
                    activity.finish()
                }
            })

        }
    }

    private fun initMicroList(){
        findCachedView<HPageRefreshRecyclerLayout<LiveMicroSortList.LiveMicroSort>>(R.id.recyclerLayout)!!.apply {
            val map = HashMap<String,String>()
            map["roomId"] = LiveRoomManager.instance.roomId.toString()
            // Video rooms read the lianmai/list queue and other rooms read lianmai/voice/list.
            // Both return the same bean type, so one binder serves both.
            initHttpInfo(if(LiveRoomManager.instance.isVideoLive()) "lianmai/list" else "lianmai/voice/list",LiveMicroSortList.LiveMicroSort::class.java,map)
            setTDataManager(object : HRefreshRecyclerLayout.TDataManager<LiveMicroSortList.LiveMicroSort>(){
                override fun getItemLayoutId(): Int {
                    return R.layout.item_live_onlive
                }

                override fun convert(holder: BaseViewHolder, item: LiveMicroSortList.LiveMicroSort) {
                    holder.setText(R.id.roomNameTv, item.nickname)
                    ImageLoader.loadImage(this@LiveOnlineNewActivity, holder.getView<ImageView>(R.id.userHeaderImg), StringUtils.formatUrl(item.headimgUrl))
                    val ll_user_level: UserLevelView = holder.getView(R.id.userLevelView) as UserLevelView
                    ll_user_level.addWealthLevel(item.wealthLevel)
                    val waitTypeTv = holder.getView<TextView>(R.id.waitTypeTv)
                    // Status 3 takes priority over the link type: such a row shows count_time and
                    // no video or voice label is set.
                    if(item.status == 3){
                        waitTypeTv.text = this@LiveOnlineNewActivity.getString(R.string.count_time)
                    }else{
                        // lianmaiType 1 gets the video icon and label. Every other value,
                        // including 0, gets the voice icon and label.
                        if(item.lianmaiType == 1L){
                            val drawable: Drawable? = ContextCompat.getDrawable(this@LiveOnlineNewActivity, R.mipmap.live_ic_video_small)
                            // setCompoundDrawablesRelative uses the drawable's bounds as given, so
                            // they are set from its minimum size first; otherwise the icon would
                            // be drawn with empty bounds. The safe call skips this step if the
                            // resource lookup returned null.
                            drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                            waitTypeTv.setCompoundDrawablesRelative(drawable, null, null, null)
                            waitTypeTv.text = this@LiveOnlineNewActivity.getString(R.string.video_page)
                        }else{
                            val drawable: Drawable? = ContextCompat.getDrawable(this@LiveOnlineNewActivity, R.mipmap.live_ic_voice_small)
                            // Same bounds step as the video branch, applied to the voice icon.
                            drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                            waitTypeTv.setCompoundDrawablesRelative(drawable, null, null, null)
                            waitTypeTv.text = this@LiveOnlineNewActivity.getString(R.string.voice_chat)
                        }

                    }
                    holder.itemView.setClickListener {
                        onItemClick(item,this@LiveOnlineNewActivity,it)
                    }
                }

                private fun onItemClick(item: LiveMicroSortList.LiveMicroSort, activity:LiveOnlineNewActivity, v: View) {
                    // Posts the queue bean and closes, the same hand-off as the anchor list.
                    EventBus.getDefault().post(item)
                    activity.finish()
                }
            })

            setOnPageListener(object:HPageRefreshRecyclerLayout.OnPageListener<LiveMicroSortList.LiveMicroSort>{
                // Because nothing is removed here, the current user can appear in the mic queue
                // and be picked.
                override fun onPageLoaded(list: MutableList<LiveMicroSortList.LiveMicroSort>?, isRefresh: Boolean) {
                    // This list is shown unfiltered
                }

                override fun onEmptyChanged(isListIsEmpty: Boolean) {
                    // Same empty-panel toggle as the other two lists.
                    findCachedView<LinearLayout>(R.id.showLl)!!.setVisibility( if (isListIsEmpty) View.VISIBLE else View.GONE)
                }
            })

        }
    }

    companion object {
        /**
         * A null context is ignored silently. The onlineType passed here is the value initData
         * reads back to choose the list.
         */
        fun start(context: Context?,onlineType:Int) {
            if(context == null) return
            val intent = Intent(context,LiveOnlineNewActivity::class.java)
            intent.putExtra("onlineType",onlineType)
            context.startActivity(intent)
        }
    }
}
