/*
 * Wraps a pull-to-refresh RecyclerView of square items, building the views, the adapter and a
 * scroll listener once at construction. Callers place getRootView() in their layout and drive the
 * list through the other methods, most of which forward to the SquareAdapter. On each scroll, the
 * listener stops video playback when the playing video item leaves the visible range. It also
 * stops voice playback when the playing voice item leaves that range, unless the host is
 * SquareDynamicNewActivity.
 */
package app.square.view

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fengyou.books.R
import com.hray.library.widget.refresh.HRefreshLayout
import com.live.voice_room.bussness.square.data.bean.Square
import com.live.voice_room.bussness.square.data.bean.SquareItem
import com.live.voice_room.bussness.square.ui.activity.SquareDynamicNewActivity
import square.ui.SquareAdapter
import com.shuyu.gsyvideoplayer.GSYVideoManager

class SquareListView(private val context: Context, list: List<SquareItem>, listener: HRefreshLayout.OnRefreshListener, bottomPadding: Int = 0) {

    /**
     * The refresh layout and the recycler view both come from this one inflated square_view
     * layout.
     */
    private val rootView: View = View.inflate(context, R.layout.square_view, null)
    private val refreshLayout: HRefreshLayout = rootView.findViewById(R.id.refreshLayout)
    private val recyclerView: RecyclerView = rootView.findViewById(R.id.recyclerView)
    private val linearLayoutManager: LinearLayoutManager = LinearLayoutManager(context)

    private var adapter: SquareAdapter? = null


    init {

        recyclerView.layoutManager = linearLayoutManager

        // The bottom padding applies only when it is positive; with clipToPadding, items are not
        // drawn into that bottom space.
        if (bottomPadding>0){
            recyclerView.clipChildren = true
            recyclerView.clipToPadding =true
            recyclerView.setPaddingRelative(0,0,0,bottomPadding)
        }

        adapter = SquareAdapter(recyclerView)
        recyclerView.adapter = adapter
        // The constructor's list is added as the initial content.
        adapter?.addData(list)

        refreshLayout.setOnRefreshListener(listener)
        // This keeps the refresh layout's descendants from taking focus.
        refreshLayout.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(
                recyclerView: RecyclerView,
                newState: Int
            ) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)


                // The visible range is read again on every scroll event and compared with the
                // positions of the video and the voice that are playing.
                val firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition()
                val lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition()
                //当离开播放视频的capture 范围时，释放播放
                if (GSYVideoManager.instance().getPlayPosition() >= 0) {
                    val playPosition = GSYVideoManager.instance().getPlayPosition()
                    // The position is bounds-checked and must have itemType 2 before it is treated
                    // as a Square. Playback stops only when the player's tag equals that square's
                    // url, so a video from another item is left alone.
                    if (adapter!!.itemCount > playPosition && (adapter!!.getItem(playPosition) as SquareItem).itemType == 2) {
                    val playUrl = GSYVideoManager.instance().getPlayTag()
                    val square = adapter!!.getItem(playPosition) as Square
                    if (playUrl == square.url) {
                        if (playPosition < firstVisibleItem || playPosition > lastVisibleItem) {
                            // If backFromWindowFull returns true, it left fullscreen and stopVideo
                            // is skipped.
                            if (GSYVideoManager.backFromWindowFull(context as Activity)) return else {
                                stopVideo()
                            }
                        }
                    }
                    }
                }

                //当离开语音播放的界面，释放播放
                if (adapter!=null){
                    // A playing position of -1 or less means no voice is playing.
                    var p = adapter!!.getPlayingPosition()
                    if( p>= 0){
                        if( !(firstVisibleItem<=p && p <= lastVisibleItem)){
                            // In SquareDynamicNewActivity, off-screen voice keeps playing;
                            // anywhere else it is marked stopped and the playing position is reset
                            // to -1.
                            if(context is SquareDynamicNewActivity){

                            }else{
                                adapter!!.markVoiceStopped()
                                adapter!!.setPlayingPosition(-1)
                            }
                        }

                    }
                }

            }
        })
        val vpLp: ViewGroup.LayoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // The recycler view's layout params are replaced so that it fills its parent.
        recyclerView.layoutParams = vpLp
    }

    fun addItem(data: SquareItem) {
        adapter?.addData(data)
    }

    /**
     * This appends through addData, like addItem; to replace the contents, call clearAdapter
     * first.
     */
    fun setItems(data: List<SquareItem>) {
        adapter?.addData(data)
    }





    fun autoRefresh():Boolean {
        return refreshLayout.autoRefreshLayout()
    }

    fun clearAdapter() {
        adapter?.setList(null)
    }

    fun setLoadMoreEnabled(isEnable: Boolean) {
        refreshLayout.enableLoadMore(isEnable)
    }

    fun finishRefresh() {
        refreshLayout.finishRefreshLayout()
    }

    fun getAdapter(): SquareAdapter? {
        return adapter
    }

    fun getRootView(): View {
        return rootView
    }

    fun setFooterVisible(isSelf: Boolean) {
        // This sets the adapter's mine flag to isSelf.
        val adapter = recyclerView.adapter as? SquareAdapter
        adapter?.mine = isSelf
    }

    fun resumePlayback() {
        adapter?.pausePlayer()
    }

    fun pausePlayback() {
        adapter?.pauseCurrentVoice()
    }

    /**
     * This removes the given item from the adapter.
     */
    fun updateItem( data: SquareItem) {
        adapter?.remove(data)
    }

    fun scrollToPosition(position: Int) {
        recyclerView.scrollToPosition(position)
    }

    fun addFooterItem() {
        // A fresh SquareItem with item type 3 is appended after the current items.
        val add = SquareItem()
        add.setItem_type(3)
        adapter?.addData(add)
    }

    fun selectPosition( pos: Int) {
        adapter?.setCommentPosition(pos)
    }

    /**
     * The scroll listener calls this to release the video player when the playing video scrolls
     * out of view.
     */
    fun stopVideo() {
        adapter?.releasePlayer()
    }

    /**
     * This stops the current voice through the adapter; it does not touch the video player.
     */
    fun releasePlayer() {
        adapter?.stopCurrentVoice()
    }
}
