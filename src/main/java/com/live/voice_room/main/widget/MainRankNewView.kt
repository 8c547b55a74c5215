/*
 * Vertical banner of ranking cards for the home page. getRank stores the header mode and requests
 * a BannerRank from ApiClient. On an error the view is hidden; on success initData refills
 * itemNewList, which goes to RankAdapter. The adapter draws each card's title, its styling and the
 * top three avatars. A click opens MainRankNewActivity with a page number chosen by card type, but
 * only when the user is logged in. Only the two-argument constructor runs init, which sets up the
 * adapter, the listener and the lifecycle observer.
 */
package com.live.voice_room.main.widget

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.fengyou.books.R
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.rx.RxLifecycleUtils
import com.live.voice_room.main.data.bean.BannerRank
import com.live.voice_room.main.view.activity.MainRankNewActivity
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerAdapter
import ff.ViewClickUtil
import gk.ApiClient
import nk.UserSession as LoginManager
import nk.StringUtils
import we.DensityUtils
import image.ImageLoader
import com.hray.library.util.http.HttpObserver

class MainRankNewView : Banner<MainRankNewView.IndexRank, MainRankNewView.RankAdapter> {
    /**
     * This constructor skips init, so bankAdapter stays null and results from getRank are never
     * handed to any adapter.
     */
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    private val itemNewList = mutableListOf<IndexRank>()
    private var bankAdapter: RankAdapter? = null
    /**
     * Holds a header mode (headerVideoType or headerVoiceType), although it starts as
     * rankPopulType; both equal 1, so before getRank runs it reads as video mode.
     */
    private var currType = rankPopulType

    private fun init() {
        // The lifecycle observer is added only when the context is itself a FragmentActivity.
        if (context is FragmentActivity) {
            addBannerLifecycleObserver(context as FragmentActivity)
        }
        // Swiping is turned off, so pages change only through the banner itself.
        viewPager2.isUserInputEnabled = false
        setBannerRound(DensityUtils.dp2px(12f).toFloat())
        setOrientation(VERTICAL)
        // initData refills this list in place; getRank hands it to the adapter.
        bankAdapter = RankAdapter(itemNewList)
        setAdapter(bankAdapter)
        // If checkLogin returns false, nothing happens. rankLuckyType has no branch here, so
        // clicking the lucky card opens nothing.
        setOnBannerListener { data, position ->
            if (LoginManager.checkLogin()) {
                when (data.type) {
                    rankPopulType -> MainRankNewActivity.start(context, 3)//人气
                    rankShenHaoType -> MainRankNewActivity.start(context, 4)     //神豪
                    rankHaoQiType -> MainRankNewActivity.start(context, 2)         //豪气
                    rankCharmType -> MainRankNewActivity.start(context, 1)         //魅力
                }
            }
        }
    }

    /**
     * Builds up to three cards in a fixed order, skipping null lists: video mode gives popularity,
     * shenhao, lucky, and voice mode gives charm, pride, lucky. For example, voice mode with
     * prideRank null gives [charm, lucky].
     */
    private fun initData(bannerRank: BannerRank) {
        itemNewList.clear()
        if (currType == headerVideoType) {
            if (bannerRank.popularityRank != null) {
                itemNewList.add(IndexRank(rankPopulType, bannerRank.popularityRank))//人气
            }
            if (bannerRank.shenhaoRank != null) {
                itemNewList.add(IndexRank(rankShenHaoType, bannerRank.shenhaoRank))     //神豪
            }
            if (bannerRank.tigerRank != null) {
                itemNewList.add(IndexRank(rankLuckyType, bannerRank.tigerRank))         //幸运
            }
        } else {
            if (bannerRank.charmRank != null) {
                itemNewList.add(IndexRank(rankCharmType, bannerRank.charmRank))     //魅力
            }
            if (bannerRank.prideRank != null) {
                itemNewList.add(IndexRank(rankHaoQiType, bannerRank.prideRank))     //豪气
            }
            if (bannerRank.tigerRank != null) {
                itemNewList.add(IndexRank(rankLuckyType, bannerRank.tigerRank))     //幸运
            }
        }
    }

    fun getRank(type: Int) {
        currType = type
        // The response is tied to RxLifecycleUtils.bindLifecycle, and the callbacks update this
        // view.
        ApiClient.getInstance().getBannerRank(currType, 0).`as`(RxLifecycleUtils.bindLifecycle()).subscribe(object : HttpObserver<BannerRank?>() {
            override fun onError(e: HttpErrorException?) {
                // On a failed request the whole view is hidden, so no stale cards stay on screen.
                this@MainRankNewView.visibility = GONE
            }

            override fun onSuccess(bannerRank: BannerRank?) {
                // A null body leaves both the visibility and the earlier cards as they were.
                if (bannerRank != null) {
                    this@MainRankNewView.visibility = VISIBLE
                    initData(bannerRank)
                    // The adapter keeps its own copy of the list, so it is handed the refilled list
                    // after every refill.
                    bankAdapter?.setDatas(itemNewList)
                }
            }
        })
    }

    inner class RankAdapter(datas: List<IndexRank>) :
        BannerAdapter<IndexRank, RankViewHolder>(datas) {

        override fun onCreateHolder(parent: ViewGroup, viewType: Int): RankViewHolder {
            val inflate = View.inflate(parent.context, R.layout.main_item_rank_item, null)
            // A view inflated with a null parent has no layout params, so MATCH_PARENT is set here
            // to fill the page.
            inflate.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            return RankViewHolder(inflate)
        }

        override fun onBindView(holder: RankViewHolder, data: IndexRank, position: Int, size: Int) {
            val rankData = data.rankData
            // Because getItemViewType returns the card type, holders are pooled per type. A holder
            // styled for one type is therefore only rebound to cards of that same type.
            when (data.type) {
                rankPopulType -> {
                    holder.titleText.text = context.getString(R.string.hot_rank)//热门
                }

                rankShenHaoType -> {
                    holder.titleText.text = context.getString(R.string.rich_rank)//富豪
                }

                rankHaoQiType -> {
                    holder.rankLayout.setBackgroundResource(R.mipmap.ic_main_rank_glory)
                    holder.flagImg.setImageResource(R.mipmap.ic_main_rank_people_flag)
                    holder.flagRightImg.setImageResource(R.mipmap.ic_main_rank_people_flag_right)
                    holder.titleText.text = context.getString(R.string.roller_rank)//豪气
                    holder.titleText.setTextColor(Color.parseColor("#F7AF49"))
                }

                rankCharmType -> {
                    holder.rankLayout.setBackgroundResource(R.mipmap.ic_main_rank_charm)
                    holder.flagImg.setImageResource(R.mipmap.ic_main_rank_charm_flag)
                    holder.flagRightImg.setImageResource(R.mipmap.ic_main_rank_charm_flag_right)
                    holder.titleText.text = context.getString(R.string.popularity_rank)//人气
                    holder.titleText.setTextColor(Color.parseColor("#77D3FC"))
                }

                rankLuckyType -> {
                    holder.titleText.text = context.getString(R.string.lucky_rank)//幸运
                    // Pulses scale 1 → 1.1 → 1 every 2000 ms and repeats with no end.
                    val scaleX = PropertyValuesHolder.ofFloat("scaleX", 1f, 1.1f, 1f)
                    val scaleY = PropertyValuesHolder.ofFloat("scaleY", 1f, 1.1f, 1f)
                    // Any earlier animator on this holder is cancelled before it is replaced, so a
                    // rebind never leaves two running on animImg.
                    holder.animator?.cancel()
                    val objectAnimator =
                        ObjectAnimator.ofPropertyValuesHolder(holder.animImg, scaleX, scaleY)
                    holder.animator = objectAnimator
                    objectAnimator.apply {
                        duration = 2000
                        repeatCount = ObjectAnimator.INFINITE
                        start()
                    }
                }
            }
            // Fills the three avatar slots from the front of rankData. Each slot that has an entry
            // is shown, and mysteryFlag 2 gets the mystery avatar instead of a URL. For example,
            // with size 2, slots 1 and 2 are shown and slot 3 is hidden.
            if (!rankData.isNullOrEmpty()) {
                val rank1Data = rankData[0]
                holder.person1Layout.visibility = VISIBLE
                if (rank1Data.mysteryFlag == 2) {
                    holder.head1Img.setImageResource(R.mipmap.ic_mystery_man_avatar)
                } else {
                    ImageLoader.loadImage(
                        context,
                        holder.head1Img,
                        StringUtils.formatUrl(rank1Data.headimgUrl)
                    )
                }
                if (rankData.size > 1) {
                    val rank2Data = rankData[1]
                    holder.person2Layout.visibility = VISIBLE
                    if (rank2Data.mysteryFlag == 2) {
                        holder.head2Img.setImageResource(R.mipmap.ic_mystery_man_avatar)
                    } else {
                        ImageLoader.loadImage(context, holder.head2Img, StringUtils.formatUrl(rank2Data.headimgUrl))
                    }
                } else {
                    holder.person2Layout.visibility = GONE
                    // A hidden slot still gets the placeholder, so a reused holder does not keep
                    // an avatar from its earlier binding.
                    ImageLoader.loadImage(context, holder.head2Img, R.mipmap.live_ic_tuhao2)
                }

                if (rankData.size > 2) {
                    val rank3Data = rankData[2]
                    holder.person3Layout.visibility = VISIBLE
                    if (rank3Data.mysteryFlag == 2) {
                        holder.head3Img.setImageResource(R.mipmap.ic_mystery_man_avatar)
                    } else {
                        ImageLoader.loadImage(context, holder.head3Img, StringUtils.formatUrl(rank3Data.headimgUrl))
                    }
                } else {
                    holder.person3Layout.visibility = GONE
                    ImageLoader.loadImage(context, holder.head3Img, R.mipmap.live_ic_tuhao2)
                }
            } else {
                // A null or empty list hides all three slots and resets each one to the
                // placeholder.
                holder.person1Layout.visibility = GONE
                holder.person2Layout.visibility = GONE
                holder.person3Layout.visibility = GONE

                ImageLoader.loadImage(context, holder.head1Img, R.mipmap.live_ic_tuhao2)
                ImageLoader.loadImage(context, holder.head2Img, R.mipmap.live_ic_tuhao2)
                ImageLoader.loadImage(context, holder.head3Img, R.mipmap.live_ic_tuhao2)
            }
        }

        override fun getItemViewType(position: Int): Int {
            // The position is first mapped to its real data item with getRealData, then that
            // card's type is used as the view type.
            return (getRealData(position) as IndexRank).type
        }
    }

    inner class RankViewHolder constructor(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val rootView = itemView
        val rankLayout = rootView.findViewById<View>(R.id.fl_rank)
        val titleText = rootView.findViewById<TextView>(R.id.tv_text)
            .apply { ViewClickUtil.applyFont(this, this@MainRankNewView.context.assets) }
        val flagImg = rootView.findViewById<ImageView>(R.id.flagImg)
        val flagRightImg = rootView.findViewById<ImageView>(R.id.flagRightIv)

        val head1Img = rootView.findViewById<ImageView>(R.id.iv_head1)
        val head2Img = rootView.findViewById<ImageView>(R.id.iv_head2)
        val head3Img = rootView.findViewById<ImageView>(R.id.iv_head3)
        val person1Layout = rootView.findViewById<FrameLayout>(R.id.fl_person1)
        val person2Layout = rootView.findViewById<FrameLayout>(R.id.fl_person2)
        val person3Layout = rootView.findViewById<FrameLayout>(R.id.fl_person3)
        val animImg = rootView.findViewById<View>(R.id.animImg)
        /**
         * Set only when a lucky card is bound; it stays null for the other types.
         */
        var animator: ObjectAnimator? = null

        init {
            // Cancels the pulse when animImg leaves the window and restarts it on return. A
            // cancelled animator reports isStarted false, so reattaching restarts it, while the
            // check leaves a running one alone.
            animImg?.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {
                    animator?.let { if (!it.isStarted) it.start() }
                }

                override fun onViewDetachedFromWindow(v: View) {
                    animator?.cancel()
                }
            })
        }
    }

    companion object {
        /**
         * Header modes passed to getRank; the rank type constants below are card types 1–5 and
         * share values with these modes.
         */
        const val headerVideoType = 1
        const val headerVoiceType = 2
        const val rankPopulType = 1
        const val rankShenHaoType = 2
        const val rankHaoQiType = 3
        const val rankCharmType = 4
        const val rankLuckyType = 5
    }

    /**
     * Pairs a card type with its ranking list; a null list is drawn with all three slots hidden.
     */
    data class IndexRank(val type: Int, val rankData: List<BannerRank.RankData>?)

}
