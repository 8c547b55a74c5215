/*
 * Bottom dialog fragment that sends a text of at most 30 characters for the current room through
 * LiveApi.sendThousandMsg. Views are looked up through findViewCached and kept in viewCache until
 * onDestroyView clears it, so a recreated view hierarchy is searched again. The send button's
 * selected state doubles as the empty flag: the text watcher sets it when the field is empty, and
 * the click handler refuses to send while it is set. The type given to show() is passed unchanged
 * to the request, and the dialog closes only when the request succeeds.
 */
package com.live.voice_room.bussness.live.view.dialog

import android.content.Context
import android.os.Bundle
import android.text.InputFilter
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import com.fengyou.books.R
import com.hray.library.ui.base.BaseDialogFragment
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.rx.RxLifecycleUtils
import com.hray.library.widget.shape.widget.HEditText
import com.hray.library.widget.shape.widget.HTextView
import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import image.ImageLoader
import we.KeyboardUtils
import we.ToastUtils
import com.hray.library.util.http.HttpObserver
import ff.ViewClickUtil
import ext.SimpleTextWatcher

/**
 * 千人消息
 */
class SendThousandMsgDialog : BaseDialogFragment() {

    /**
     * Maps view ids to views already found. It must be cleared when the view is destroyed, or
     * lookups would return views of the old hierarchy.
     */
    private val viewCache = mutableMapOf<Int, View>()
    private var sendType: Int = 0


    /**
     * Only successful lookups are cached, so a missing id is searched again on every call. Returns
     * null while the fragment has no view.
     */
    fun findViewCached(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = this.view?.findViewById(id)
            view?.let { viewCache[id] = it }
        }
        return view
    }

    override fun getLayoutId(): Int = R.layout.dialog_send_thousand_msg

    override fun clearViewCache() {
        viewCache.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Together with the full-width, content-height layout from initWindow, this pins the
        // dialog to the bottom edge.
        dialog?.window?.setGravity(Gravity.BOTTOM)

        ImageLoader.loadImage(
            requireContext(),
            findViewCached(R.id.ic_thousand) as AppCompatImageView,
            R.mipmap.ic_thousand_msg
        )
        //内容为空时发送按钮为选中状态（不可发送）
        (findViewCached(R.id.tvSend) as HTextView).isSelected = true
        //限制长度
        (findViewCached(R.id.etMsg) as HEditText).filters = arrayOf<InputFilter>(InputFilter.LengthFilter(30))
        //显示键盘
        runDelayed(300L) {
            KeyboardUtils.showSoftInput(requireContext(), findViewCached(R.id.etMsg) as HEditText)
        }

        //发送
        ViewClickUtil.setClickListener(findViewCached(R.id.tvSend) as HTextView) {
            // Selected means the field was empty at the last edit, so the click is ignored without
            // a toast.
            if ((findViewCached(R.id.tvSend) as HTextView).isSelected) {
                return@setClickListener
            }
            var msg = (findViewCached(R.id.etMsg) as HEditText).text.toString().trim()
            // Removes every newline left after trimming. For example, " hi\nthere " becomes
            // "hithere".
            if (msg.contains("\n")) {
                msg = msg.filterNot { it.toString() == "\n" }
            }
            // Text of only spaces passes the selected check but trims to empty, so it is rejected
            // here.
            if (msg.isEmpty()) {
                ToastUtils.show(getString(R.string.cannot_send_empty_message))
                return@setClickListener
            }
            // A null result from sendThousandMsg ends the click without any message.
            val thousandMsg = LiveApi.instance.sendThousandMsg(LiveRoomManager.instance.getRoomId1(), sendType, msg) ?: return@setClickListener
            // The subscription is bound to the lifecycle. On success the dialog closes; on error
            // only the message is shown as a toast and the text stays for another try.
            thousandMsg.`as`(RxLifecycleUtils.bindLifecycle<Any>())
                ?.subscribe(object : HttpObserver<Any>() {
                    override fun onSuccess(bean: Any?) {
                        dismiss()
                    }

                    override fun onError(e: HttpErrorException?) {
                        ToastUtils.show(e?.message)
                    }
                })
            return@setClickListener
        }
        //编辑文本
        (findViewCached(R.id.etMsg) as HEditText).addTextChangedListener(object : SimpleTextWatcher() {
            // The selected state follows the raw text, so spaces alone clear it; the trim in the
            // click handler then catches them.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                super.onTextChanged(s, start, before, count)
                (findViewCached(R.id.tvSend) as HTextView).isSelected = s == null || s.isEmpty()
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun isFullWidth(): Boolean = true

    override fun initWindow() {
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }


    companion object {

        fun show(context: Context?, type: Int) {
            context ?: return
            // A null context returns without showing anything. sendType is set before showDialog
            // so the click handler sends the given type.
            SendThousandMsgDialog().apply { sendType = type }.showDialog(context, SendThousandMsgDialog::class.java.simpleName)
        }
    }
}
