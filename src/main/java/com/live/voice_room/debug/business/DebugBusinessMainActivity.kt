/*
 * A debug screen that asks LiveApi for live rooms, lets a tester pick an online room from a
 * spinner, and shows a three-column grid of fixed test menu items. initView starts the request,
 * fills the room id field with a default and builds the grid. When the request succeeds,
 * showRoomList filters the rooms and writes the id of the first online room into that field. Each
 * spinner selection then writes its room's id there too.
 */
package com.live.voice_room.debug.business

import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fengyou.books.R
import com.hray.library.ui.base.HActivity
import com.hray.library.ui.base.mvp.HMvpPresenter
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.rx.RxLifecycleUtils
import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.data.bean.LiveRoomList
import com.hray.library.util.http.HttpObserver
import com.fengyou.books.R.id as ViewIds
import utils.ImageLoader
import we.ToastUtils

class DebugBusinessMainActivity : HActivity<HMvpPresenter<*>>() {
    override fun getLayoutId(): Int {
        return R.layout.test_activity_business_main
    }

    override fun initView() {
        finish()
        loadLiveRooms()
        // The default id depends on ImageLoader.isTestEnv(). It stays in the field if the request
        // fails or returns no online room.
        findViewById<EditText>(ViewIds.roomIdEt).setText(if (ImageLoader.isTestEnv()) "223450015" else "223456824")
        val adapter = BusinessItemAdapter()
        adapter.setList(getMenuItems())
        adapter.addChildClickViewIds(R.id.itemTv)
        adapter.setOnItemChildClickListener { _, _, _ ->
        }
        findViewById<RecyclerView>(ViewIds.recyclerView).layoutManager = GridLayoutManager(this, 3)
        findViewById<RecyclerView>(ViewIds.recyclerView).adapter = adapter
    }

    /**
     * A menu entry whose id identifies the action and whose name is the cell text. A newline in
     * the name splits the text over two lines.
     */
    data class TestItemBean(val id: Int, val name: String)

    fun getMenuItems(): List<TestItemBean> {
        return listOf(
            TestItemBean(1, "公屏\n所有消息样式"),
            TestItemBean(4, "公屏\n聊天气泡"),
            TestItemBean(2, "动画\n进场动画"),
            TestItemBean(3, "动画\n飘屏动画"),
            TestItemBean(5, "等级\n财富/魅力/平台"),
            TestItemBean(6, "IM\n部分IM事件测试"),
            TestItemBean(7, "获取房间\nrtmp拉流地址")
        )
    }

    fun loadLiveRooms() {
        // Requests the room list with fixed arguments and binds the subscription to this
        // activity's lifecycle. The safe calls skip subscribing if either step returns null.
        LiveApi.getInstance().getLiveInfo(-1, 0, 1, 30, -1L)
            ?.`as`(RxLifecycleUtils.bindLifecycle(this@DebugBusinessMainActivity))
            ?.subscribe(object : HttpObserver<LiveRoomList>() {
                override fun onSuccess(live: LiveRoomList) {
                    showRoomList(live)
                }

                override fun onError(e: HttpErrorException) {

                }

            })
    }

    /**
     * Keeps only rooms whose status is 1, in their original order. It builds label and room lists
     * in parallel so that spinner position i maps to tempList[i]. A label is a video tag when
     * roomType is 1 (otherwise a voice tag), followed by the nickname and the bracketed id.
     */
    fun showRoomList(list: LiveRoomList) {
        val tempList: MutableList<LiveRoomList.Result> = mutableListOf()
        val liveNameList: MutableList<String> = mutableListOf()
        list.result.forEach {
            if (it.status == 1){
                liveNameList.add("${if (it.roomType == 1) "[视频]" else "[语音]"}${it.nickname}[${it.id}]")
                tempList.add(it)
            }
        }
        // With no online rooms, the field keeps its default and the spinner is left without an
        // adapter.
        if (tempList.isEmpty()){
            return
        }
        findViewById<EditText>(ViewIds.roomIdEt).setText(tempList[0].id.toString())
        val mFragmentStatePagerAdapter =
            object : ArrayAdapter<String>(
                this@DebugBusinessMainActivity,
                android.R.layout.simple_spinner_item,
                liveNameList
            ) {

            }
        findViewById<Spinner>(ViewIds.roomSpinner).adapter = mFragmentStatePagerAdapter
        findViewById<Spinner>(ViewIds.roomSpinner).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(p0: AdapterView<*>?) {

                }

                override fun onItemSelected(
                    parent: AdapterView<*>,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // Show the id of the selected room
                    findViewById<EditText>(ViewIds.roomIdEt).setText(tempList[position].id.toString())
                }
            }
        ToastUtils.show("获取房间列表成功")
    }
}
