/*
 * A bottom sheet with two switches for the room's automatic link settings, one for audience and
 * one for anchor. onCreate asks LiveApi for the current status. When the JSON reply arrives,
 * initView sets both switches and only then attaches the listeners. Each tap sends one changed
 * value and passes null for the other. A failed update only shows a toast, and the switch keeps
 * the state the user gave it.
 */
package com.live.voice_room.bussness.live.view.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.widget.ImageView
import android.widget.Switch
import com.fengyou.books.R
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.rx.RxLifecycleUtils
import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.lxj.xpopup.core.BottomPopupView
import com.alibaba.fastjson.JSON
import com.fengyou.books.R.id as ViewIds
import we.ToastUtils
import com.hray.library.util.http.HttpObserver
import com.lxj.xpopup.XPopup

/**
 *   直播间自动连麦的设置
 */
@SuppressLint("ViewConstructor")
class LiveVoiceAutoLinkerUpdateDialog @JvmOverloads constructor(
    context: Context
) : BottomPopupView(context) {


    override fun getImplLayoutId(): Int {
        return R.layout.dialog_live_voice_edit_auto_linker
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<ImageView>(ViewIds.iv_close).setOnClickListener { dismiss() }

        getSetting()
    }

    private fun getSetting() {
        LiveApi.instance.voiceAutoStatus(LiveRoomManager.instance.roomId.toString())
            ?.`as`(RxLifecycleUtils.bindLifecycle())?.subscribe(
                object : HttpObserver<String>() {
                    override fun onError(e: HttpErrorException?) {
                        ToastUtils.show(e?.message)
                    }

                    override fun onSuccess(url: String?) {
                        // With fastjson, getIntValue gives 0 for a missing key, so a missing key
                        // shows as off. Only the value 1 turns a switch on.
                        val json = JSON.parseObject(url)
                        initView(
                            json.getIntValue("lianmaiAutoUser") == 1,
                            json.getIntValue("lianmaiAutoAnchor") == 1
                        )
                    }
                }
            )
    }

    private fun initView(lianmaiAutoUser: Boolean?, lianmaiAutoAnchor: Boolean?) {

        // The checked states are set before the listeners are attached, so filling in the values
        // sends no update request.
        findViewById<Switch>(ViewIds.sw_audience).isChecked = lianmaiAutoUser ?: false
        findViewById<Switch>(ViewIds.sw_anchor).isChecked = lianmaiAutoAnchor ?: false

        findViewById<Switch>(ViewIds.sw_audience).setOnCheckedChangeListener { buttonView, isChecked ->
            if (buttonView.isPressed) {
                // The audience switch fills the second argument and the anchor switch the first.
                // For example, turning the audience switch on calls updateSetting(null, 1).
                updateSetting(null, if (isChecked) 1 else 0)
            }
        }
        findViewById<Switch>(ViewIds.sw_anchor).setOnCheckedChangeListener { buttonView, isChecked ->
            if (buttonView.isPressed) {
                updateSetting(if (isChecked) 1 else 0, null)
            }
        }
    }

    private fun updateSetting(ladAllow: Int?, ladSwitch: Int?) {
        LiveApi.instance.voiceAutoUpdateStatus(LiveRoomManager.instance.roomId.toString(), ladAllow, ladSwitch)
            ?.`as`(RxLifecycleUtils.bindLifecycle())?.subscribe(
                object : HttpObserver<String>(HttpObserver.ApiObserverOptions()) {
                    override fun onError(e: HttpErrorException?) {
                        ToastUtils.show(e?.message)
                    }

                    override fun onSuccess(url: String?) {
                        ToastUtils.show(context.getString(R.string.set_success))

                    }
                }
            )
    }


    companion object {
        fun show13(context: Context) {
            val livePkSettingViewPopView = LiveVoiceAutoLinkerUpdateDialog(context)
            // Like the edit sheet, this one shows no dim layer behind it.
            XPopup.Builder(context)
                .hasShadowBg(false)
                .asCustom(livePkSettingViewPopView)
                .show()
        }
    }
}
