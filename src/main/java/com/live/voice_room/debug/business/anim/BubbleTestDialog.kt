/*
 * Debug dialog that lists entries of type code 4 in a three-column grid and builds a test chat
 * message from the one tapped. Loading is a fixed chain: loadHaveList appends its results to
 * items, then always calls loadNotHaveList, which appends its results and hands the combined list
 * to the adapter. A tap is routed through handleItemClick to sendBubbleTest. That method fills a
 * ChatMessage from UserSession, picks the message text from the radio group, and uses the item's
 * animationFile as the bubble image.
 */
package com.live.voice_room.debug.business.anim

import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fengyou.books.R
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.rx.RxLifecycleUtils
import com.live.voice_room.bussness.chat.data.bean.ChatMessage
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.user.personalized.data.PersonalizedApi
import com.live.voice_room.bussness.user.personalized.data.bean.PersonalizedBean
import com.live.voice_room.bussness.user.personalized.data.bean.PersonalizedPage
import com.live.voice_room.bussness.user.userInfo.data.bean.BubbleInfo
import com.live.voice_room.debug.business.TestBusinessBaseDialog
import nk.UserSession
import com.fengyou.books.R.id as ViewIds
import unnamed.ServerUrls
import com.hray.library.util.http.HttpObserver

class BubbleTestDialog : TestBusinessBaseDialog() {

    private var userId = ""
    private lateinit var adapter: BaseQuickAdapter<PersonalizedBean, BaseViewHolder>
    /**
     * Shared accumulator for both requests: the first request's entries are appended before the
     * second's, and only the second request's callbacks pass it to setList.
     */
    private val items = mutableListOf<PersonalizedBean>()

    override fun getLayoutId(): Int {
        return R.layout.test_dialog_business_main
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Turns the shared layout's radio group into a length picker. The first three children are
        // relabelled short, medium and long, and the fourth is hidden so it cannot be picked. The
        // casts require at least four RadioButton children.
        val radioGroup = requireView().findViewById<RadioGroup>(ViewIds.radioGroup)
        val radioButton1 = radioGroup.getChildAt(0) as RadioButton
        radioButton1.setText("短")
        val radioButton2 = radioGroup.getChildAt(1) as RadioButton
        radioButton2.setText("中")
        val radioButton3 = radioGroup.getChildAt(2) as RadioButton
        radioButton3.setText("长")
        val radioButton4 = radioGroup.getChildAt(3) as RadioButton
        radioButton4.visibility = View.GONE


        initStub()
        adapter = BubbleAdapter()
        // Taps are caught on each cell's rootView child, so they arrive through the child-click
        // listener with the cell's adapter position.
        adapter.addChildClickViewIds(R.id.rootView)
        adapter.setOnItemChildClickListener { baseAdapter, clickedView, position ->
            handleItemClick(baseAdapter, clickedView, position)
        }
        val recyclerView = requireView().findViewById<RecyclerView>(ViewIds.recyclerView)
        recyclerView.layoutManager = GridLayoutManager(context, 3)
        recyclerView.adapter = adapter

        // 已拥有装扮
        loadHaveList()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun initStub() {
    }

    /// 已经拥有的列表
    private fun loadHaveList() {
        // Passes 4 to getHaveList. Both onError and onSuccess continue to loadNotHaveList, so a
        // failure here drops only this part of the list.
        PersonalizedApi
            .getInstance()
            .getHaveList(4)
            .`as`(RxLifecycleUtils.bindLifecycle<List<PersonalizedBean>>())
            .subscribe(object : HttpObserver<List<PersonalizedBean>>() {
                override fun onError(e: HttpErrorException) {
                    loadNotHaveList()
                }

                override fun onSuccess(t: List<PersonalizedBean>) {
                    items.addAll(t)
                    loadNotHaveList()
                }
            })
    }

    private fun loadNotHaveList() {
        PersonalizedApi.getInstance().getNotHaveList(
            4, 1, 100
        ).`as`(
            RxLifecycleUtils.bindLifecycle<PersonalizedPage>()
        )
            .subscribe(object : HttpObserver<PersonalizedPage>() {
                override fun onError(e: HttpErrorException) {
                    // setList runs on both outcomes, so a failed second request still shows
                    // whatever the first request added.
                    adapter.setList(items)
                }

                override fun onSuccess(t: PersonalizedPage) {
                    items.addAll(t.result!!)
                    adapter.setList(items)
                }
            })
    }

    private fun handleItemClick(baseAdapter: BaseQuickAdapter<*, *>, clickedView: View, position: Int) {
        // The cast holds because the adapter is only ever given PersonalizedBean lists.
        val item = baseAdapter.data[position] as PersonalizedBean
        sendBubbleTest(item)
    }

    private fun sendBubbleTest(item: PersonalizedBean) {
        // The sender fields are copied from the signed-in user's UserSession profile at tap time,
        // not when the dialog opens.
        val chatMessage = ChatMessage()
        chatMessage.userId = userId
        chatMessage.userType = 2
        val userInfo = UserSession.getUserInfo()
        chatMessage.sendUserId = userInfo.id
        chatMessage.nickname = userInfo.nickname ?: ""
        chatMessage.platformLevel = userInfo.platformLevel
        chatMessage.wealthLevel = userInfo.wealthLevel
        chatMessage.charmLevel = userInfo.charmLevel
        chatMessage.sex = userInfo.sex
        chatMessage.headimgUrl = UserSession.getUserAvatar()
        chatMessage.numId = UserSession.getNumId()

        val radioGroup = requireView().findViewById<RadioGroup>(ViewIds.radioGroup)
        val radioButtonId = radioGroup.checkedRadioButtonId
        val radioButton = radioGroup.findViewById<View>(radioButtonId)
        // If no button is checked, checkedRadioButtonId is -1, findViewById returns null and
        // indexOfChild returns -1. The when below then falls to its else branch and uses the long
        // text.
        val idx = radioGroup.indexOfChild(radioButton)

        val shortM = "短"
        // mediumM and longM each repeat a single escaped character, giving three message lengths
        // that grow from short to long.
        val mediumM = "\u4e2d\u4e2d\u4e2d\u4e2d\u4e2d\u4e2d\u4e2d\u4e2d\u4e2d\u4e2d"
        val longM = "\u957f\u957f\u957f\u957f\u957f\u957f\u957f\u957f\u957f\u957f\u957f\u957f\u957f\u957f\u957f\u957f\u957f\u957f\u957f\u957f\u957f\u957f\u957f\u957f\u957f\u957f\u957f\u957f\u957f\u957f\u957f\u957f\u957f\u957f\u957f\u957f\u957f\u957f\u957f\u957f\u957f\u957f\u957f\u957f\u957f\u957f\u957f\u957f\u957f\u957f\u957f\u957f\u957f\u957f\u957f\u957f\u957f\u957f\u957f\u957f\u957f\u957f\u957f\u957f\u957f\u957f"

        when (idx) {
            0 -> chatMessage.mess = shortM
            1 -> chatMessage.mess = mediumM
            else -> chatMessage.mess = longM
        }

        chatMessage.redNameIcon = UserSession.getRedNameIcon()

        LiveRoomManager.getInstance().roomInfo

        val bubbleInfo = BubbleInfo()
        // 1000_000 ms is 1,000 seconds, so the bubble expires about 16 minutes 40 seconds after
        // the tap.
        bubbleInfo.expiredTime = System.currentTimeMillis() + 1000_000
        // The bubble image is the item's animationFile, not the iconFile the grid cell shows.
        bubbleInfo.imgUrl = item.animationFile
        chatMessage.bubbleInfo = bubbleInfo

        val appScope = ServerUrls.getBaseUrl() == "https://api.example/app/"
    }

    companion object
}
