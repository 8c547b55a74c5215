/*
 * Bottom popup with a text field for writing a comment or reply on a square post. show opens the
 * plain layout and, when isRequest is false, only hands the trimmed text to the listener.
 * showPrivate opens the private layout, which has an amount field, and always posts through
 * SquareApi, because isRequest keeps its default of true. The send button checks juvenile mode,
 * empty text and the amount before either path, and a posted comment reaches the listener only
 * after the server accepts it.
 */
package com.live.voice_room.bussness.square.ui.dialog

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.widget.ImageView
import com.fengyou.books.R
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.rx.RxLifecycleUtils
import com.hray.library.widget.shape.widget.HEditText
import com.hray.library.widget.shape.widget.HTextView
import com.live.voice_room.bussness.square.data.SquareApi
import com.lxj.xpopup.core.BottomPopupView
import nk.UserSession
import com.lxj.xpopup.XPopup
import com.fengyou.books.R.id as ViewIds
import image.ImageLoader
import we.KeyboardUtils
import we.ToastUtils
import com.hray.library.util.http.HttpObserver
import ff.setClickListener

/**
 * 评论、评论回复输入框弹窗
 */
class SquareCommentDialog(mContext: Context) : BottomPopupView(mContext) {

    interface CommentSubmitListener {
        fun onCommentSubmitted(text: String)
    }

    companion object {
        /**
         * The fields are set in apply before show, since getImplLayoutId and onCreate read them
         * while the popup is built.
         */
        fun show(
            context: Context,
            isRequest: Boolean,
            hint: String?,
            onActionListener: CommentSubmitListener,
            squareId: Int = 0
        ): SquareCommentDialog {
            // squareId is the post that request mode comments on.
            val dialog = SquareCommentDialog(context).apply {
                this.onActionListener = onActionListener
                this.isRequest = isRequest
                this.hint = hint
                this.squareId = squareId
            }
            XPopup.Builder(context)
                .dismissOnTouchOutside(false)
                .autoOpenSoftInput(true)
                .asCustom(dialog)
                .show()
            return dialog
        }

        fun showPrivate(
            context: Context,
            squareId: Int,
            isPrivate: Boolean,
            onActionListener: CommentSubmitListener
        ) {
            val popup = XPopup.Builder(context)
                .dismissOnTouchOutside(false)
                .autoOpenSoftInput(true)
                .asCustom(SquareCommentDialog(context).apply {
                    this.onActionListener = onActionListener
                    this.isPrivate = isPrivate
                    this.squareId = squareId
                })
            popup.show()
        }
    }

    override fun getImplLayoutId() = if (isPrivate) {
        R.layout.square_dialog_private_comment
    } else {
        R.layout.square_dialog_comment
    }

    override fun onCreate() {
        super.onCreate()
        val sendTV = findViewById<HTextView>(ViewIds.publishTv)
        // Here selected marks empty input: it starts true for the empty field, and the watcher
        // below keeps it equal to whether the trimmed text is empty.
        sendTV.isSelected = true
        if (isPrivate) {
            ImageLoader.loadImage(context, findViewById<ImageView>(ViewIds.iv_private_icon), R.mipmap.ic_square_private_flag)
        }
        // A custom hint is applied only when the text is handed back to the listener rather than
        // posted.
        if (!isRequest && !hint.isNullOrEmpty()) {
            findViewById<HEditText>(ViewIds.et).hint = hint
        }
        sendTV.setClickListener {
            // Checks run in order: juvenile mode blocks private comments, blank text is refused,
            // then a private comment needs an amount above 0, while a non-private comment skips
            // the amount check. Example: a private comment with the amount field set to "0" or
            // "abc" reads as 0 and shows the money error.
            if (isPrivate && UserSession.isJuvenileMode()) {
                ToastUtils.show(context.getString(R.string.str_juvenile_use_restrict))
            } else {
                if (getEtValue().trim().isEmpty()) {
                    ToastUtils.show(context.getString(R.string.cannot_send_empty_message))
                } else {
                    if (!isPrivate || getPrivateMoney() > 0) {
                        KeyboardUtils.hideSoftInput(context, findViewById<HEditText>(ViewIds.et))
                        KeyboardUtils.hideSoftInput(context, findViewById<HEditText>(ViewIds.payEt))
                        // The text is trimmed, so leading and trailing spaces never reach the
                        // server or the listener.
                        val text = findViewById<HEditText>(ViewIds.et).text.toString().trim()
                        if (isRequest) {
                            onPublishComment(text)
                        } else {
                            onActionListener.onCommentSubmitted(text)
                        }
                    } else {
                        ToastUtils.show(context.getString(R.string.private_comment_money_error))
                    }
                }
            }
        }
        findViewById<HEditText>(ViewIds.et).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                findViewById<HTextView>(ViewIds.publishTv).isSelected =
                    findViewById<HEditText>(ViewIds.et).text.toString().trim().isEmpty()
            }

        })
    }

    private var isPrivate = false
    private var isRequest = true
    private var hint: String? = null
    private lateinit var onActionListener: CommentSubmitListener;
    private var squareId = 0

    /**
     * The amount is read again in onPublishComment, so the value sent matches the field at send
     * time.
     */
    private fun getPrivateMoney(): Int {
        val s = findViewById<HEditText>(ViewIds.payEt).text.toString().trim()
        if (s.isEmpty()) {
            return 0
        }
        // Text that is not a whole number or is outside the Int range reads as 0.
        return s.toIntOrNull() ?: 0
    }

    private fun getEtValue(): String {
        return findViewById<HEditText>(ViewIds.et).text.toString()
    }

    /**
     * The fourth argument is 1 for a private comment and 2 otherwise. The dialog stays open if the
     * request fails.
     */
    private fun onPublishComment(content: String) {
        SquareApi.getInstance().squareCommentAdd(
            squareId,
            1,
            content,
            if (isPrivate) 1 else 2,
            getPrivateMoney(),
            0,
            0
        ).`as`(RxLifecycleUtils.bindLifecycle()).subscribe(object :
            HttpObserver<Any?>(HttpObserver.ApiObserverOptions()) {
            override fun onError(error: HttpErrorException?) {
                // Codes 1 and 2 show no toast; a null error or any other code shows the message.
                if (error == null || (error.code != 1 && error.code != 2)) {
                    ToastUtils.show(error?.message)
                }
            }

            override fun onSuccess(t: Any?) {
                // Dismisses before calling back, so in request mode the listener runs only after
                // the server has accepted the comment.
                dismiss()
                ToastUtils.show(R.string.comment_success)
                onActionListener.onCommentSubmitted(content)
            }
        })
    }
}
