/*
 * Shows a paged list of either diamond exchange records (detailsType 1) or income records, with a
 * total at the top, month header rows and one trailing footer row. initView reads the type, sets a
 * default date range and issues the first load. After that, each scroll-idle event asks for the
 * next page, and each DateFilterBean posted on the EventBus resets paging and reloads with the new
 * range. Both request paths share page, totalPage, recordList and loadGeneration: page advances
 * when a request is sent, totalPage is taken from each response, and a response from an older
 * generation is ignored. RecordAdapter renders recordList by element class.
 */
package com.live.voice_room.bussness.user.anchorCenter.activity

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fengyou.books.R
import com.hray.library.ui.base.HActivity
import com.hray.library.ui.base.mvp.HMvpPresenter
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.rx.RxLifecycleUtils
import com.live.voice_room.bussness.user.anchorCenter.data.CenterApi
import com.live.voice_room.bussness.user.anchorCenter.data.bean.DateFilterBean
import com.live.voice_room.bussness.user.anchorCenter.data.bean.ExchangeDetailsBean
import com.live.voice_room.bussness.user.anchorCenter.data.bean.IncomeDetail
import com.live.voice_room.bussness.user.anchorCenter.data.bean.TimeDate
import format.formatNumber
import nk.StringUtils
import image.ImageLoader
import kotlinx.android.synthetic.main.user_activity_center_record_detail.*
import com.hray.library.util.http.HttpObserver
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.time.TimeFormatter
import utils.DateUtil
import we.DensityUtils
import java.util.Calendar
import java.util.Date
import java.util.LinkedList

class CenterRecordActivity : HActivity<HMvpPresenter<*>>() {
    private var detailsType = 0 // 1：兑换钻石记录，其他：收益记录

    companion object {
        /**
         * The "DetailsType" extra key must match the one initView reads, or the screen falls back
         * to income records (default 0).
         */
        fun start(context: Context, detailsType: Int) {
            val intent = Intent(context, CenterRecordActivity::class.java)
            intent.putExtra("DetailsType", detailsType)
            context.startActivity(intent)
        }
    }

    var adapter: RecordAdapter? = null
    private var filterType: Int = 0
    /**
     * Mixed rows: TimeDate headers, IncomeDetail.Info and ExchangeDetailsBean.Result entries.
     * RecordAdapter picks each row's view type from its class, so any other class is drawn as a
     * footer.
     */
    val recordList = ArrayList<Any>()
    override fun getLayoutId(): Int = R.layout.user_activity_center_record_detail
    /**
     * Next page to request, starting at 1. Each load increments it as the request goes out, so
     * after page 3 is requested it holds 4.
     */
    var page = 1
    var pageSize = 10
    /**
     * Int.MAX_VALUE means the page count is not known yet, so the page > totalPage guard never
     * stops the first request of a query.
     */
    var totalPage = Int.MAX_VALUE
    /**
     * Kept as "yyyy-MM-dd" strings, or empty when the filter selects no range.
     */
    var startDate = ""
    var endDate = ""
    var incomeType = "0"
    /**
     * Snapshot by each request and bumped on every filter change. A response whose snapshot
     * differs belongs to an older query and must not touch recordList.
     */
    private var loadGeneration = 0
    /**
     * Chooses the endpoint by detailsType. Only the income path widens a non-empty end date to the
     * end of that day, e.g. "yyyy-MM-dd" becomes "yyyy-MM-dd 23:59:59". An empty end date passes
     * through unchanged.
     */
    fun loadRecords(startDate: String?, endDate: String?, incomeType: String?) {
        if (detailsType == 1) {
            loadExchangeRecords(startDate, endDate)
        } else {
            val endDate1 = if (TextUtils.isEmpty(endDate)) endDate else("$endDate 23:59:59")
            loadIncomeRecords(startDate, endDate1, incomeType)
        }
    }

    /**
     * Sets both range fields to today's "yyyy-MM-dd" and returns the text for tv_month. Callers
     * use it for the exchange screen's default view.
     */
    fun setTodayRange(): String {
        val millis = System.currentTimeMillis()
        val sdf = DateUtil.getDateFormat("yyyy-MM-dd")
        val start = sdf.format(Date(millis))
        startDate = start
        endDate = start
        return TimeFormatter.formatDate(millis)
    }

    private fun loadExchangeRecords(startDate: String?, endDate: String?) {
        // Stops paging once the page after the last one is reached. Example: with totalPage 3,
        // after page 3 is sent page is 4 and later scroll-idle calls return here.
        if (page > totalPage) return
        val generation = loadGeneration
        // requestPage keeps the page this response answers, because page has already moved on by
        // the time the callback runs.
        val requestPage = page
        CenterApi.getInstance().getDiamondExchangeList(
            startDate,
            endDate, page++, pageSize
        )
            .`as`(RxLifecycleUtils.bindLifecycle(this@CenterRecordActivity))
            .subscribe(object : HttpObserver<ExchangeDetailsBean>() {
                override fun onSuccess(incomeDetail: ExchangeDetailsBean) {
                    // Drops responses issued before the latest filter change.
                    if (generation != loadGeneration) return
                    // Page 1 is a fresh query, so older rows are dropped first.
                    if (requestPage == 1) {
                        // The empty-state top area is shown again for a fresh query.
                        // addExchangeRecords hides it only when it adds a month header.
                        ll_no_top.visibility = View.VISIBLE
                        recordList.clear()
                        totalPage = Int.MAX_VALUE
                    }
                    // A null result still updates totalPage and the total below, so an empty page
                    // ends paging without adding rows.
                    if (incomeDetail.result != null) {
                        addExchangeRecords(incomeDetail.result!!)
                    }
                    adapter?.notifyDataSetChanged()
                    // Taken from every response, so the page > totalPage guard and the footer text
                    // follow the server's latest count.
                    totalPage = incomeDetail.totalPage
                    // The exchange total replaces the income layout: the balance view is hidden
                    // and the title switches to the exchange label.
                    if (incomeDetail.properties != null) {
                        tv_total_title.text = getString(R.string.center_exchange_diamond)
                        tv_balance.visibility = View.GONE
                        tv_total_number.text = incomeDetail.properties!!.sumExchangeDiamond.formatNumber(",##0")
                    }
                }

                override fun onError(e: HttpErrorException) {
                    if (generation != loadGeneration) return
                    // Only error code 2 is handled: it empties the list, restarts paging at 1 and
                    // shows a zero total. Other errors leave the list and counters as they are.
                    if (e.code == 2) {
                        ll_no_top.visibility = View.VISIBLE
                        recordList.clear()
                        page = 1
                        totalPage = Int.MAX_VALUE
                        adapter?.notifyDataSetChanged()
                        tv_total_title.text = getString(R.string.center_exchange_diamond)
                        tv_balance.visibility = View.GONE
                        tv_total_number.text = "0"
                    }
                }
            })
    }

    /**
     * 加载收益记录列表
     */
    private fun loadIncomeRecords(startDate: String?, endDate: String?, incomeType: String?) {
        if (page > totalPage) return
        // The request uses the current page and page then points at the next one. The footer
        // relies on this.
        val generation = loadGeneration
        val requestPage = page
        CenterApi.getInstance().income_list(startDate, endDate, page++, pageSize, incomeType)
            .`as`(RxLifecycleUtils.bindLifecycle(this@CenterRecordActivity))
            .subscribe(object : HttpObserver<IncomeDetail>() {
                override fun onSuccess(incomeDetail: IncomeDetail) {
                    // Same generation guard as the exchange path, so a reply to an old filter is
                    // discarded.
                    if (generation != loadGeneration) return
                    // Page 1 starts a new query: old rows are cleared and the page count is reset
                    // before the new rows are appended.
                    if (requestPage == 1) {
                        recordList.clear()
                        totalPage = Int.MAX_VALUE
                    }
                    if (incomeDetail.result != null) {
                        recordList.addAll(convertIncomeRecords(incomeDetail))
                    }
                    adapter?.notifyDataSetChanged()
                    totalPage = incomeDetail.totalPage
                    tv_total_title.text = getString(R.string.income)
                    // The income view shows the balance line that the exchange view hides.
                    tv_balance.visibility = View.VISIBLE
                    tv_total_number.text =
                        incomeDetail.properties.incomeExcDiamondTotal.formatNumber(",##0") //收益
                }

                override fun onError(e: HttpErrorException) {
                    if (generation != loadGeneration) return
                    // Error code 2 mirrors the exchange handler, but keeps the income title and
                    // balance visible.
                    if (e.code == 2) {
                        recordList.clear()
                        page = 1
                        totalPage = Int.MAX_VALUE
                        adapter?.notifyDataSetChanged()
                        tv_total_title.text = getString(R.string.income)
                        tv_balance.visibility = View.VISIBLE
                        tv_total_number.text = "0"
                    }

                }
            })
    }

    /**
     * Walks the response in order, appending each entry to the activity's recordList and adding a
     * TimeDate header just before the first entry of a year-month that has no header yet.
     */
    fun convertIncomeRecords(incomeDetail: IncomeDetail) : MutableList<Any>{
        val recordList = LinkedList<Any>()
        incomeDetail.result.forEach {
            val yearMonth = TimeFormatter.formatYearMonth(it.createTime)
            var dateExist = false
            // Looks for an existing header with the same year-month string, so rows from later
            // pages of the same month join the existing group instead of repeating the header.
            for (timeDate in this.recordList) {
                if (timeDate is TimeDate && timeDate.date == yearMonth) {
                    dateExist = true
                    break
                }
            }
            if (!dateExist) {
                val timeDate = TimeDate()
                timeDate.date = yearMonth
                this.recordList.add(timeDate)
            }
            this.recordList.add(it)
        }

        return recordList
    }


    /**
     * Appends exchange entries to recordList. A month header is added only while filterType is 1,
     * so other filters give a flat list with no headers.
     */
    fun addExchangeRecords(list: List<ExchangeDetailsBean.Result>) {
        list.forEach {
            val yearMonth = TimeFormatter.formatYearMonth(it.exchangeTime)
            var dateExist = false
            for (timeDate in recordList) {
                if (timeDate is TimeDate && timeDate.date == yearMonth) {
                    dateExist = true
                    break
                }
            }
            if (!dateExist) {
                // Hiding ll_no_top here happens only when a header row is actually added.
                if (filterType == 1) {
                    val timeDate = TimeDate()
                    timeDate.date = yearMonth
                    recordList.add(timeDate)
                    ll_no_top.visibility = View.GONE
                }
            }
            recordList.add(it)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in initView, so filter events stop reaching a destroyed
        // activity.
        EventBus.getDefault().unregister(this)
    }

    /**
     * Receives the DateFilterBean posted on the EventBus, on the main thread because it updates
     * views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(dateFilterBean : DateFilterBean) {
       page = 1
        // Bumping the generation makes in-flight replies from the previous filter ignore
        // themselves. Old rows stay on screen until the page-1 reply clears them.
        loadGeneration++
        totalPage = Int.MAX_VALUE
        incomeType = dateFilterBean.incomeType
        filterType = dateFilterBean.filterType
        // For any filterType other than -1, both dates must be non-null, or the !! throws.
        if (dateFilterBean.filterType != -1) {
            startDate = dateFilterBean.startDate!!.toDateString()
            endDate = dateFilterBean.endDate!!.toDateString()

        }
        // 0 shows a single day, 1 a "start - end" range, 2 a year-month. Any other value, -1
        // included, falls to the else branch.
        when (dateFilterBean.filterType) {
            0 -> tv_month.setText(
                TimeFormatter.formatDate(dateFilterBean.startDate!!.toMillis())
            )
            1 -> tv_month.setText(
                "${TimeFormatter.formatDate(dateFilterBean.startDate!!.toMillis())} - ${TimeFormatter.formatDate(dateFilterBean.endDate!!.toMillis())}"
            )
            2 -> tv_month.setText(
                TimeFormatter.formatYearMonth(dateFilterBean.startDate!!.toMillis()))
            else -> {
                // Clears the range and resets filterType to 0. The exchange screen then falls back
                // to today through setTodayRange, and the income screen shows the all-time label
                // with empty dates.
                filterType = 0
                startDate = ""
                endDate = ""
               if (detailsType == 1) {
                   tv_month.setText(
                       setTodayRange()
                   )
               } else {
                   tv_month.setText(getString(R.string.in_come_all_time))
               }
            }
        }
        // Loads page 1 of the new query. page was reset above, so the guard in the load methods
        // passes.
        loadRecords(startDate, endDate, incomeType)
    }

    override fun initView() {
        // Registration happens here, before any filter screen can be opened from iv_calendar_red.
        EventBus.getDefault().register(this)
        getSwipeBackLayout()?.setEdgeSize(DensityUtils.screenWidth() / 8)

        // Must be read before the adapter and the first load, since loadRecords and the title both
        // branch on it.
        detailsType = intent.getIntExtra("DetailsType", 0)
        val mRvCareer = rv_career

        adapter = RecordAdapter()
        mRvCareer.adapter = (adapter)
        mRvCareer.layoutManager = LinearLayoutManager(this@CenterRecordActivity)
        mRvCareer.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Every time scrolling settles, the next page is requested, whatever the scroll
                // position. The page > totalPage check in the load methods is what ends this.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    loadRecords(startDate, endDate, incomeType)
                }
            }
        })
        iv_calendar_red.setOnClickListener {
            RecordFilterActivity.start(this@CenterRecordActivity, detailsType)
        }

        when {
            // The exchange screen defaults to today's range.
            detailsType == 1 -> {
                getTitleBar().setTitle(getString(R.string.exchange_record))
                tv_month.setText(
                   setTodayRange()
                )
            }
            else -> {
                val simpleDateFormat = DateUtil.getDateFormat("yyyy-MM-dd")
                val calendar = Calendar.getInstance()
                // The income screen defaults to the current calendar month. The day is set to the
                // month's first day for startDate, then to its last (28 to 31) for endDate.
                calendar[Calendar.DAY_OF_MONTH] = calendar.getActualMinimum(Calendar.DAY_OF_MONTH)
                startDate = simpleDateFormat.format(calendar.time)
                calendar[Calendar.DAY_OF_MONTH] = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
                endDate = simpleDateFormat.format(calendar.time)
                // The calendar still points at the last day of the current month, so this shows
                // the current year-month.
                tv_month.setText(
                    TimeFormatter.formatYearMonth(calendar.time.time)
                )
            }
        }

        loadRecords(startDate, endDate, incomeType)
    }

    /**
     * Renders recordList plus one extra footer position at the end. Row class picks the layout.
     */
    inner class RecordAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        val dateViewType = 0
        val incomeViewType = 1
        val footerViewType = 2
        val exchangeViewType = 3
        override fun getItemCount(): Int {
            // The extra position is the footer, so an empty list still has one row to show the
            // no-data layout.
            return recordList.size + 1
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getItemViewType(position: Int): Int {
            // Index recordList.size is the footer slot, which lies past the last element of the
            // list.
            if (position == recordList.size) {
                return footerViewType
            }
            val item = recordList[position]
            return when (item) {
                is TimeDate -> dateViewType
                is IncomeDetail.Info -> incomeViewType
                is ExchangeDetailsBean.Result -> exchangeViewType
                else -> footerViewType
            }
        }

        /**
         * Casts the holder by the same view type used in onCreateViewHolder, so both methods must
         * keep the same type-to-holder mapping.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val itemViewType = getItemViewType(position)
            if (itemViewType == dateViewType) {
                (holder as DateViewHolder).bindDate(recordList[position] as TimeDate)
            } else if (itemViewType == incomeViewType) {
                (holder as IncomeViewHolder).bindIncome(
                    recordList[position] as IncomeDetail.Info
                )
            } else if (itemViewType == footerViewType) {
                (holder as FooterViewHolder).bindFooter()
            } else if(itemViewType == exchangeViewType){
                (holder as ExchangeViewHolder).bindExchange(recordList[position] as ExchangeDetailsBean.Result)
            }
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            // Unknown view types, including footerViewType, inflate the no-more footer layout.
            return if (viewType == dateViewType) {
                DateViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.user_item_center_detail_date, parent, false)
                )
            } else if (viewType == incomeViewType) {
                IncomeViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.user_item_center_detail, parent, false)
                )
            } else if(viewType == exchangeViewType) {
                ExchangeViewHolder(LayoutInflater.from(parent.context)
                    .inflate(R.layout.user_item_center_exchange_details, parent, false))
            } else {
                FooterViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.user_item_no_more, parent, false)
                )
            }
        }
    }

    inner class DateViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvDate: TextView = itemView.findViewById(R.id.tv_date)
        fun bindDate(timeDate: TimeDate) {
            // TimeDate.date holds the string from formatYearMonth. If it does not parse as a Long,
            // the raw string is shown instead.
            try {
                tvDate.text = TimeFormatter.formatYearMonthChinese(timeDate.date.toLong())
            } catch (e: Exception) {
                e.printStackTrace()
                tvDate.text = timeDate.date
            }
        }
    }

    inner class ExchangeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val timeTv =  itemView.findViewById<TextView>(R.id.exchangeDetailsTimeTv)
        val balanceTv =  itemView.findViewById<TextView>(R.id.exchangeDetailsBalanceTv)
        val numTv =  itemView.findViewById<TextView>(R.id.exchangeDetailsNumTv)
        fun bindExchange(result: ExchangeDetailsBean.Result) {
            // Shows only day of month and time. The month comes from the header row above.
            timeTv.setText(StringUtils.formatTime(result.exchangeTime, "dd日 HH:mm"))
            balanceTv.setText(getString(R.string.square_my_diamond,(result.diamondBalance.toString()).formatNumber(",##0")))
            numTv.setText(result.exchangeDiamondNum)
        }
    }
    inner class IncomeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val avatarIv: ImageView = itemView.findViewById(R.id.iv_head)
        val giftTv: TextView = itemView.findViewById(R.id.tv_gift)
        val fromTv: TextView = itemView.findViewById(R.id.tv_come_from)
        val ratioTv: TextView = itemView.findViewById(R.id.tv_ratio)
        val moneyTv: TextView = itemView.findViewById(R.id.tv_money)
        val timeTv: TextView = itemView.findViewById(R.id.tv_date)
        fun bindIncome(info: IncomeDetail.Info) {

            // incomeType 3 uses the income_info2 prefix plus describe, 8 shows the lucky_income
            // string alone, and any other type uses the income_info1 prefix plus describe.
            val text = when (info.incomeType) {
                3 -> "${getString(R.string.income_info2)}${info.describe}"
                8 -> getString(R.string.lucky_income)
                else -> "${getString(R.string.income_info1)}${info.describe}"
            }
            this.giftTv.text = text
            // mysteryFlag 2 hides the sender: a placeholder name and a local avatar are shown, and
            // no image is loaded.
            if (info.mysteryFlag == 2){
                fromTv.text = getString(R.string.income_info2) + getString(R.string.str_hide_person)
                avatarIv.setImageResource(R.mipmap.ic_mystery_man_avatar)
            } else {
                this.fromTv.text = getString(R.string.income_info2) + (info.relationNickname)
                ImageLoader.loadImage(
                    this@CenterRecordActivity,
                    avatarIv,
                    StringUtils.formatUrl(info.relationHeadimgUrl)
                )
            }

            // Amounts are grouped by thousands, e.g. 12345 becomes "+ 12,345".
            this.moneyTv.text = "+ " + info.incomeExcDiamondNum.formatNumber(",##0")
            this.ratioTv.text = getString(R.string.income_ratio) + info.shareRatio + "%"
            this.timeTv.text = TimeFormatter.formatDateTimeMinute(info.createTime)
        }

    }

    /**
     * Footer row shared by both record types. Its text depends on the activity's page and
     * totalPage.
     */
    inner class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textView: TextView = itemView.findViewById(R.id.tv_text)
        val noMoreLayout: View = itemView.findViewById(R.id.ll_no_more)
        fun bindFooter() {
            // An empty list shows only the no-data layout. Otherwise the text reads "no more" when
            // page > totalPage, else "loading". Because page already points past the last
            // request, "no more" appears once the final page has loaded.
            if (recordList.isEmpty()) {
                textView.visibility = View.GONE
                noMoreLayout.visibility = View.VISIBLE
            } else {
                textView.visibility = View.VISIBLE
                noMoreLayout.visibility = View.GONE
                textView.setText(if (page > totalPage) R.string.no_more else R.string.loading)
            }

        }

    }
}
