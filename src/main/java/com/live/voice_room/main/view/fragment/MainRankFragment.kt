/*
 * Shows a leaderboard. It requests rank entries for the page type and data type passed in its
 * arguments, puts the first three entries into fixed podium views and hands the rest to a list
 * adapter. initView must run before loadRank, because it reads the arguments, picks colors for the
 * page type and creates the adapter that loadRank and reloadIfEmpty use. Views are found through a
 * cache that lasts for one view lifetime and is cleared in onDestroyView. Tapping an avatar or
 * name opens that user's page, and tapping the live icon enters that user's room, except for
 * mystery entries (mysteryFlag 2).
 */
package com.live.voice_room.main.view.fragment

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fengyou.books.R
import com.hray.library.ui.base.HFragment
import com.hray.library.ui.base.mvp.HMvpPresenter
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.rx.RxLifecycleUtils
import com.hray.library.widget.shape.widget.HImageView
import com.hray.library.widget.shape.widget.HTextView
import com.hray.library.widget.viewstate.ViewState
import com.live.voice_room.bussness.live.LiveStartConfigBuilder
import com.live.voice_room.bussness.live.LiveStartHelperNew
import com.live.voice_room.bussness.user.userInfo.activity.UserMainActivity
import com.live.voice_room.main.data.bean.MainRank
import gk.ApiClient
import nk.StringUtils
import nk.UserSession
import com.fengyou.books.R.id as ViewIds
import we.DensityUtils
import image.ImageLoader
import com.hray.library.util.http.HttpObserver
import java.util.LinkedList

/**
 * 主页 排行榜
 */
class MainRankFragment : HFragment<HMvpPresenter<*>>() {
    /**
     * Chooses the header styling and how the sign icon is drawn, and is sent with the rank
     * request. initView handles values 1 to 4; any other value leaves both colors at 0.
     */
    private var pageType = 1  //类型

    /**
     * Sent as the first argument of the rank request and not read anywhere else in this class.
     */
    private var dataType = 1 // 数据类型
    /**
     * For page types 1 and 2 this holds a color that tints the sign icon. For types 3 and 4 it
     * holds a drawable resource id that becomes the icon image, so convert must branch on pageType
     * the same way.
     */
    private var signColor = 0 // 标识颜色
    private var numberColor =0 // 数字颜色
    companion object {
        /**
         * Stores both types in the arguments bundle under the keys that initView reads back. A
         * fragment created without this factory has null arguments and falls back to the defaults
         * in initView.
         */
        fun newInstance(pageType: Int, dataType: Int): MainRankFragment {
            return MainRankFragment().apply {
                val args = Bundle().apply {
                    putInt("pageType", pageType)
                    putInt("dataType", dataType)
                }
                arguments = args
            }
        }
    }
    override fun getLayoutId()= R.layout.main_fragment_rank

    /**
     * Maps view ids to views found in the current view hierarchy. It must be emptied when the view
     * is destroyed, or later lookups would return views from the old hierarchy.
     */
    private var viewCache: MutableMap<Int, View> = mutableMapOf()

    override fun clearViewCache() {
        viewCache.clear()
    }

    // 查找视图并缓存，根视图不存在或未找到时返回 null
    @Suppress("UNCHECKED_CAST")
    fun <T : View> findCachedView(id: Int): T? {
        // Looks in the cache first, and on a miss searches the root view and stores the hit. A
        // miss is not cached, so a lookup with no root view or an unknown id returns null and
        // searches again next time. The cast is unchecked, so a wrong type parameter fails where
        // the caller uses the result, not here.
        var cached = viewCache[id]
        if (cached == null) {
            cached = view?.findViewById<View>(id) ?: return null
            viewCache[id] = cached
        }
        return cached as T
    }

    override fun initView(view: View) {

        // Bundle.getInt returns 0 for a missing key, so the fallbacks 3 and 1 apply only when
        // arguments itself is null.
        pageType = arguments?.getInt("pageType") ?: 3
        dataType = arguments?.getInt("dataType") ?: 1
        // Page types 1 and 2 also restyle the header and the background image. Types 3 and 4 leave
        // them as laid out and only choose a sign icon and a number color.
        when (pageType) {
            1 -> {
                findCachedView<HTextView>(ViewIds.headerTv)!!.setBackgroundColor(Color.parseColor("#ACEDDE"))
                findCachedView<ImageView>(ViewIds.rankBgIv)!!.setImageResource(R.mipmap.ic_rank_bg_123)
                signColor = Color.parseColor("#40E8C2")
                numberColor =Color.parseColor("#40E8C2")
            }

            2 -> {
                findCachedView<HTextView>(ViewIds.headerTv)!!.setBackgroundColor(Color.parseColor("#FFE3BB"))
                findCachedView<ImageView>(ViewIds.rankBgIv)!!.setImageResource(R.mipmap.ic_rank_bg2_123)
                signColor = Color.parseColor("#DDB881")
                numberColor = Color.parseColor("#DDB881")
            }

            3 -> {
                signColor = R.mipmap.bd_ic_renqi_small
                numberColor =Color.parseColor("#ffff0074")
            }

            4 -> {
                signColor = R.mipmap.bd_ic_shenhao_small
                numberColor =Color.parseColor("#FF6E01")
            }
        }

        // Rows show only the entries after the top three, because loadRank removes those three
        // before it calls setList.
        rankAdapter = object : BaseQuickAdapter<MainRank.RankInfo, BaseViewHolder>(R.layout.main_rank_item_rank) {

            override fun convert(holder: BaseViewHolder, item: MainRank.RankInfo) {
                holder.setText(R.id.tv_number,formatDiamondNum(item.diamondNum))
                holder.getView<TextView>(R.id.tv_number).setTextColor(numberColor)
                val signIv = holder.getView<ImageView>(R.id.iv_sign)
                // Must agree with what initView stored in signColor: a resource id for types 3 and
                // 4, and a tint color for the other types.
                if (pageType == 3 || pageType == 4) {
                    signIv.setImageResource(signColor)
                } else {
                    signIv.setColorFilter(signColor)
                }
                if (item.mysteryFlag == 2) {
                    //神秘人
                    ImageLoader.loadImage(
                        getHostContext(), holder.getView<ImageView>(R.id.hiv_head),
                        R.mipmap.ic_mystery_man_avatar
                    )
                    //名字
                    holder.setText(R.id.tv_name, getString(R.string.str_hide_person))
                    // Clears any listener left on a recycled row, so a mystery row cannot open the
                    // page of the user the row showed before.
                    holder.getView<View>(R.id.rootView).setOnClickListener(null)
                } else {
                    ImageLoader.loadImage(
                        getHostContext(), holder.getView<ImageView>(R.id.hiv_head), StringUtils.formatUrl(item.headimgUrl)
                    )

                    holder.setText(R.id.tv_name, item.nickname)
                    // In this branch mysteryFlag is not 2, so the listener always receives false
                    // for its mystery flag.
                    holder.getView<View>(R.id.rootView).setOnClickListener(RankClickListener(item.userId,item.mysteryFlag == 2))
                }
                holder.setText(R.id.tv_rank, item.rankNum.toString())


               val  liveTypeIv =holder.getView<AppCompatImageView>(R.id.liveTypeIv)
                // Null is passed for the avatar, so list rows get no padding change when the user
                // is not live.
                bindLiveIcon(liveTypeIv,null,item)
            }
        }
        //rv
        findCachedView<RecyclerView>(ViewIds.rankRv)!!.layoutManager = LinearLayoutManager(getHostContext())
        findCachedView<RecyclerView>(ViewIds.rankRv)!!.adapter = rankAdapter
    }

    override fun initData() {

     // Requests with the default rankType of 1.
     loadRank()

    }

    override fun reloadIfEmpty() {
        super.reloadIfEmpty()
        // The adapter holds only the entries beyond the top three. A result of three or fewer
        // entries therefore also counts as empty here and triggers another request.
        val dataList = rankAdapter.data
        if (dataList.size <= 0) {
            loadRank()
        }
    }

    private lateinit var rankAdapter: BaseQuickAdapter<MainRank.RankInfo, BaseViewHolder>


    /** 加载排行榜 **/
    fun loadRank(rankType: Int = 1) {
        // Arguments are sent in the order dataType, pageType, rankType. The subscription is tied
        // to this fragment through RxLifecycleUtils.bindLifecycle.
        ApiClient.getApiService().getMainRank(dataType, pageType,rankType).`as`(RxLifecycleUtils.bindLifecycle(this))
            .subscribe(
                object : HttpObserver<MainRank>() {
                    override fun onSuccess(result: MainRank?) {
                        // The entries are copied into a new list so the first three can be removed
                        // without changing the response. removeAt(0) on a LinkedList does not
                        // shift the remaining elements.
                        val rankList = LinkedList<MainRank.RankInfo>()
                        // If the response or its list is null, the podium keeps whatever it showed
                        // before. Only the empty state and an empty list are applied below.
                        if (result != null && result.result != null) {
                            rankList.addAll(result.result!!)

                            // 前三名

                            val rank1 = if (rankList.size > 0) rankList.removeAt(0) else null
                            // Slot one. A mystery entry gets the stock avatar and the
                            // hidden-person name; any other entry gets its own avatar and
                            // nickname. The diamond count, live icon and click targets are then
                            // set for both cases.
                            rank1?.let {
                               val isNigniu= rank1.mysteryFlag == 2
                                //头像
                                var nameTv = findCachedView<TextView>(ViewIds.nameTv1)
                                if (isNigniu) {
                                    //神秘人
                                    ImageLoader.loadImage(getHostContext(), findCachedView<HImageView>(ViewIds.headIv1), R.mipmap.ic_mystery_man_avatar)
                                    nameTv!!.text =  getString(R.string.str_hide_person)
                                } else {
                                    ImageLoader.loadImage(
                                        getHostContext(), findCachedView<HImageView>(ViewIds.headIv1), StringUtils.formatUrl(rank1.headimgUrl)
                                    )
                                    nameTv!!.text = rank1.nickname
                                }


                                //钻石
                                var diamondsTv = findCachedView<TextView>(ViewIds.diamondTv1)
                                diamondsTv!!.text = formatDiamondNum(rank1.diamondNum)

                                var liveTypeIv = findCachedView<AppCompatImageView>(ViewIds.liveTypeIv1)
                                var userIv = findCachedView<HImageView>(ViewIds.headIv1)
                                bindLiveIcon( liveTypeIv!!, userIv,rank1)

                                //点击
                                findCachedView<HImageView>(ViewIds.headIv1)!!.setOnClickListener(RankClickListener(rank1.userId,isNigniu))
                                findCachedView<TextView>(ViewIds.nameTv1)!!.setOnClickListener(RankClickListener(rank1.userId,isNigniu))
                            }

                            // Placeholder for a missing first entry: stock avatar, no-person text,
                            // blank count, hidden live icon and 3dp avatar padding. This matches
                            // what bindLiveIcon does for a user who is not live.
                            if (rank1 == null) {
                                ImageLoader.loadImage(getHostContext(), findCachedView<HImageView>(ViewIds.headIv1), R.mipmap.live_ic_tuhao2)
                                findCachedView<TextView>(ViewIds.nameTv1)!!.text = getString(R.string.no_person)
                                findCachedView<TextView>(ViewIds.diamondTv1)!!.text = ""

                                var liveTypeIv = findCachedView<AppCompatImageView>(ViewIds.liveTypeIv1)
                                liveTypeIv!!.visibility = View.GONE

                                val  padding =DensityUtils.dp2px(3F);
                                var userIv = findCachedView<HImageView>(ViewIds.headIv1)
                                    userIv!!.setPaddingRelative(padding,padding,padding,padding)
                            }



                            //第二名
                            val rank2 = if (rankList.size > 0) rankList.removeAt(0) else null
                            // Same steps as slot one, using the second set of podium views.
                            rank2?.let {
                                 val isNigniu= rank2.mysteryFlag == 2
                                if (isNigniu) {
                                    //神秘人
                                    ImageLoader.loadImage(
                                        getHostContext(), findCachedView<HImageView>(ViewIds.headIv2), R.mipmap.ic_mystery_man_avatar
                                    )
                                    //名字
                                    var nameTv = findCachedView<TextView>(ViewIds.nameTv2)
                                    nameTv!!.text =  getString(R.string.str_hide_person)
                                } else {
                                    var nameTv = findCachedView<TextView>(ViewIds.nameTv2)
                                    nameTv!!.text  = rank2.nickname
                                    ImageLoader.loadImage(
                                        getHostContext(),  findCachedView<HImageView>(ViewIds.headIv2),StringUtils.formatUrl(rank2.headimgUrl)
                                    )
                                }
                                //钻石
                                var diamondsTv = findCachedView<TextView>(ViewIds.diamondTv2)
                                diamondsTv!!.text = formatDiamondNum(rank2.diamondNum)

                                var liveTypeIv = findCachedView<AppCompatImageView>(ViewIds.liveTypeIv2)
                                var userIv = findCachedView<HImageView>(ViewIds.headIv2)
                                bindLiveIcon( liveTypeIv!!, userIv,rank2)

                                //点击
                                findCachedView<HImageView>(ViewIds.headIv2)!!.setOnClickListener(RankClickListener(rank2.userId,isNigniu))
                                findCachedView<TextView>(ViewIds.nameTv2)!!.setOnClickListener(RankClickListener(rank2.userId,isNigniu))
                            }
                            //第二名 空位补位
                            if (rank2 == null) {
                                ImageLoader.loadImage(getHostContext(), findCachedView<HImageView>(ViewIds.headIv2), R.mipmap.live_ic_tuhao2)
                                findCachedView<TextView>(ViewIds.nameTv2)!!.text = getString(R.string.no_person)
                                findCachedView<TextView>(ViewIds.diamondTv2)!!.text = ""

                                var liveTypeIv = findCachedView<AppCompatImageView>(ViewIds.liveTypeIv2)
                                liveTypeIv!!.visibility = View.GONE

                                val  padding =DensityUtils.dp2px(3F);
                                var userIv = findCachedView<HImageView>(ViewIds.headIv2)
                                userIv!!.setPaddingRelative(padding,padding,padding,padding)
                            }


                            //第三名
                            val rank3 = if (rankList.size > 0) rankList.removeAt(0) else null
                            rank3?.let {
                                val  isNigniu= rank3.mysteryFlag == 2

                                if (isNigniu) {
                                    //神秘人
                                    ImageLoader.loadImage(getHostContext(), findCachedView<HImageView>(ViewIds.headIv3), R.mipmap.ic_mystery_man_avatar)
                                    //名字
                                    var nameTv = findCachedView<TextView>(ViewIds.nameTv3)
                                    nameTv!!.text =  getString(R.string.str_hide_person)
                                } else {
                                    ImageLoader.loadImage(getHostContext(), findCachedView<HImageView>(ViewIds.headIv3), StringUtils.formatUrl(rank3.headimgUrl))
                                    var nameTv = findCachedView<TextView>(ViewIds.nameTv3)
                                    nameTv!!.text  = rank3.nickname
                                }


                                //钻石
                                var diamondsTv = findCachedView<TextView>(ViewIds.diamondTv3)
                                diamondsTv!!.text = formatDiamondNum(rank3.diamondNum)

                                var liveTypeIv = findCachedView<AppCompatImageView>(ViewIds.liveTypeIv3)
                                var userIv = findCachedView<HImageView>(ViewIds.headIv3)
                                bindLiveIcon( liveTypeIv!!, userIv,rank3)

                                //点击
                                findCachedView<HImageView>(ViewIds.headIv3)!!.setOnClickListener(RankClickListener(rank3.userId,isNigniu))
                                findCachedView<TextView>(ViewIds.nameTv3)!!.setOnClickListener(RankClickListener(rank3.userId,isNigniu))
                            }
                            //第三名 空位补位
                            if (rank3 == null) {
                                ImageLoader.loadImage(getHostContext(), findCachedView<HImageView>(ViewIds.headIv3), R.mipmap.live_ic_tuhao2)
                                findCachedView<TextView>(ViewIds.nameTv3)!!.text =  getString(R.string.no_person)
                                findCachedView<TextView>(ViewIds.diamondTv3)!! .text =""

                                var liveTypeIv = findCachedView<AppCompatImageView>(ViewIds.liveTypeIv3)
                                liveTypeIv!!.visibility = View.GONE

                                val padding =DensityUtils.dp2px(3F);
                                var userIv = findCachedView<HImageView>(ViewIds.headIv3)
                                userIv!!.setPaddingRelative(padding,padding,padding,padding)
                            }
                        }
                        // Empty here means no entries beyond the top three. A response with one to
                        // three entries therefore still shows the empty state below a filled
                        // podium.
                        showEmptyView(rankList.size == 0)
                        // setList replaces the adapter's data, so a reload does not add to the old
                        // rows.
                        rankAdapter.setList(rankList)
                    }

                    override fun onError(e: HttpErrorException) {
                    }
                })
    }

    fun showEmptyView(isEmpty: Boolean) {
        if (isEmpty) {
            findCachedView<ViewState>(ViewIds.viewState)!!.setState(3)
        } else {
            findCachedView<ViewState>(ViewIds.viewState)!!.visibility = View.GONE
        }
    }

    // 格式化钻石显示
    fun formatDiamondNum(diamondNum: Long): String {
        // Converts the count to its decimal string and leaves the display format to
        // StringUtils.formatNumber.
        return StringUtils.formatNumber(diamondNum.toString())
    }

    private fun bindLiveIcon(liveTypeIv: ImageView, userIv: View?, rank3: MainRank.RankInfo) {
        // The click listener is set even when the icon ends up hidden. For a mystery entry a tap
        // does nothing; otherwise userFollowTag is passed as the room id.
        liveTypeIv!!.setOnClickListener {
            if (rank3.mysteryFlag == 2) {
                return@setOnClickListener
            } else {
                val context: Context = getHostContext()
                LiveStartHelperNew.enterLiveActivity(context, LiveStartConfigBuilder()
                        .apply { setRoomId(rank3.userFollowTag) })
            }
        }

        // A userFollowTag above 0 shows the icon with an animated image. Otherwise the icon is
        // hidden and the avatar, if one is given, gets 3dp padding on every side.
        if (rank3.userFollowTag > 0) {
            liveTypeIv.visibility = View.VISIBLE
            ImageLoader.loadGif(getHostContext() ,liveTypeIv,R.mipmap.icon_liveing)

        }else{
            liveTypeIv.visibility = View.GONE
            val padding =DensityUtils.dp2px(3F);
            userIv?.setPaddingRelative(padding,padding,padding,padding)
        }
    }

    override  fun  onDestroyView() {
        super.onDestroyView()
        // Empties the cache so that views in the next view created for this fragment are looked up
        // again.
        clearViewCache()
    }

    /**
     * Keeps the user id and mystery flag captured when the view was bound, so a later tap acts on
     * that entry.
     */
    inner class RankClickListener(private var userId: Long, private var isMystery: Boolean) : View.OnClickListener {
        override fun onClick(v: View) {
            //如果是自己 不触发
            if (userId != UserSession.getUserId() && !isMystery) {
                val uid =userId
                UserMainActivity.start(getHostContext(), uid)
            }
        }
    }
}
