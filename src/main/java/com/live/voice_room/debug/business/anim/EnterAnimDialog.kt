/*
 * Debug dialog that joins the group chat for userId, lists entries of type code 2 in a
 * three-column grid, and sends a test notice when one is tapped. Loading follows the same chain as
 * the bubble test: the getHaveList results go into items first, then the getNotHaveList results,
 * and setList runs once at the end. On a tap, sendEnterAnimTest builds an AudienceEnterNotice from
 * UserSession and the item's animationFile. It picks a noble level from the radio group and wraps
 * the notice as JSON inside a BaseChat sent through ChatMessageSender.
 */
package com.live.voice_room.debug.business.anim

import android.os.Bundle
import android.view.View
import android.widget.RadioGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.rx.RxLifecycleUtils
import com.live.voice_room.bussness.chat.data.bean.BaseChat
import com.live.voice_room.bussness.live.data.imresult.AudienceEnterNotice
import com.live.voice_room.bussness.live.data.imresult.NobleConfig
import com.live.voice_room.bussness.user.personalized.data.PersonalizedApi
import com.live.voice_room.bussness.user.personalized.data.bean.PersonalizedBean
import com.live.voice_room.bussness.user.personalized.data.bean.PersonalizedPage
import com.live.voice_room.debug.business.TestBusinessBaseDialog
import com.alibaba.fastjson.JSON
import nk.UserSession
import com.fengyou.books.R.id as ViewIds
import callback.PermissionCallback
import we.ToastUtils
import account.AccountManager
import im.ChatMessageSender
import com.hray.library.util.http.HttpObserver
import com.fengyou.books.R

class EnterAnimDialog : TestBusinessBaseDialog() {

    private var userId = ""
    private lateinit var adapter: BaseQuickAdapter<PersonalizedBean, BaseViewHolder>
    private val items = mutableListOf<PersonalizedBean>()

    override fun getLayoutId(): Int {
        return R.layout.test_dialog_business_main
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Called before the list loads. The join result arrives asynchronously and does not hold
        // back loading.
        joinGroupChat()
        adapter = EnterAnimAdapter()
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

    private fun joinGroupChat() {
        AccountManager.joinGroup(userId, object : PermissionCallback {
            override fun onStateChange(state: Boolean) {}

            // A failed join shows a toast and closes the dialog. A successful join only shows a
            // toast.
            override fun onError(code: Int, message: String?) {
                ToastUtils.show("加入群聊失败")
                dismiss()
            }

            override fun onSuccess(data: Any?) {
                ToastUtils.show("加入群聊成功")
            }
        })
    }

    private fun loadHaveList() {
        // Passes type code 2 here and to getNotHaveList. Either outcome continues to the second
        // request, so the owned entries come first.
        PersonalizedApi
            .getInstance()
            .getHaveList(2)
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
            2, 1, 100
        ).`as`(
            RxLifecycleUtils.bindLifecycle<PersonalizedPage>()
        )
            .subscribe(object : HttpObserver<PersonalizedPage>() {
                // Shows whatever items holds even when this request fails.
                override fun onError(e: HttpErrorException) {
                    adapter.setList(items)
                }

                override fun onSuccess(t: PersonalizedPage) {
                    items.addAll(t.result!!)
                    adapter.setList(items)
                }
            })
    }

    private fun handleItemClick(baseAdapter: BaseQuickAdapter<*, *>, clickedView: View, position: Int) {
        val item = baseAdapter.data[position] as PersonalizedBean
        sendEnterAnimTest(item)
    }

    private fun sendEnterAnimTest(bean: PersonalizedBean) {
        val radioGroup = requireView().findViewById<RadioGroup>(ViewIds.radioGroup)
        val radioButtonId = radioGroup.checkedRadioButtonId
        val radioButton = radioGroup.findViewById<View>(radioButtonId)
        // If no button is checked, idx is -1 and no branch of the when below matches. nobleType
        // then keeps the value set by AudienceEnterNotice's constructor.
        val idx = radioGroup.indexOfChild(radioButton)

        val notice =
            AudienceEnterNotice(
                UserSession.nickname(),
                UserSession.getUserAvatar(), bean.animationFile,
                UserSession.getUserInfo().wealthLevel, 0, null
            )

        // Index maps to nobleType as 0→0, 1→1, 2→4 and 3→5. Only indexes 2 and 3 attach a
        // NobleConfig with approachStatus 1 and a test approachAnimation. This dialog leaves the
        // radio group as the layout defines it, so index 3 is handled.
        when (idx) {
            0 -> notice.nobleType = 0
            1 -> notice.nobleType = 1
            2 -> {
                notice.nobleType = 4
                val config = NobleConfig()
                // The config is attached before its fields are set. This works because notice
                // keeps a reference to the same object.
                notice.nobleConfig = config
                config.approachStatus = 1

                config.approachAnimation =
                    "https://dev.example/testfile/test_noble_enter.mp4.zip"
            }

            3 -> {
                notice.nobleType = 5
                val config = NobleConfig()
                notice.nobleConfig = config
                config.approachStatus = 1
                config.approachAnimation =
                    "https://cdn.example/himg/deco/enter/zs-gzhf.png"
            }
        }

        // A name containing any one of the three marker substrings gives carAnimScaleRate 1; every
        // other name gives 0.
        if (bean.name.contains("贵族") || bean.name.contains("苍穹圣狮") || bean.name.contains("النبلاء")) {
            notice.carAnimScaleRate = 1
        } else {
            notice.carAnimScaleRate = 0
        }

        val chat = BaseChat()
        chat.userType = 2
        chat.userId = userId
        chat.type = 511
        chat.notifyTitle = "测试进场动画效果"
        // The notice is serialized into data as a string, and then the whole chat is serialized
        // again. The sent JSON therefore carries data as a string of nested JSON, not as an
        // object.
        chat.data = JSON.toJSONString(notice)

        val notifyJson = JSON.toJSONString(chat)
        // The doubly encoded chat is sent to userId, the same id used for joinGroupChat.
        ChatMessageSender.sendMessage(
            notifyJson, userId, EnterAnimCallback()
        )
    }

    companion object
}
