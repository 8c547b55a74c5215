/*
 * Shows one square comment as a header above a paged list of its replies, and lets the user reply,
 * like, delete or report. Startup takes one of two paths. A Text passed in the intent is shown at
 * once and then refreshed. An id alone goes through loadDetail, which fills currentText and the
 * header before refreshing. The refresh layout's load callback feeds loadComments, which keeps
 * commentMode as the next page number and keeps replyCount in step with the server total. Tapping
 * a reply sets replyTarget through setInputMode, and submitComment reads it to choose between a
 * first-level and a second-level reply.
 */
package com.live.voice_room.bussness.square.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fengyou.books.R
import com.hray.library.ui.base.HActivity
import com.hray.library.ui.base.mvp.HMvpPresenter
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.rx.RxLifecycleUtils
import com.hray.library.widget.refresh.HRefreshRecyclerLayout
import com.hray.library.widget.shape.widget.HEditText
import com.hray.library.widget.shape.widget.HTextView
import com.hray.library.widget.titlebar.TitleBar
import com.hray.library.widget.viewstate.ViewState
import com.live.voice_room.app.App
import com.live.voice_room.bussness.square.data.SquareApi
import com.live.voice_room.bussness.square.data.bean.Text
import com.live.voice_room.bussness.square.data.bean.Texts
import com.live.voice_room.bussness.square.ui.dialog.SquareCommentDialog
import com.live.voice_room.common.widget.ItemDialog
import com.hray.library.util.http.HttpObserver
import com.hray.library.util.http.HttpObserver.ApiObserverOptions
import image.ImageLoader
import pe.LoginView
import app.util.number.NumberFormatter
import app.time.TimeFormatter
import nk.UserSession
import util.ClickGuard
import we.KeyboardUtils
import we.ToastUtils

class SquareCommentDetailActivity : HActivity<HMvpPresenter<LoginView>>() {

    /**
     * The comment shown in the header. Most header and loading code dereferences it with !!, so it
     * must be set before addHeaderView, bindHeaderLike or loadComments runs.
     */
    private var currentText: Text? = null
    /**
     * Reply chosen by tapping a row. Null means a new reply goes to currentText itself, and
     * setInputMode(0) clears it back to null.
     */
    private var replyTarget: Text? = null
    /**
     * Read from the intent and used only by loadDetail. It stays 0 when the activity was started
     * with a Text.
     */
    private var parentTextId: Long = 0
    private var squareId: Long = 0
    private var commentDialog: SquareCommentDialog? = null
    private var headerView: View? = null
    /**
     * Last total shown in the header. updateReplyCount clamps it at 0, so a delete can never drive
     * it negative.
     */
    private var replyCount = 0

    /**
     * Next page number to request for load-more. It starts at 1, is set to 2 after a refresh and
     * grows by one per load-more, so after a refresh and two load-mores it is 4.
     */
    private var commentMode = 1

    companion object Launcher {
        /**
         * Starts with ids only, so the screen must fetch the comment through loadDetail before any
         * replies can load.
         */
        fun startWithId(context: Context, squareId: Long, parentTextId: Long) {
            context.startActivity(
                Intent(context, SquareCommentDetailActivity::class.java)
                    .putExtra("parentTextId", parentTextId)
                    .putExtra("squareId", squareId)
            )
        }

        /**
         * Passes the whole Text as a Serializable extra, so initView can build the header without
         * a network call. In this case parentTextId is left at 0.
         */
        fun startWithText(context: Context, squareId: Long, parentText: Text) {
            val bundle = Bundle()
            bundle.putSerializable("parentText", parentText)
            context.startActivity(
                Intent(context, SquareCommentDetailActivity::class.java)
                    .putExtras(bundle).putExtra("squareId", squareId)
            )
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.square_activity_comment_detail
    }

    /**
     * Builds the header from the given text, but bindHeaderLike reads currentText, so callers
     * assign currentText to the same object first. Each call inflates a new view and sets it at
     * header position 0.
     */
    private fun addHeaderView(text: Text) {
        headerView = View.inflate(this@SquareCommentDetailActivity, R.layout.square_header_comment, null)
        headerView?.findViewById<TextView>(R.id.tv_name)?.text = text.userNickName
        headerView?.findViewById<TextView>(R.id.tv_time)?.text =
            TimeFormatter.formatPublishTime(text.createTime, System.currentTimeMillis())
        headerView?.findViewById<TextView>(R.id.tv_text)?.text = text.content
        // Tapping the header text clears any reply target and opens the input dialog for a direct
        // reply to the header comment.
        headerView?.findViewById<TextView>(R.id.tv_text)?.setOnClickListener {
            setInputMode(0)
            findViewById<View>(R.id.commentInputView).performClick()
        }
        // Shows zero until loadComments reports the real total.
        updateReplyCount(0)
        bindHeaderLike()
        ImageLoader.loadImage(this@SquareCommentDetailActivity, headerView!!.findViewById(R.id.iv_head), text.userHeadImg)
        findViewById<HRefreshRecyclerLayout>(R.id.refreshLayout).adapter.setHeaderView(headerView!!, 0)
    }

    /**
     * Own comments get a single delete item and other comments get four report items. The same
     * list is passed to ItemDialogListener together with the own flag.
     */
    private fun buildDialogItems(isOwnComment: Boolean): List<ItemDialog.Item> {
        return if (isOwnComment) {
            listOf(
                ItemDialog.Item(getString(R.string.delete), ContextCompat.getColor(App.getContext(), R.color.color_feature_2))
            )

        } else {
            listOf(
                ItemDialog.Item(getString(R.string.report_4), ContextCompat.getColor(App.getContext(), R.color.color_text_black)),
                ItemDialog.Item(getString(R.string.report_5), ContextCompat.getColor(App.getContext(), R.color.color_text_black)),
                ItemDialog.Item(getString(R.string.report_6), ContextCompat.getColor(App.getContext(), R.color.color_text_black)),
                ItemDialog.Item(getString(R.string.report_7), ContextCompat.getColor(App.getContext(), R.color.color_text_black))
            )
        }
    }

    /**
     * Sends update action 2 for the comment. On success, deleting the header comment closes the
     * whole screen; deleting a row removes it from the list and lowers the reply total by one.
     */
    fun deleteComment(text: Text, isHeader: Boolean) {
        SquareApi.instance.squareCommentUpdate(text.id.toInt(), 2, null).`as`(RxLifecycleUtils.bindLifecycle())
            .subscribe(object : HttpObserver<Any>(ApiObserverOptions()) {
                override fun onSuccess(t: Any) {
                    if (isHeader) {
                        finish()
                    } else {
                        findViewById<HRefreshRecyclerLayout>(R.id.refreshLayout).removeData(text)
                        updateReplyCount(replyCount - 1)
                    }
                }

                override fun onError(e: HttpErrorException) {
                    ToastUtils.show(e.message)
                }
            })
    }

    /**
     * A refresh always asks for page 1 and a load-more asks for commentMode. This needs
     * currentText, which the load listener checks before calling.
     */
    private fun loadComments(isRefresh: Boolean) {
        val page = if (isRefresh)
            1
        else
            commentMode
        SquareApi.instance.square_common(squareId.toInt(), 0, currentText!!.id.toInt(), page)
            .`as`(RxLifecycleUtils.bindLifecycle())
            .subscribe(object : HttpObserver<Texts>() {


                override fun onSuccess(t: Texts) {
                    // Skips the whole update if the layout lookup returns null.
                    findViewById<HRefreshRecyclerLayout>(R.id.refreshLayout) ?: return
                    toggleEmptyView(false)
                    updateReplyCount(t.totalCount)
                    with(findViewById<HRefreshRecyclerLayout>(R.id.refreshLayout)) {
                        finishRefreshLayout()
                        if (isRefresh) {
                            // After page 1 has loaded, the next load-more must ask for page 2.
                            commentMode = 2
                            replaceData(t.result)
                        } else {
                            commentMode++
                            addData(t.result)
                        }
                        // Load-more stays enabled only while the loaded pages hold fewer than totalCount items.
                        enableLoadMore(t.pageNo * t.pageSize < t.totalCount)
                    }
                }

                override fun onError(e: HttpErrorException) {
                    findViewById<HRefreshRecyclerLayout>(R.id.refreshLayout) ?: return
                    findViewById<HRefreshRecyclerLayout>(R.id.refreshLayout).finishRefreshLayout()
                    // Code 2 clears the list and shows the header's empty state. Code 3 only turns
                    // load-more off. Any other code shows a toast and returns before load-more is
                    // touched.
                    when (e.code) {
                        2 -> {
                            toggleEmptyView(true)
                            findViewById<HRefreshRecyclerLayout>(R.id.refreshLayout).adapter.setList(null)
                        }

                        3 -> {}

                        else -> {
                            ToastUtils.show(e.message)
                            return
                        }
                    }
                    findViewById<HRefreshRecyclerLayout>(R.id.refreshLayout).enableLoadMore(false)
                }
            })
    }


    /**
     * Used only when no Text came with the intent. On success it hides the state view, builds the
     * header and starts a refresh, which now reaches loadComments because currentText is set.
     */
    private fun loadDetail() {
        SquareApi.instance.squareCommentDetail(squareId, parentTextId)
            .`as`(RxLifecycleUtils.bindLifecycle())
            .subscribe(object : HttpObserver<Text?>() {
                override fun onSuccess(t: Text?) {
                    findViewById<ViewState>(R.id.viewState).visibility = View.GONE
                    // Assigned before addHeaderView because bindHeaderLike reads currentText
                    // rather than its argument.
                    currentText = t
                    addHeaderView(currentText!!)
                    findViewById<HRefreshRecyclerLayout>(R.id.refreshLayout).autoRefreshLayout()
                }

                override fun onError(e: HttpErrorException?) {
                    // Codes 2 and 3 hide the input bar and the title-bar menu, clear the list and
                    // set the state view to 3. Other codes leave the screen unchanged.
                    if (e!!.code == 2 || e.code == 3) {
                        findViewById<RelativeLayout>(R.id.rl_bottom).visibility = View.GONE
                        getTitleBar().removeAllRightView()
                        findViewById<HRefreshRecyclerLayout>(R.id.refreshLayout).adapter.setList(null)
                        findViewById<ViewState>(R.id.viewState).setState(3)
                    }
                }

            })
    }


    /**
     * Hides the keyboard first, then returns if no comment has loaded yet. With no replyTarget it
     * posts type 2 with currentText's id in both id slots. With a target it posts type 3 with the
     * target's id followed by currentText's id.
     */
    private fun submitComment(content: String) {
        KeyboardUtils.hideSoftInput(this)
        currentText ?: return
        if (replyTarget == null) {
            SquareApi.instance.squareCommentAdd(
                squareId.toInt(), 2, content, 2, 0, currentText!!.id, currentText!!.id
            ).`as`(RxLifecycleUtils.bindLifecycle()).subscribe(object : HttpObserver<Any?>(ApiObserverOptions()) {
                override fun onSuccess(t: Any?) {
                    commentDialog?.dismiss()
                    ToastUtils.show(R.string.comment_success)
                    setInputMode(0)
                    // commentMode is 1 before any load and 2 right after a refresh. So the list
                    // reloads only when the user has not paged past page 1; otherwise it is left
                    // as it is.
                    if (commentMode == 2 || commentMode == 1) {
                        // 直接刷新最新页
                        loadComments(true)
                    }
                }

                override fun onError(e: HttpErrorException?) {

                }
            })
        } else {
            SquareApi.instance.squareCommentAdd(
                squareId.toInt(),
                3,
                content,
                2,
                0,
                replyTarget!!.id,
                currentText!!.id
            ).`as`(RxLifecycleUtils.bindLifecycle()).subscribe(object : HttpObserver<Any?>(ApiObserverOptions()) {
                override fun onSuccess(t: Any?) {
                    commentDialog?.dismiss()
                    ToastUtils.show(R.string.comment_success)
                    setInputMode(0)
                    if (commentMode == 2 || commentMode == 1) {
                        // 直接刷新最新页
                        loadComments(true)
                    }
                }

                override fun onError(e: HttpErrorException?) {

                }
            })
        }
    }

    /**
     * Sends update action 3 with the chosen reason text. An error with code 1 shows no toast.
     */
    fun reportComment(text: Text, content: String) {
        SquareApi.instance.squareCommentUpdate(text.id.toInt(), 3, content)
            .`as`(RxLifecycleUtils.bindLifecycle()).subscribe(object : HttpObserver<Any?>(ApiObserverOptions()) {
                override fun onSuccess(t: Any?) {
                    ToastUtils.show(getString(R.string.report_success))
                }

                override fun onError(e: HttpErrorException) {
                    if (e.code != 1) ToastUtils.show(e.message)
                }
            })
    }


    /**
     * Ownership is decided by comparing the comment's userId with the session user. isHeader is
     * passed through to ItemDialogListener, and deleteComment takes the same flag.
     */
    private fun showItemDialog(text: Text?, isHeader: Boolean) {
        text ?: return
        val isOwn = text.userId == UserSession.getUserId()
        val list = buildDialogItems(isOwn)
        ItemDialog.show(this@SquareCommentDetailActivity, list, ItemDialogListener(isOwn, this, text, isHeader, list))
    }

    /**
     * Mode 0 replies to the header comment and clears replyTarget. Mode 1 addresses replyTarget,
     * which must already be set because its nickname goes into the hint. Both modes empty the
     * field and mark send as selected, which is this screen's empty-input state. Other values do
     * nothing.
     */
    private fun setInputMode(mode: Int) {
        when (mode) {
            0 -> {
                replyTarget = null
                findViewById<HTextView>(R.id.tv_send).isSelected = true
                findViewById<HEditText>(R.id.et_comment).setText("")
                findViewById<HEditText>(R.id.et_comment).hint = getString(R.string.say_something_2)
            }

            1 -> {
                findViewById<HTextView>(R.id.tv_send).isSelected = true
                findViewById<HEditText>(R.id.et_comment).setText("")
                findViewById<HEditText>(R.id.et_comment).hint = getString(R.string.reply_format, replyTarget!!.userNickName)
            }

            else -> {}
        }

    }


    /**
     * Stores the count and clamps negatives to 0. It writes the text only when a header exists, so
     * calls made before the header is built update just the field.
     */
    private fun updateReplyCount(count: Int) {
        replyCount = count
        if (replyCount < 0) replyCount = 0
        headerView?.let {
            it.findViewById<TextView>(R.id.replyCountTv).text =
                getString(R.string.all_reply_format, NumberFormatter.formatCount(replyCount.toString()))
        }
    }

    /**
     * true puts the header's empty view into state 3 and false hides it. Both do nothing when no
     * header exists.
     */
    private fun toggleEmptyView(showEmpty: Boolean) {
        headerView?.let { v ->
            if (showEmpty) {
                val empty = v.findViewById<ViewState>(R.id.emptyView)
                empty?.setState(3)
            } else {
                val empty = v.findViewById<View>(R.id.emptyView)
                empty?.visibility = View.GONE
            }
        }
    }

    // 绑定顶部帖子（header 本身）点赞按钮
    fun bindHeaderLike() {
        // Reads currentText, not the text given to addHeaderView, so the two must match. A
        // goodstatus of "1" selects the heart. A click sends a like update for currentText with
        // isLike false, whereas list rows pass true.
        val iv = headerView!!.findViewById<ImageView>(R.id.iv_heart)
        iv.isSelected = (currentText!!.goodstatus == "1")
        val tv = headerView!!.findViewById<TextView>(R.id.tv_like)
        tv.text = currentText!!.goodNum.toString()
        headerView!!.findViewById<View>(R.id.ll_like).setOnClickListener {
            updateLike(currentText!!, false)
        }
    }

    /**
     * Sends update action 1 and leaves handling of the response to LikeCommentObserver, which
     * receives the text, the flag and this activity.
     */
    private fun updateLike(text: Text, isLike: Boolean) {
        SquareApi.instance.squareCommentUpdate(text.id.toInt(), 1, null).`as`(RxLifecycleUtils.bindLifecycle())
            .subscribe(LikeCommentObserver(text, isLike, this))
    }

    /**
     * Reads both ids first because the load paths at the end rely on them. It then wires the title
     * menu, input watcher, row binding, load listener and input dialog, all before the first load
     * starts.
     */
    override fun initView() {
        squareId = intent.getLongExtra("squareId", 0)
        parentTextId = intent.getLongExtra("parentTextId", 0)
        getTitleBar().addRightSrc(R.mipmap.more, -1, 0f, 16f, 0f, 0f)
        getTitleBar().setOnClickRightListener(object : TitleBar.OnClickRightListener {
            override fun onClickRight(v: View, i: Int) {
                // ClickGuard drops rapid repeat taps so that only one dialog opens.
                if (ClickGuard.isFastClick()) return
                // 帖子操作（举报 / 删除）
                if (currentText != null) {
                    showItemDialog(currentText, true)
                }
            }

        })
        findViewById<HEditText>(R.id.et_comment).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Send stays selected while the trimmed field is empty, which matches the initial
            // state set further down.
            override fun afterTextChanged(s: Editable?) {
                findViewById<HTextView>(R.id.tv_send).isSelected =
                    findViewById<HEditText>(R.id.et_comment).text.toString().trim().isEmpty()
            }
        })
        findViewById<HRefreshRecyclerLayout>(R.id.refreshLayout).setTDataManager(object : HRefreshRecyclerLayout.TDataManager<Text>() {
            override fun getItemLayoutId(): Int {
                return R.layout.square_item_text
            }

            override fun convert(
                baseViewHolder: BaseViewHolder,
                t: Text,
            ) {
                ImageLoader.loadImage(
                    this@SquareCommentDetailActivity,
                    baseViewHolder.getView(R.id.iv_head),
                    t.userHeadImg
                )
                baseViewHolder.setText(R.id.tv_name, t.userNickName)
                baseViewHolder.setText(R.id.tv_time, TimeFormatter.formatPublishTime(t.createTime, System.currentTimeMillis()))
                val heartImg = baseViewHolder.getView<ImageView>(R.id.iv_heart)
                heartImg.isSelected = t.goodstatus == "1"
                baseViewHolder.setText(R.id.tv_like, t.goodNum.toString())
                val llHeart = baseViewHolder.getView<View>(R.id.ll_like)
                llHeart.setOnClickListener {
                    updateLike(t, true)
                }
                val textView = baseViewHolder.getView<TextView>(R.id.tv_text)

                // Type 2 shows the plain content. Type 3 builds the text from reply_content_format
                // with the receiver's nickname and colors that name. Any other type falls back to
                // plain content.
                when (t.type.toInt()) {
                    2 -> {
                        // 一级回复
                        textView.text = t.content
                    }

                    3 -> {
                        // 二级回复
                        val spannableString = SpannableString(
                            getString(R.string.reply_content_format, t.receiveUserNickName, t.content)
                        )
                        // The colored range starts at index 2 and spans the receiver's nickname.
                        // With a 4-character name, endIndex is 6 and the span covers characters 2
                        // to 5. This lines up only while the format string places the name at that
                        // offset.
                        val startIndex = 2
                        val endIndex = startIndex + t.receiveUserNickName.length
                        spannableString.setSpan(
                            ForegroundColorSpan(Color.parseColor("#30D5AF")),
                            startIndex,
                            endIndex,
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                        )
                        textView.text = spannableString
                    }

                    else -> textView.text = t.content
                }
                val rootView = baseViewHolder.getView<View>(R.id.rootView)
                // A long press opens the delete or report dialog for this row and returns true to
                // consume the event.
                rootView.setOnLongClickListener {
                    showItemDialog(t, false)
                    true
                }
                // Tapping someone else's reply makes it the target and opens the input. Tapping
                // your own reply does nothing.
                textView.setOnClickListener {
                    if (t.userId == UserSession.getUserId())
                        return@setOnClickListener
                    replyTarget = t
                    setInputMode(1)
                    findViewById<View>(R.id.commentInputView).performClick()
                }
                // These views from the shared item layout are hidden on this screen.
                baseViewHolder.getView<View>(R.id.pointView).visibility = View.GONE
                baseViewHolder.getView<View>(R.id.tv_repay).visibility = View.GONE
                baseViewHolder.getView<View>(R.id.backImg).visibility = View.GONE


            }
        })
        // A refresh can fire before currentText exists, for example while loadDetail is still
        // waiting. In that case the spinner is stopped and nothing loads.
        findViewById<HRefreshRecyclerLayout>(R.id.refreshLayout).setOnLoadDataListener { isRefresh: Boolean ->
            if (currentText == null) {
                // 还没拿到帖子内容
                findViewById<HRefreshRecyclerLayout>(R.id.refreshLayout).finishRefreshLayout()
                return@setOnLoadDataListener
            }
            loadComments(isRefresh)
        }
        // 初始为无输入状态
        findViewById<HTextView>(R.id.tv_send).isSelected = true
        // The dialog receives the field's current hint, so it shows whichever mode setInputMode
        // set last. The text the user submits goes to submitComment.
        findViewById<View>(R.id.commentInputView).setOnClickListener {
            commentDialog =
                SquareCommentDialog.show(this@SquareCommentDetailActivity, false, findViewById<HEditText>(R.id.et_comment).hint.toString(), object :
                    SquareCommentDialog.CommentSubmitListener {
                    override fun onCommentSubmitted(comments: String) {
                        submitComment(comments)
                    }
                })

        }
        // A Text passed by startWithText is used directly. Otherwise the header waits for
        // loadDetail.
        if (intent.getSerializableExtra("parentText") != null) {
            currentText = intent.getSerializableExtra("parentText") as Text
            addHeaderView(currentText!!)
        }
        if (currentText != null) {
            // 通过外部传入 Text 直接加载评论
            findViewById<HRefreshRecyclerLayout>(R.id.refreshLayout).autoRefreshLayout()
        } else {
            loadDetail()
        }
    }

}
