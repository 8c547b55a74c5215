/*
 * Checks connectivity once, synchronously, through KeyboardUtils.isNetworkAvailable with the app
 * context, and calls exactly one listener method on the caller's thread, showing a toast before
 * onDisconnected.
 */
package app.netcheck

import com.fengyou.books.R
import com.live.voice_room.app.App
import we.KeyboardUtils
import we.ToastUtils

/**
 * 网络检查工具类
 */
object NetworkChecker {

    /**
     * 检查网络状态，可用时回调 onConnected，否则提示并回调 onDisconnected
     * @param listener 网络监听器，用于处理网络状态变化
     */
    fun checkNetwork(listener: NetworkListener) {
        if (KeyboardUtils.isNetworkAvailable(App.getContext())) {
            listener.onConnected()
        } else {
            ToastUtils.show(R.string.please_check_network)
            listener.onDisconnected()
        }
    }

    /**
     * 网络监听器接口
     */
    interface NetworkListener {
        fun onConnected()

        fun onDisconnected()
    }

    /**
     * Returns the object itself for callers that expect an instance getter.
     */
    val instance: NetworkChecker get() = this
}
