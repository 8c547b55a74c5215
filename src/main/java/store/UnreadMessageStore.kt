package store

import android.content.Context
import android.webkit.JavascriptInterface
import androidx.lifecycle.MutableLiveData
import com.alibaba.fastjson.JSON
import com.hray.library.ui.common.web.JsDataVo

/**
 * The JS bridge of the app's web dialogs: a page posts a [JsDataVo] message and its `mType` is
 * handed to the screens that observe [liveData] (e.g. 1111 opens the custom pay dialog).
 */
class UnreadMessageStore(private val context: Context) {

    /** Called by the page with a JSON [JsDataVo]; a message that does not parse is ignored. */
    @JavascriptInterface
    fun postMessage(json: String?) {
        val message = try {
            JSON.parseObject(json, JsDataVo::class.java)
        } catch (e: Exception) {
            null
        } ?: return
        data.postValue(message.mType)
    }

    companion object {
        private val data = MutableLiveData<Int?>()

        /** The last message type posted by a page; observers reset it to null once handled. */
        @JvmStatic
        fun liveData(): MutableLiveData<Int?> = data
    }
}
