/*
 * A closable, pageable panel of wishing records. show makes it visible and loads from page 1.
 * HRefreshRecyclerLayout calls getData with a reset flag, and each response either replaces or
 * appends rows. page holds the next page to request: a reset asks for page 1 and then sets page to
 * 2, and each successful append increments it. initUI installs the row binding during
 * construction, before any load.
 */
package com.live.voice_room.bussness.live.features.love.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fengyou.books.R
import com.fengyou.books.R.id as ViewIds
import androidx.core.text.HtmlCompat
import we.ToastUtils
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.http.HttpObserver
import com.hray.library.util.rx.RxLifecycleUtils
import com.hray.library.widget.refresh.HRefreshRecyclerLayout
import com.hray.library.widget.shape.widget.HLinearLayout
import app.time.TimeFormatter
import com.live.voice_room.bussness.live.features.love.LoveNewMainDialog
import com.live.voice_room.bussness.live.features.love.data.ActivityLoveApi
import com.live.voice_room.bussness.live.features.love.data.bean.LoveRecord

class WishingRecordView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Only onSuccess advances this, so a failed load-more requests the same page again.
     */
    private var page: Int = 1
    /**
     * Sent as the page size and also used as the threshold for whether more pages may follow.
     */
    private var size: Int = 20
    var listener: LoveNewMainDialog.PanelCloseListener? = null

    init {
        inflate(context, R.layout.view_wishing_love_dialog_record, this)
        initUI()
    }

    private fun getData(reset: Boolean) {
        // Despite its name this holds the page number: 1 on reset, otherwise the stored next page.
        val pageSize = if (reset) 1 else page
        ActivityLoveApi.getInstance().recordList(pageSize, size).`as`(RxLifecycleUtils.bindLifecycle())
            .subscribe(object : HttpObserver<LoveRecord>() {
                override fun onError(e: HttpErrorException) {
                    // The refresh indicator is stopped first on every error path.
                    findViewById<HRefreshRecyclerLayout>(ViewIds.refreshRecyclerLayout).finishRefreshLayout()
                    // Code 2 gets the same empty-state handling as an empty reset response and
                    // also clears any rows already shown. Code 3 only turns off load-more. Any
                    // other code shows its message as a toast.
                    when (e.code) {
                        2 ->{
                            findViewById<HLinearLayout>(ViewIds.contentLayout).visibility = View.GONE
                            findViewById<LinearLayout>(ViewIds.emptyLayout).visibility = View.VISIBLE
                            if (findViewById<HRefreshRecyclerLayout>(ViewIds.refreshRecyclerLayout).adapter.data.size>0){
                                findViewById<HRefreshRecyclerLayout>(ViewIds.refreshRecyclerLayout).adapter.setList(null)
                            }
                        }
                        3 -> findViewById<HRefreshRecyclerLayout>(ViewIds.refreshRecyclerLayout).enableLoadMore(false)
                        else -> ToastUtils.show(e.message)
                    }
                }
                override fun onSuccess(t: LoveRecord) {
                    findViewById<HRefreshRecyclerLayout>(ViewIds.refreshRecyclerLayout).finishRefreshLayout()
                    // Only a reset chooses between the content and empty layouts; appended pages
                    // never switch them.
                    if (reset) {
                        if (t.result.isNullOrEmpty()) {
                            findViewById<HLinearLayout>(ViewIds.contentLayout).visibility = View.GONE
                            findViewById<LinearLayout>(ViewIds.emptyLayout).visibility = View.VISIBLE
                        } else {
                            findViewById<HLinearLayout>(ViewIds.contentLayout).visibility = View.VISIBLE
                            findViewById<LinearLayout>(ViewIds.emptyLayout).visibility = View.GONE
                        }
                        // Page 1 has just been loaded, so the next load-more asks for page 2.
                        page = 2
                        findViewById<HRefreshRecyclerLayout>(ViewIds.refreshRecyclerLayout).replaceData(t.result)
                    } else {
                        page++
                        findViewById<HRefreshRecyclerLayout>(ViewIds.refreshRecyclerLayout).addData(t.result)
                    }
                    // A page shorter than size turns load-more off. For example, 12 of 20 disables
                    // it, while exactly 20 keeps it on, so a final full page is followed by one
                    // more request. A null result counts as 0.
                    findViewById<HRefreshRecyclerLayout>(ViewIds.refreshRecyclerLayout).enableLoadMore(!((t.result?.size ?: 0) < size))
                }
            })
    }

    private fun initUI() {
        findViewById<ImageView>(ViewIds.closeIv).setOnClickListener {
            visibility = View.GONE
            listener?.onPanelClosed()
        }
        findViewById<HRefreshRecyclerLayout>(ViewIds.refreshRecyclerLayout).enableLoadMore(true)
        // The flag the layout hands over becomes getData's reset argument unchanged.
        findViewById<HRefreshRecyclerLayout>(ViewIds.refreshRecyclerLayout).setOnLoadDataListener { reset -> getData(reset) }
        findViewById<HRefreshRecyclerLayout>(ViewIds.refreshRecyclerLayout).setTDataManager(object : HRefreshRecyclerLayout.TDataManager<LoveRecord.Record>() {
            override fun getItemLayoutId(): Int {
                return R.layout.live_love_wishing_widget_record_item
            }

            override fun convert(holder: BaseViewHolder, result: LoveRecord.Record) {
                holder.getView<TextView>(R.id.giftNameTv).text = result.giftName
                holder.setText(R.id.timeTv, TimeFormatter.formatDateTimeMinute(result.createTime))
                val countTv = holder.getView<TextView>(R.id.countTv)
                val resultTv = holder.getView<TextView>(R.id.resultTv)
                // The formatted string is parsed as HTML, so markup in the resource styles the
                // lottery count.
                countTv.text = HtmlCompat.fromHtml(context.getString(R.string.str_wishing_love_lottery_format, result.lotteryNum),0)
                // The unit string is appended directly after winNum, with no space.
                resultTv.text = result.winNum.toString() + context.getString(R.string.win_num_unit)
            }
        })
    }

    fun show() {
        visibility = View.VISIBLE
        // Each show reloads from page 1, replacing rows left from an earlier opening.
        getData(true)
    }
}
