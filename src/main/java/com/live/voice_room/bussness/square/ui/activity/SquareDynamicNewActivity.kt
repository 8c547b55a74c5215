/*
 * Displays one square post, whose id arrives in the launching intent, together with its paged
 * comment list inside a SquareListView whose adapter rows are told apart by item type: 4 for the
 * post, 5 for the comment count, 6 for comments, 7 for an empty footer and 8 for the row shown
 * when the post's status is not "2". A refresh calls loadSquareInfo, which stores the post in
 * `square` and then calls loadComments(1, true). loadComments rebuilds the post and count rows on
 * page 1, appends comments and advances `page` for load-more. Comment submissions and EventBus
 * delete events adjust the shared `square`, `commentNum` and count row in place, and updateSquare
 * sends report or delete requests for the loaded post.
 */
package com.live.voice_room.bussness.square.ui.activity

import nk.UserSession
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.fengyou.books.R
import com.hray.library.ui.base.HActivity
import com.hray.library.ui.base.mvp.HMvpPresenter
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.rx.RxLifecycleUtils
import com.hray.library.widget.refresh.HRefreshLayout
import com.hray.library.widget.shape.widget.HTextView
import com.hray.library.widget.titlebar.TitleBar
import com.live.voice_room.bussness.square.data.SquareApi
import com.live.voice_room.bussness.square.data.bean.Number
import com.live.voice_room.bussness.square.data.bean.Square
import com.live.voice_room.bussness.square.data.bean.SquareDetail
import com.live.voice_room.bussness.square.data.bean.SquareItem
import com.live.voice_room.bussness.square.data.bean.SquareList
import com.live.voice_room.bussness.square.data.bean.Text
import com.live.voice_room.bussness.square.data.bean.Texts
import com.live.voice_room.bussness.square.ui.dialog.SquareCommentDialog
import com.live.voice_room.common.widget.ItemDialog
import config.AppUrls
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.hray.library.util.http.HttpObserver
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.square.view.SquareListView
import util.ClickGuard
import util.Logger
import we.ToastUtils
import java.util.LinkedList

class SquareDynamicNewActivity : HActivity<HMvpPresenter<*>>() {

    /**
     * Next comment page to request: loadComments sets it to the page just loaded and then
     * increments it, so after page 1 succeeds it holds 2 and onLoadMore asks for page 2.
     */
    private var page = 1
    private lateinit var squareView: SquareListView
    /**
     * Stays null until loadSquareInfo succeeds and is set back to null after a successful delete
     * in updateSquare; the menu, the comment buttons and loadComments all do nothing while it is
     * null.
     */
    private var square: Square? = null
    /**
     * Read from the "key_id" extra and is 0 when the extra is absent.
     */
    private var squareId: Long = 0
    /**
     * Comment total used to fill the count row whenever loadComments rebuilds page 1, kept equal
     * to the post's count after each change.
     */
    private var commentNum = 0

    companion object {
        /**
         * Callers must use this launcher, or at least the same "key_id" extra, because initView
         * reads the id from that key.
         */
        fun start(context: Context, id: Long) {
            val starter = Intent(context, SquareDynamicNewActivity::class.java)
            starter.putExtra("key_id", id)
            context.startActivity(starter)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.square_acitivity_dynamic_new;
    }

    override fun initView() {
        squareId = intent?.getLongExtra("key_id", 0L) ?: 0L
        EventBus.getDefault().register(this)
        getTitleBar().addRightSrc(R.mipmap.more, -1, 0f, 16f, 0f, 0f)
        // The right-hand "more" button builds a menu from the loaded post: the owner gets one
        // delete entry, any other user gets four report entries, and the report listener receives
        // the same list it was built from.
        getTitleBar().setOnClickRightListener(object : TitleBar.OnClickRightListener {
            override fun onClickRight(v: View, position: Int) {
                if (ClickGuard.isFastClick()) {
                    return
                }
                // Nothing happens until the post has loaded, and a user who is not logged in is
                // stopped by UserSession.checkLogin before the menu opens.
                if (square != null) {
                    if (!UserSession.checkLogin()) {
                        return
                    }
                    val list = LinkedList<ItemDialog.Item>()
                    var listener: ItemDialog.OnItemClickListener
                    if (square!!.userId == UserSession.getUserId()) {
                        list.add(
                            ItemDialog.Item(
                                getString(R.string.delete),
                                ContextCompat.getColor(
                                    this@SquareDynamicNewActivity,
                                    R.color.color_feature_2
                                )
                            )
                        )
                        listener = DeleteItemClickListener(this@SquareDynamicNewActivity)
                    } else {
                        list.add(
                            ItemDialog.Item(
                                getString(R.string.report_4),
                                ContextCompat.getColor(
                                    this@SquareDynamicNewActivity,
                                    R.color.color_text_black
                                )
                            )
                        )
                        list.add(
                            ItemDialog.Item(
                                getString(R.string.report_5),
                                ContextCompat.getColor(
                                    this@SquareDynamicNewActivity,
                                    R.color.color_text_black
                                )
                            )
                        )
                        list.add(
                            ItemDialog.Item(
                                getString(R.string.report_6),
                                ContextCompat.getColor(
                                    this@SquareDynamicNewActivity,
                                    R.color.color_text_black
                                )
                            )
                        )
                        list.add(
                            ItemDialog.Item(
                                getString(R.string.report_7),
                                ContextCompat.getColor(
                                    this@SquareDynamicNewActivity,
                                    R.color.color_text_black
                                )
                            )
                        )
                        listener = ReportItemClickListener(list, this@SquareDynamicNewActivity)
                    }
                    ItemDialog.show(
                        this@SquareDynamicNewActivity,
                        list,
                        listener
                    )
                }
            }
        })
        val commentLayout = findViewById<HTextView>(R.id.comment_layout)
        // Both comment entry points open SquareCommentDialog.showPrivate; this one passes squareId
        // and false, while the report view passes the loaded post's id and true, and both bump the
        // count through incrementCommentCount on submit.
        commentLayout.setOnClickListener {
            if (square != null) {
                if (!UserSession.checkLogin()) return@setOnClickListener
                SquareCommentDialog.showPrivate(
                    this@SquareDynamicNewActivity,
                    squareId.toInt(),
                    false,
                    object : SquareCommentDialog.CommentSubmitListener {
                        override fun onCommentSubmitted(comments: String) {
                            incrementCommentCount()
                        }
                    })
            }
        }
        val tvReport = findViewById<AppCompatTextView>(R.id.commen_report)
        tvReport.setOnClickListener {
            if (square != null) {
                if (!UserSession.checkLogin()) {
                    return@setOnClickListener
                }
                SquareCommentDialog.showPrivate(
                    this@SquareDynamicNewActivity,
                    square!!.id.toInt(),
                    true,
                    object : SquareCommentDialog.CommentSubmitListener {
                        override fun onCommentSubmitted(comments: String) {
                            incrementCommentCount()
                        }
                    })
            }
        }
        // The list starts empty; pull-to-refresh stops any playing media and reloads the post from
        // scratch, while load-more requests whatever page number `page` currently holds.
        squareView = SquareListView(
            this@SquareDynamicNewActivity, java.util.ArrayList(),
            object: HRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    squareView.releasePlayer()
                    squareView.stopVideo()
                    loadSquareInfo(squareId.toString())
                }

                override fun onLoadMore() {
                    loadComments(page)
                }
            }
        )
        val square_list = findViewById<FrameLayout>(R.id.square_list)
        square_list.addView(squareView.getRootView())
        // initView calls no load method directly; the first fetch is left to
        // squareView.autoRefresh.
        squareView.autoRefresh()
    }

    /**
     * Reacts on the main thread to SquareItem.TextDelEvent posted through EventBus. It scans the
     * adapter rows in order and returns after the first row it changes, except in the type 1 path,
     * where the count row at index 1 is decremented before the loop reaches the matching comment
     * and removes it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun delText(textDelEvent: SquareItem.TextDelEvent) {
        val adapter = squareView.getAdapter()
        if (square == null || adapter == null) {
            return
        }
        val datas = adapter.data
        for (idx in datas.indices) {
            val item: SquareItem = datas[idx]
            // Types 1 and 3 lower the comment count (type 1 also removes the comment);
            // any other type lowers the reply count of the matching comment.
            if (textDelEvent.type != 1 && textDelEvent.type != 3) {
                // Reply decrement is clamped: a comment showing 0 replies stays at 0, not -1.
                if (item.itemType == 6 && (item as Text).id == textDelEvent.textId) {
                    val number = item.replyNum - 1
                    item.replyNum = if (number < 0) 0 else number
                    adapter.notifyItemChanged(datas.indexOf(item))
                    return
                }
            } else if (textDelEvent.type == 3) {
                // Type 3 only lowers the post's count and the count row, and unlike type 1 it does
                // not clamp at zero.
                if (item.itemType == 5 && square != null) {
                    square!!.setCommentNum((square!!.commentNum.toInt() - 1).toString())
                    val number: Number = item as Number
                    number.number = square!!.getCommentNum().toInt()
                    commentNum = square!!.getCommentNum().toInt()
                    adapter.notifyItemChanged(datas.indexOf(item))
                    return
                }
            } else {
                if (item.itemType == 5 && square != null) {
                    square!!.setCommentNum((square!!.commentNum.toInt() - 1).toString())
                    // Clamp so a count of "0" minus one is stored as "0", not "-1". This path
                    // calls no notifyItemChanged for the count row itself; removeTextItem redraws
                    // it later.
                    if (square!!.getCommentNum().toInt() < 0) {
                        square!!.setCommentNum("0")
                    }
                    val number: Number = item as Number
                    number.number = square!!.getCommentNum().toInt()
                    commentNum = square!!.getCommentNum().toInt()
                }
                if (item.itemType == 6 && (item as Text).id == textDelEvent.textId) {
                    removeTextItem(item)
                    return
                }
            }
        }
    }

    /**
     * Called only from the comment dialogs' submit callbacks, which are reachable only while
     * `square` is loaded. It adds one to the post's count string, `commentNum` and the count row,
     * for example "4" becomes "5", and then redraws that row.
     */
    private fun incrementCommentCount() {
        val adapter = squareView.getAdapter()
        if (adapter != null) {
            val datas = adapter.data
            if (datas != null) {
                for (idx in datas.indices) {
                    val item = datas[idx] as SquareItem
                    if (item.itemType == 5) {
                        square!!.setCommentNum((square!!.getCommentNum().toInt() + 1).toString())
                        commentNum = square!!.getCommentNum().toInt()
                        val number = item as Number
                        number.setNumber(number.getNumber() + 1);
                        squareView.getAdapter()?.notifyItemChanged(datas.indexOf(item))
                        break
                    }
                }
                // `page` is 1 or 2 only while at most the first page has loaded, so only then is
                // page 1 fetched again to show the new comment; once further pages are loaded the
                // list is not reloaded.
                if (page == 2 || page == 1) {
                    loadComments(1)
                }
            }
        }
    }

    /**
     * Loads the post itself. A failure leaves a list that holds only a zero count row and an empty
     * footer. On success the post is stored, and then either its comments are fetched or the type
     * 8 row is shown instead.
     */
    private fun loadSquareInfo(id: String) {
        val observable = SquareApi.getInstance().square_getInfoById(id)
        observable?.`as`(RxLifecycleUtils.bindLifecycle())
            ?.subscribe(object : HttpObserver<SquareDetail>() {
                override fun onError(e: HttpErrorException) {
                    squareView.clearAdapter()
                    // Error code 1 is handled silently; any other code shows its message as a
                    // toast.
                    if (e.code != 1) {
                        ToastUtils.show(e.message)
                    }
                    val number = Number()
                    number.number = 0
                    number.setItem_type(5)
                    squareView.addItem(number)
                    val squareItem = SquareItem()
                    squareItem.setItem_type(7)
                    squareView.addItem(squareItem)
                    squareView.finishRefresh()
                }

                override fun onSuccess(data: SquareDetail) {
                    try {
                        Logger.log("sqd", "step 2")
                        // `commentNum` is taken from the response before page 1 is built, because
                        // loadComments copies it into the new count row.
                        commentNum = data.userSquareInfo.commentNum.toInt()
                        Logger.log("sqd", "step 5")
                        val status = data.userSquareInfo.status
                        square = data.userSquareInfo
                        // Only status "2" shows the post and its comments; any other status hides
                        // the menu and the comment controls and shows the single type 8 row.
                        if (status == "2") {
                            squareView.clearAdapter()
                            square?.setItem_type(4)
                            squareView.selectPosition(square!!.getId().toInt())
                            squareView.addItem(square!!)
                            updateHeaderViews(true)
                            // Passing true makes loadComments stop media before it rebuilds the
                            // list.
                            loadComments(1, true)
                        } else {
                            getTitleBar().removeAllRightView()
                            updateHeaderViews(false)
                            squareView.clearAdapter()
                            val squareItem = SquareItem()
                            squareItem.setItem_type(8)
                            squareView.addItem(squareItem)
                            squareView.finishRefresh()
                        }
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }
            })
    }

    /**
     * Shows or hides the comment entry, the report entry and the more icon together, so all three
     * always share one visibility.
     */
    private fun updateHeaderViews(haveSquare: Boolean) {
        val commentLayout = findViewById<HTextView>(R.id.comment_layout)
        commentLayout.visibility = if (haveSquare) View.VISIBLE else View.GONE
        val tvReport = findViewById<AppCompatTextView>(R.id.commen_report)
        tvReport.visibility = if (haveSquare) View.VISIBLE else View.GONE
        val ivMore = findViewById<AppCompatImageView>(R.id.iv_more)
        ivMore.visibility = if (haveSquare) View.VISIBLE else View.GONE
    }

    /**
     * Fetches one page of comments for the loaded post and returns without doing anything while
     * `square` is null. Page 1 replaces the whole list with the post row, the count row and the
     * first comments, and later pages only append. Every reply ends with finishRefresh, so the
     * refresh indicator always stops.
     */
    private fun loadComments(pageNum: Int, refresh : Boolean = false) {
        if (square == null) {
            return
        }
        // Media is stopped only when a refresh rebuilds page 1; load-more and the page 1 reload
        // after a new comment leave playback running.
        if(pageNum == 1&&refresh){
            squareView.releasePlayer()
            squareView.stopVideo()
        }
        val observable = SquareApi.getInstance().square_common(square!!.id.toInt(), 1, 0, pageNum)
        observable.`as`(RxLifecycleUtils.bindLifecycle())
            .subscribe(object : HttpObserver<Texts?>() {
                override fun onError(e: HttpErrorException) {
                    // Error code 2 resets the list to its first row plus a zero count row and the
                    // empty footer; other errors leave the rows unchanged.
                    if (e.code == 2) {
                        resetItems()
                    }
                    squareView.finishRefresh()
                }

                override fun onSuccess(texts: Texts?) {
                    // `page` takes the requested number first, so the page-1 branch and the
                    // last-page test below use this response's page.
                    page = pageNum
                    try {
                        Logger.log("sqd", "step 1")
                        // Page 1 rebuilds the header from the stored post and `commentNum`, so a
                        // page 1 reload after a new comment shows the updated count.
                        if (page == 1) {
                            squareView.clearAdapter()
                            squareView.addItem(square!!)
                            val number = Number()
                            number.number = commentNum
                            number.setItem_type(5)
                            squareView.addItem(number)
                        }
                        if (texts != null && texts.getResult() != null) {
                            Logger.log("sqd", "step 3")
                            val squareItems = LinkedList<SquareItem>()
                            for (text in texts.getResult()) {
                                text.setItem_type(6)
                                squareItems.add(text)
                            }
                            Logger.log("sqd", "step 3 number = " + squareItems.size)
                            squareView.setItems(squareItems)
                        }
                        val adapter = squareView.getAdapter()
                        // If the adapter holds only the post and the count item, the empty footer
                        // is added under them.
                        if (adapter != null && adapter.getItemCount() <= 2) {
                            Logger.log("sqd", "step 4")
                            val squareItem = SquareItem()
                            squareItem.setItem_type(7)
                            squareView.addItem(squareItem)
                        }
                        // Load-more is turned off once this page equals the server's total page
                        // count; for example, with a total of 3, loading page 3 disables it and
                        // loading page 2 keeps it on.
                        if (page == texts!!.getTotalPage()) {
                            squareView.setLoadMoreEnabled(false)
                        } else {
                            squareView.setLoadMoreEnabled(true)
                        }
                        // Advance to the next page for the following onLoadMore; this runs only if
                        // nothing above threw.
                        page++
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }finally {
                        squareView.finishRefresh()
                    }
                }
            })
    }

    /**
     * Keeps only the first adapter row, then adds a zero count row and an empty footer.
     */
    private fun resetItems() {
        val adapter = squareView.getAdapter()
        if (adapter != null) {
            val datas = adapter.data
            if (datas != null) {
                if (!datas.isEmpty()) {
                    if (datas.size > 1) {
                        // removeAll removes every element equal to one in the sublist, so index 0
                        // stays unless the same element also appears later in the list.
                        datas.removeAll(datas.subList(1, datas.size))
                    }
                }
                val number = Number()
                number.number = 0
                number.setItem_type(5)
                // The count row is added to the adapter's list without a notify call; the footer
                // is added through squareView.addItem after it.
                adapter.data.add(number)
                addFooterItem()
            }
        }
    }

    /**
     * Appends the type 7 empty row.
     */
    private fun addFooterItem() {
        val squareItem = SquareItem()
        squareItem.setItem_type(7)
        squareView.addItem(squareItem)
    }


    /**
     * Stops video and voice playback and unregisters from EventBus, which pairs with the register
     * call in initView.
     */
    override fun onDestroy() {
        super.onDestroy()
        squareView.stopVideo()
        AppUrls.getInstance().setEnabled(false)
        EventBus.getDefault().unregister(this)
        if (squareView.getAdapter() != null) {
            squareView.getAdapter()!!.sendVoiceStop()
        }
    }

    private fun pausePlayback() {
        squareView.pausePlayback()
        squareView.resumePlayback()
    }

    /**
     * If a video is playing full screen, the back press only leaves full screen and the activity
     * stays open.
     */
    override fun onBackPressed() {
        if (GSYVideoManager.backFromWindowFull(this)) {
            return
        }
        super.onBackPressed()
    }

    override fun onPause() {
        super.onPause()
        pausePlayback()
    }

    /**
     * Hands the deleted comment to squareView.updateItem and then redraws every count row, because
     * delText changed the count without notifying. If only the post and count rows remain, the
     * empty footer is added.
     */
    private fun removeTextItem(item: SquareItem) {
        val adapter = squareView.getAdapter()
        if (adapter == null) {
            return
        }
        squareView.updateItem(item)
        adapter.data.forEachIndexed { idx, dataItem ->
            if (dataItem.itemType == 5) {
                adapter.notifyItemChanged(idx)
            }
        }
        if (adapter.data.size <= 2) {
            addFooterItem()
        }
    }

    /**
     * Sends an update for the loaded post and does nothing while `square` is null. Error code 1 is
     * silent and other codes show a toast.
     */
    fun updateSquare(updateType: Int, status: Int, content: String?) {
        if (square == null) {
            return
        }
        val observable =
            SquareApi.getInstance().square_update(square!!.getId(), updateType, status, content)
        observable?.`as`(RxLifecycleUtils.bindLifecycle())
            ?.subscribe(object : HttpObserver<SquareList?>() {
                override fun onError(e: HttpErrorException) {
                    if (e.code != 1) {
                        ToastUtils.show(e.message)
                    }
                }

                override fun onSuccess(squareList: SquareList?) {
                    try {
                        // Update type 5 shows the report success toast only.
                        if (updateType == 5) {
                            ToastUtils.show(getString(R.string.square_report_success))
                        }
                        // Update type 6 clears the post and the list and shows the type 8 row, and
                        // with `square` null the menu, the comment controls and loadComments stop
                        // acting.
                        if (updateType == 6) {
                            getTitleBar().removeAllRightView()
                            updateHeaderViews(false)
                            square = null
                            squareView.clearAdapter()
                            val squareItem = SquareItem()
                            squareItem.setItem_type(8)

                            squareView.addItem(squareItem)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
    }
}
