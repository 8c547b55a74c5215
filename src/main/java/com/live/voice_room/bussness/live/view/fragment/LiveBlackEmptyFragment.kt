/*
 * A full-screen page that shows the room background blurred behind a button which leaves the live
 * room. The background URL comes from the "roomBgImg" argument set by newInstance. The button
 * exits the engine's room, destroys the room manager, closes LiveNewActivity and then opens
 * MainActivity.
 */
package com.live.voice_room.bussness.live.view.fragment

import android.os.Bundle
import android.view.View
import blur.AppUrls
import ff.setClickListener
import com.fengyou.books.R
import com.hray.library.ui.base.HFragment
import com.hray.library.ui.base.mvp.HMvpPresenter
import com.live.voice_room.bussness.live.LiveEngine
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.view.activity.LiveNewActivity
import com.live.voice_room.main.view.activity.MainActivity
import kotlinx.android.synthetic.main.fragment_live_black_list.*
import stack.ActivityStack

class LiveBlackEmptyFragment: HFragment<HMvpPresenter<*>>(){
    override fun getLayoutId() = R.layout.fragment_live_black_list
    override fun initView(view: View) {
        val bgImg = arguments?.getString("roomBgImg")
        // bgImg is null when the fragment was created without newInstance; it is passed to
        // loadBlur unchanged.
        AppUrls.loadBlur(roomBgIv,bgImg,4,10)
        // Room teardown happens before the activity is finished and MainActivity is started, so
        // leaving the screen does not keep the room session open.
        backIndexTv.setClickListener {
            LiveEngine.getInstance().exitRoom()
            LiveRoomManager.getInstance().onDestroy()
            ActivityStack.getInstance().finishActivity(LiveNewActivity::class.java)
            MainActivity.start(getHostContext(),0)
        }
    }

    override fun initData() {

    }
    companion object BlackEmptyFragmentCompanion{

        /**
         * The URL, which may be null, is stored under the key that initView reads.
         */
        fun newInstance(roomBgImg: String?): LiveBlackEmptyFragment {
            val args = Bundle()
            args.putString("roomBgImg", roomBgImg)
            return LiveBlackEmptyFragment().apply {
                arguments = args
            }
        }
    }
}
