/*
 * Renders the "about" tab of a user profile: signature, emotional status, constellation, job,
 * three level medals, a fans-rank preview and two gift walls (owned and not-yet-lit gifts).
 * initView must run first, because it creates the lateinit grid adapters and the click handlers
 * for the rank cards. The host then calls bindUserInfo, which stores the UserInfo that the click
 * handlers, adapters and requests all read through userInfo!!, fills the static fields, and starts
 * loadGiftWall and, if its entry is visible, loadFansRank. Gift-wall responses feed the two
 * adapters and decide whether the expand controls appear; onClick then toggles each wall between a
 * fixed height and its full content height.
 */
package com.live.voice_room.bussness.user.userInfo.fragment

import android.annotation.SuppressLint
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fengyou.books.R
import com.hray.library.ui.base.HFragment
import com.hray.library.ui.base.mvp.HMvpPresenter
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.rx.RxLifecycleUtils
import com.hray.library.widget.shape.widget.HFrameLayout
import com.hray.library.widget.shape.widget.HImageView
import com.live.voice_room.bussness.user.userInfo.activity.FansRankListActivity
import com.live.voice_room.bussness.user.userInfo.data.UserApi
import com.live.voice_room.bussness.user.userInfo.data.bean.FansRankListResult
import com.live.voice_room.bussness.user.userInfo.data.bean.GiftWall
import com.live.voice_room.bussness.user.userInfo.data.bean.HaverGiftResult
import com.live.voice_room.bussness.user.userInfo.data.bean.NoHaverGiftResult
import com.live.voice_room.bussness.user.userInfo.data.bean.NobleDynamicVo
import com.live.voice_room.bussness.user.userInfo.data.bean.UserInfo
import com.live.voice_room.bussness.user.userInfo.dialog.GiftRankDialog
import nk.FeedbackHelper
import nk.StringUtils
import nk.UserSession
import oj.CharmLevel
import oj.PlatformLevel
import oj.WealthData
import com.fengyou.books.R.id as ViewIds
import io.reactivex.disposables.Disposable
import we.AccountState
import we.DensityUtils
import we.ToastUtils
import com.hray.library.util.http.HttpObserver

class UserMainAboutFragment : HFragment<HMvpPresenter<*>?>(), View.OnClickListener {
    /**
     * Set only by bindUserInfo; the entry click, gift clicks and both requests dereference it with
     * !!, so none of them may run before the first bind.
     */
    private var userInfo: UserInfo? = null
    /**
     * Only released in releaseRequest; nothing in this class assigns it, so releaseRequest only
     * acts if other code sets it.
     */
    private var disposable: Disposable? = null
    private lateinit var giftAdapter: BaseQuickAdapter<HaverGiftResult, BaseViewHolder>
    private lateinit var giftAdapter2: BaseQuickAdapter<NoHaverGiftResult, BaseViewHolder>
    /**
     * Public so the host can read it; computed in bindUserInfo from room status on one's own
     * profile and from the follow tag otherwise.
     */
    var isFollowed = false
    /**
     * Per-wall expand state flipped by onClick; it decides which label, icon and container height
     * the next tap applies.
     */
    private var isHaverGiftExpanded = false
    private var isNoHaverGiftExpanded = false
    /**
     * Last non-empty fans-rank result, stamped with the user id it was fetched for, so onError can
     * tell whether the avatars on screen belong to the current user.
     */
    private var fansRankResult: FansRankListResult? = null

    private val nobleList = ArrayList<NobleDynamicVo>()
    private var selectedIndex = -1
    /**
     * Mirrors the fragment's hidden state from onHiddenChanged; it starts true because a fragment
     * that has never been hidden is shown.
     */
    private var isVisibleToUser = true

    override fun getLayoutId(): Int {
        return R.layout.user_fragment_main_about_new
    }

    override fun onHiddenChanged(isHidden: Boolean) {
        super.onHiddenChanged(isHidden)
        isVisibleToUser = !isHidden
    }

    override fun initView(view: View) {
        // Gift walls
        view.findViewById<RecyclerView>(ViewIds.haverGiftList).layoutManager = GridLayoutManager(mContext, 4)
        giftAdapter = createHaverGiftAdapter()
        view.findViewById<RecyclerView>(ViewIds.haverGiftList).adapter = giftAdapter

        view.findViewById<RecyclerView>(ViewIds.noHaverGiftList).layoutManager = GridLayoutManager(mContext, 4)
        giftAdapter2 = createNoHaverGiftAdapter()
        view.findViewById<RecyclerView>(ViewIds.noHaverGiftList).adapter = giftAdapter2

        // Rank card visibility
        view.findViewById<ConstraintLayout>(ViewIds.rankCardsMask).setOnClickListener {
            view.findViewById<CardView>(ViewIds.haverRankCard).visibility = View.GONE
            view.findViewById<CardView>(ViewIds.noHaverRankCard).visibility = View.GONE
        }
        // isShown is true only when the card and all its ancestors are visible, so the toggle
        // opens a card that is hidden either directly or through a parent.
        view.findViewById<AppCompatImageView>(ViewIds.haverRankToggle).setOnClickListener {
            view.findViewById<CardView>(ViewIds.haverRankCard).apply {
                visibility = if(isShown) View.GONE else View.VISIBLE
            }
        }
        view.findViewById<AppCompatImageView>(ViewIds.noHaverRankToggle).setOnClickListener {
            view.findViewById<CardView>(ViewIds.noHaverRankCard).apply {
                visibility = if(isShown) View.GONE else View.VISIBLE
            }
        }

        // userInfo!! throws if the entry is tapped before bindUserInfo has stored a user.
        view.findViewById<View>(ViewIds.fansRankEntry).setOnClickListener { FansRankListActivity.start(mContext, userInfo!!.id) }
    }

    // Adapter for the owned gifts
    private fun createHaverGiftAdapter(): BaseQuickAdapter<HaverGiftResult, BaseViewHolder> {
        // Binds an owned-gift cell: image, name, optional label badge, the sender's avatar when a
        // sender exists, and a click that opens the per-gift rank dialog.
        return object : BaseQuickAdapter<HaverGiftResult, BaseViewHolder>(R.layout.user_item_main_gift) {
            override fun convert(helper: BaseViewHolder, item: HaverGiftResult) {
                image.ImageLoader.loadImage(mContext, helper.getView(R.id.iv_gift), item.giftImgUrl, Color.parseColor("#F2F2F2"))
                helper.setText(R.id.tv_gift_name, item.giftName)
                // An empty or null label hides the badge, so a recycled cell never shows the
                // previous item's label.
                if (TextUtils.isEmpty(item.lableName)) {
                    helper.getView<View>(R.id.tv_sign).visibility = View.GONE
                } else {
                    helper.getView<View>(R.id.tv_sign).visibility = View.VISIBLE
                    helper.setText(R.id.tv_sign, item.lableName)
                }
                // A missing giveUserId or the literal "0" is treated as having no sender, which
                // shows the no-person text instead of an avatar row; for example, giveUserId "0"
                // gives tv_no_person VISIBLE and ll_user GONE.
                if (TextUtils.isEmpty(item.giveUserId) || item.giveUserId == "0") {
                    helper.getView<View>(R.id.tv_no_person).visibility = View.VISIBLE
                    helper.getView<View>(R.id.ll_user).visibility = View.GONE
                } else {
                    helper.getView<View>(R.id.tv_no_person).visibility = View.GONE
                    helper.getView<View>(R.id.ll_user).visibility = View.VISIBLE
                    // mysteryFlag 2 replaces the sender's real avatar with the bundled mystery
                    // avatar, and the actual headimgUrl is not loaded.
                    if (item.mysteryFlag == 2) {
                        image.ImageLoader.loadImage(
                            mContext, helper.getView(R.id.iv_head), R.mipmap.ic_mystery_man_avatar
                        )
                    } else {
                        image.ImageLoader.loadImage(
                            mContext, helper.getView(R.id.iv_head), StringUtils.formatUrl(item.headimgUrl)
                        )
                    }
                }
                helper.getView<View>(R.id.fl_gift_rank).setOnClickListener {
                    // While the owned-wall rank card is open, the first tap on a gift only closes
                    // it; the dialog opens only when no card is showing.
                    if (requireView().findViewById<CardView>(ViewIds.haverRankCard).isShown) {
                        requireView().findViewById<CardView>(ViewIds.haverRankCard).visibility = View.GONE
                    } else {
                        // The dialog receives the profile owner's id, nickname and first avatar
                        // along with the tapped gift's id, name and image.
                        GiftRankDialog.showDialog(
                            mContext, userInfo!!.id.toString(), item.giftId, item.giftName,
                            item.giftImgUrl, getUserNickname(), getFirstHeadImgUrl()
                        )
                    }
                }
            }
        }
    }

    private fun createNoHaverGiftAdapter(): BaseQuickAdapter<NoHaverGiftResult, BaseViewHolder> {
        // Same binding as the owned-gift adapter but with no sender section; the image URL goes
        // through StringUtils.formatUrl and the placeholder is a color resource rather than a
        // parsed color.
        return object : BaseQuickAdapter<NoHaverGiftResult, BaseViewHolder>(R.layout.user_item_main_gift2) {
            override fun convert(helper: BaseViewHolder, item: NoHaverGiftResult) {
                image.ImageLoader.loadImage(
                    mContext, helper.getView(R.id.iv_gift), StringUtils.formatUrl(item.giftImgUrl), R.color.color_f2f2f2
                )
                helper.setText(R.id.tv_gift_name, item.giftName)
                if (TextUtils.isEmpty(item.lableName)) {
                    helper.getView<View>(R.id.tv_sign).visibility = View.GONE
                } else {
                    helper.getView<View>(R.id.tv_sign).visibility = View.VISIBLE
                    helper.setText(R.id.tv_sign, item.lableName)
                }
                helper.getView<View>(R.id.fl_gift_rank).setOnClickListener {
                    // Same dismiss-first rule as the owned wall, but checked against the not-lit
                    // wall's own rank card.
                    if (requireView().findViewById<CardView>(ViewIds.noHaverRankCard).isShown) {
                        requireView().findViewById<CardView>(ViewIds.noHaverRankCard).visibility = View.GONE
                    } else {
                        GiftRankDialog.showDialog(
                            mContext, userInfo!!.id.toString(), item.giftId, item.giftName,
                            item.giftImgUrl, getUserNickname(), getFirstHeadImgUrl()
                        )
                    }
                }
            }
        }
    }


    override fun onResume() {
        super.onResume()
    }

    override fun scrollToTop() {
        // Safe-call chain, so it does nothing when the view has not been created yet or has
        // already been destroyed.
        view?.findViewById<NestedScrollView>(ViewIds.scrollView)?.scrollTo(0, 0)
    }

    /**
     * Moves the content title down to make room for a signature row: 135dp when hasSign is true,
     * 74dp otherwise, both converted to pixels.
     */
    fun updateTopMargin(hasSign: Boolean) {
        val contentTitleText = requireView().findViewById<AppCompatTextView>(ViewIds.contentTitleText)
        // The ConstraintSet clones the parent's current constraints, so only the top margin of
        // this one view changes when it is applied back.
        ConstraintSet().apply {
            clone(contentTitleText.parent as ConstraintLayout)
            setMargin(contentTitleText.id, ConstraintSet.TOP, DensityUtils.dp2px(if (hasSign) 135f else 74f))
            applyTo(contentTitleText.parent as ConstraintLayout)
        }
    }

    /**
     * Uses requireView, so it must be called between the view's creation and its destruction, and
     * after initView so the adapters exist for loadGiftWall. isRefresh is not read anywhere in the
     * body.
     */
    fun bindUserInfo(userInfo: UserInfo, isRefresh: Boolean = true) {
        this.userInfo = userInfo
        isFollowed = when {
            // On one's own profile the flag reflects whether roomStatus equals "1", and a null
            // roomStatus counts as false; for any other user it is true when userFollowTag is
            // positive.
            userInfo.id == UserSession.getUserId() -> {
                userInfo.roomStatus?.let { it == "1" } ?: false
            }

            else -> {
                userInfo.userFollowTag > 0 //是否关注，大于0
            }
        }

        //  个性签名
        val personalSignText = requireView().findViewById<AppCompatTextView>(ViewIds.personalSignText)
        val personalSign = userInfo.personalSign
        // The trim predicate strips every character at or below space, so a signature made only of
        // spaces or control characters falls back to the default text.
        personalSignText.text = if (personalSign != null && personalSign.trim { it <= ' ' } != "") {
            personalSign
        } else {
            getString(R.string.default_sign)
        }

        val emotionText = requireView().findViewById<AppCompatTextView>(ViewIds.emotionText)
        val emotionArray = arrayOf(
            getString(R.string.secrecy),
            getString(R.string.`single`),
            getString(R.string.in_love),
            getString(R.string.married),
            getString(R.string.gay)
        )
        // emotionStatus is 1-based; 0 or a negative value maps to the first entry. For example,
        // status 3 reads index 2 and status 0 reads index 0.
        emotionText.text = emotionArray[if (userInfo.emotionStatus > 0) userInfo.emotionStatus - 1 else 0]

        //设置星座
        val constellationText = requireView().findViewById<AppCompatTextView>(ViewIds.constellationText)
        // Any parse failure, including a null constellation via !! or non-numeric text, falls to
        // the catch, which shows the raw string, or "" when it is null.
        try {
            var num = userInfo.constellation!!.toInt()
            // Clamps the number into 1..size before it becomes a 0-based index. With a 12-entry
            // array, "0" shows entry 0 and "15" shows entry 11.
            if (num < 1) {
                num = 1
            }
            val constellationNames: IntArray = StringUtils.constellations
            val value = if (num > constellationNames.size) constellationNames.size else num
            constellationText.text = if (userInfo.constellation == null) "" else getString(constellationNames[value - 1])
        } catch (e: Exception) {
            e.printStackTrace()
            constellationText.text = userInfo.constellation ?: ""
        }

        //工作
        val jobText = requireView().findViewById<AppCompatTextView>(ViewIds.jobText)
        val job = userInfo.jobs
        // Only null or exactly "" falls back to the default job; whitespace-only text is shown as
        // is.
        jobText.text = if (job != null && job != "") {
            userInfo.jobs
        } else {
            getString(R.string.default_job)
        }

        // 魅力值
        val tvName = requireView().findViewById<View>(R.id.value1)
        val iv_medal = tvName.findViewById<ImageView>(R.id.iv_medal)
        val iv_sign = tvName.findViewById<ImageView>(R.id.iv_sign)
        val tv_level = tvName.findViewById<TextView>(R.id.tv_level)
        tvName.findViewById<TextView>(R.id.tv_value).text = getString(R.string.charm_value)
        //财富
        val tvName2 = requireView().findViewById<View>(R.id.value2)
        val iv_medal2 = tvName2.findViewById<ImageView>(R.id.iv_medal)
        val iv_sign2 = tvName2.findViewById<ImageView>(R.id.iv_sign)
        val tv_level2 = tvName2.findViewById<TextView>(R.id.tv_level)
        tvName2.findViewById<TextView>(R.id.tv_value).text = getString(R.string.rich_value)
        // 经验值
        val tvName3 = requireView().findViewById<View>(R.id.value3)
        val iv_medal3 = tvName3.findViewById<ImageView>(R.id.iv_medal)
        val iv_sign3 = tvName3.findViewById<ImageView>(R.id.iv_sign)
        val tv_level3 = tvName3.findViewById<TextView>(R.id.tv_level)
        tvName3.findViewById<TextView>(R.id.tv_value).text = getString(R.string.exp_value)

        // Each level maps to a medal and sign drawable pair; the level number is shown after a
        // fixed "lV." prefix.
        val charmMedal = CharmLevel.getLevelInfo(userInfo.charmLevel)
        iv_medal.setImageResource(charmMedal.medalRes)
        iv_sign.setImageResource(charmMedal.signRes)
        tv_level.setText("lV." + userInfo.charmLevel)
        // The last argument picks the detail category: 1 for charm, 2 for wealth and 3 for
        // platform level, matching the row it is attached to.
        iv_medal.setOnClickListener { FeedbackHelper.showLevelDetail(mContext, userInfo.id, 1) }

        val wealthMedal = WealthData.getLevelInfo(userInfo.wealthLevel)
        iv_medal2.setImageResource(wealthMedal.medalRes)
        iv_sign2.setImageResource(wealthMedal.signRes)
        tv_level2.setText("lV." + userInfo.wealthLevel)
        iv_medal2.setOnClickListener { FeedbackHelper.showLevelDetail(mContext, userInfo.id, 2) }

        val expMedal = PlatformLevel.getLevelInfo(userInfo.platformLevel)
        iv_medal3.setImageResource(expMedal.medalRes)
        iv_sign3.setImageResource(expMedal.signRes)
        tv_level3.setText("lV." + userInfo.platformLevel)
        iv_medal3.setOnClickListener { FeedbackHelper.showLevelDetail(mContext, userInfo.id, 3) }

        // Load gift wall data
        loadGiftWall()
        // The fans rank is fetched only when its entry is visible, so hiding the entry in the
        // layout also skips the request.
        if (requireView().findViewById<View>(ViewIds.fansRankEntry).visibility == View.VISIBLE) {
            loadFansRank()
        }
    }

    /**
     * headimgUrl may hold several comma-separated URLs, and only the first is returned. For
     * example, "a.png,b.png" gives "a.png", while null, empty or no stored user gives "".
     */
    fun getFirstHeadImgUrl(): String {
        if (userInfo == null) return ""
        val list: MutableList<String> = ArrayList()
        userInfo!!.headimgUrl?.takeIf { it.isNotEmpty() }?.let { list.addAll(it.split(",")) }
        return if (list.size > 0) list[0] else ""
    }

    fun getUserNickname(): String? {
        // Never returns null in practice: a missing user or nickname both become "".
        return if (userInfo == null || userInfo!!.nickname == null) "" else userInfo!!.nickname
    }

    @SuppressLint("CheckResult")
    private fun loadFansRank() {
        // The call is bound to this fragment's lifecycle, so its callbacks follow the fragment's
        // lifecycle instead of a separately held Disposable.
        UserApi.getInstance().getFansRankList(userInfo!!.id, 0, 1, 3)
            .`as`(RxLifecycleUtils.bindLifecycle(this))
            .subscribe(object : HttpObserver<FansRankListResult>() {
                override fun onError(e: HttpErrorException) {
                    // The avatars are cleared only when no result is cached or the cached one was
                    // for a different user; a failed refresh for the same user keeps the avatars
                    // already shown.
                    if (fansRankResult == null || fansRankResult!!.userId != userInfo!!.id) {
                        requireView().findViewById<HImageView>(ViewIds.firstRankAvatar).setImageResource(0)
                        requireView().findViewById<HImageView>(ViewIds.secondRankAvatar).setImageResource(0)
                        requireView().findViewById<HImageView>(ViewIds.thirdRankAvatar).setImageResource(0)
                    }
                }

                override fun onSuccess(fansRankListResult: FansRankListResult) {
                    if (fansRankListResult.result.isNotEmpty()) {
                        // The response is stamped with the current user id before caching, which
                        // is what onError compares against.
                        fansRankListResult.userId = userInfo!!.id
                        fansRankResult = fansRankListResult

                        // 三个头像
                        if (fansRankListResult.result.size > 2) {
                            if (fansRankListResult.result[2].mysteryFlag == 2) {
                                requireView().findViewById<HImageView>(ViewIds.thirdRankAvatar).setImageResource(R.mipmap.ic_mystery_man_avatar)
                            } else {
                                image.ImageLoader.loadImage(
                                    mContext, requireView().findViewById<HImageView>(ViewIds.thirdRankAvatar),
                                    StringUtils.formatUrl(fansRankListResult.result[2].headImg)
                                )
                            }
                        } else {
                            requireView().findViewById<HImageView>(ViewIds.thirdRankAvatar).setImageResource(0)
                        }
                        if (fansRankListResult.result.size > 1) {
                            if (fansRankListResult.result[1].mysteryFlag == 2) {
                                requireView().findViewById<HImageView>(ViewIds.secondRankAvatar).setImageResource(R.mipmap.ic_mystery_man_avatar)
                            } else {
                                image.ImageLoader.loadImage(
                                    mContext, requireView().findViewById<HImageView>(ViewIds.secondRankAvatar),
                                    StringUtils.formatUrl(fansRankListResult.result[1].headImg)
                                )
                            }
                        } else {
                            requireView().findViewById<HImageView>(ViewIds.secondRankAvatar).setImageResource(0)
                        }
                        // Index 0 is always present here because the list was checked as non-empty
                        // above.
                        if (fansRankListResult.result[0].mysteryFlag == 2) {
                            requireView().findViewById<HImageView>(ViewIds.firstRankAvatar).setImageResource(R.mipmap.ic_mystery_man_avatar)
                        } else {
                            image.ImageLoader.loadImage(
                                mContext, requireView().findViewById<HImageView>(ViewIds.firstRankAvatar),
                                StringUtils.formatUrl(fansRankListResult.result[0].headImg)
                            )
                        }
                    } else {
                        // An empty list clears all three avatars and leaves the previous cached
                        // result untouched.
                        requireView().findViewById<HImageView>(ViewIds.firstRankAvatar).setImageResource(0)
                        requireView().findViewById<HImageView>(ViewIds.secondRankAvatar).setImageResource(0)
                        requireView().findViewById<HImageView>(ViewIds.thirdRankAvatar).setImageResource(0)
                    }
                }
            })
    }

    private fun loadGiftWall() {
        UserApi.getInstance().getGift(userInfo!!.id).`as`(RxLifecycleUtils.bindLifecycle()).subscribe(object : HttpObserver<GiftWall?>() {
            override fun onError(e: HttpErrorException) {
                // Error code 1 is shown to no one; every other code's message appears as a toast.
                if (e.code != 1) ToastUtils.show(e.message)
            }

            override fun onSuccess(giftWall: GiftWall?) {
                // A null body leaves both walls exactly as they were.
                if (giftWall != null) {
                    val haverGiftResultMap = giftWall.haverGiftResultMap
                    if (haverGiftResultMap != null) {
                        // 拥有的礼物
                        requireView().findViewById<AppCompatTextView>(ViewIds.haverGiftCount).setText(haverGiftResultMap.total.toString())
                        // setList replaces the whole grid; a null list clears it, and the empty
                        // text below then shows.
                        giftAdapter.setList(haverGiftResultMap.haverGiftResult)
                        if (haverGiftResultMap.haverGiftResult != null && haverGiftResultMap.haverGiftResult.size > 0) {
                            requireView().findViewById<TextView>(ViewIds.haverEmptyText).visibility = View.GONE
                        } else {
                            requireView().findViewById<TextView>(ViewIds.haverEmptyText).visibility = View.VISIBLE
                        }
                        // 超过8个礼物时显示展开按钮
                        if (haverGiftResultMap.haverGiftResult != null && haverGiftResultMap.haverGiftResult.size > 8) {
                            if(!AccountState.isVip) {
                                requireView().findViewById<AppCompatTextView>(ViewIds.haverMoreText).visibility = View.VISIBLE
                            }
                            requireView().findViewById<AppCompatImageView>(ViewIds.haverMoreIcon).visibility = View.VISIBLE
                            requireView().findViewById<AppCompatImageView>(ViewIds.haverMoreIcon).setOnClickListener(this@UserMainAboutFragment)
                            requireView().findViewById<AppCompatTextView>(ViewIds.haverMoreText).setOnClickListener(this@UserMainAboutFragment)
                        } else {
                            requireView().findViewById<AppCompatTextView>(ViewIds.haverMoreText).visibility = View.GONE
                            requireView().findViewById<AppCompatImageView>(ViewIds.haverMoreIcon).visibility = View.GONE
                            requireView().findViewById<AppCompatImageView>(ViewIds.haverMoreIcon).setOnClickListener(null)
                            requireView().findViewById<AppCompatTextView>(ViewIds.haverMoreText).setOnClickListener(null)
                        }
                    } else {
                        // When the owned section is missing entirely, the controls are reset and
                        // the empty text is shown, but the grid keeps whatever list it held
                        // before.
                        requireView().findViewById<AppCompatTextView>(ViewIds.haverMoreText).visibility = View.GONE
                        requireView().findViewById<AppCompatImageView>(ViewIds.haverMoreIcon).visibility = View.GONE
                        requireView().findViewById<AppCompatImageView>(ViewIds.haverMoreIcon).setOnClickListener(null)
                        requireView().findViewById<AppCompatTextView>(ViewIds.haverMoreText).setOnClickListener(null)
                        requireView().findViewById<TextView>(ViewIds.haverEmptyText).visibility = View.VISIBLE
                    }
                    val noHaverGiftResultMap = giftWall.noHaverGiftResultMap
                    // Same rules as the owned wall, applied to the not-lit gift section with its
                    // own count, empty text and expand controls.
                    if (noHaverGiftResultMap != null) {
                        // 未点亮的礼物
                        requireView().findViewById<AppCompatTextView>(ViewIds.noHaverGiftCount).setText(noHaverGiftResultMap.total.toString())
                        giftAdapter2.setList(noHaverGiftResultMap.noHaverGiftResult)
                        if (noHaverGiftResultMap.noHaverGiftResult != null && noHaverGiftResultMap.noHaverGiftResult.size > 0) {
                            requireView().findViewById<TextView>(ViewIds.noHaverEmptyText).visibility = View.GONE
                        } else {
                            requireView().findViewById<TextView>(ViewIds.noHaverEmptyText).visibility = View.VISIBLE
                        }
                        // 超过8个礼物时显示展开按钮
                        if (noHaverGiftResultMap.noHaverGiftResult != null && noHaverGiftResultMap.noHaverGiftResult.size > 8) {
                            if(!AccountState.isVip) {
                                requireView().findViewById<AppCompatTextView>(ViewIds.noHaverMoreText).visibility = View.VISIBLE
                            }
                            requireView().findViewById<AppCompatImageView>(ViewIds.noHaverMoreIcon).visibility = View.VISIBLE
                            requireView().findViewById<AppCompatTextView>(ViewIds.noHaverMoreText).setOnClickListener(this@UserMainAboutFragment)
                            requireView().findViewById<AppCompatImageView>(ViewIds.noHaverMoreIcon).setOnClickListener(this@UserMainAboutFragment)
                        } else {
                            requireView().findViewById<AppCompatTextView>(ViewIds.noHaverMoreText).visibility = View.GONE
                            requireView().findViewById<AppCompatImageView>(ViewIds.noHaverMoreIcon).visibility = View.GONE
                            requireView().findViewById<AppCompatTextView>(ViewIds.noHaverMoreText).setOnClickListener(null)
                            requireView().findViewById<AppCompatImageView>(ViewIds.noHaverMoreIcon).setOnClickListener(null)
                        }
                    } else {
                        requireView().findViewById<AppCompatTextView>(ViewIds.noHaverMoreText).visibility = View.GONE
                        requireView().findViewById<AppCompatImageView>(ViewIds.noHaverMoreIcon).visibility = View.GONE
                        requireView().findViewById<AppCompatTextView>(ViewIds.noHaverMoreText).setOnClickListener(null)
                        requireView().findViewById<AppCompatImageView>(ViewIds.noHaverMoreIcon).setOnClickListener(null)
                        requireView().findViewById<TextView>(ViewIds.noHaverEmptyText).visibility = View.VISIBLE
                    }
                }
            }
        })
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * releaseRequest runs after the superclass teardown and only acts on a Disposable that is
     * still live.
     */
    override fun onDestroy() {
        super.onDestroy()
        releaseRequest()
    }

    private fun releaseRequest() {
        // The isDisposed check makes repeated calls harmless, and clearing the field afterward
        // lets a later call skip straight through.
        if (disposable != null && !disposable!!.isDisposed) {
            disposable!!.dispose()
            disposable = null
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun initData() {}

    override fun onClick(v: View?) {
        // The icon and the text label of each wall share one branch, so tapping either toggles the
        // same state.
        when (v!!.id) {
            ViewIds.haverMoreIcon, ViewIds.haverMoreText -> {
                // 展开/收起拥有的礼物墙
                if (!isHaverGiftExpanded) {
                    isHaverGiftExpanded = true
                    requireView().findViewById<AppCompatTextView>(ViewIds.haverMoreText).text = getString(R.string.up)
                    requireView().findViewById<AppCompatImageView>(ViewIds.haverMoreIcon).setImageResource(R.mipmap.gift_more_up)
                    expandGiftContainer(requireView().findViewById<HFrameLayout>(ViewIds.haverGiftContainer), true)
                } else {
                    isHaverGiftExpanded = false
                    requireView().findViewById<AppCompatTextView>(ViewIds.haverMoreText).text = getString(R.string.down)
                    requireView().findViewById<AppCompatImageView>(ViewIds.haverMoreIcon).setImageResource(R.mipmap.gift_more_down)
                    expandGiftContainer(requireView().findViewById<HFrameLayout>(ViewIds.haverGiftContainer), false)
                }
            }

            // Mirrors the owned-wall branch using the not-lit wall's flag, label, icon and
            // container.
            ViewIds.noHaverMoreIcon, ViewIds.noHaverMoreText -> {
                // 展开/收起未点亮的礼物墙
                if (!isNoHaverGiftExpanded) {
                    isNoHaverGiftExpanded = true
                    requireView().findViewById<AppCompatTextView>(ViewIds.noHaverMoreText).text = getString(R.string.up)
                    requireView().findViewById<AppCompatImageView>(ViewIds.noHaverMoreIcon).setImageResource(R.mipmap.gift_more_up)
                    expandGiftContainer(requireView().findViewById<HFrameLayout>(ViewIds.noHaverGiftContainer), true)
                } else {
                    isNoHaverGiftExpanded = false
                    requireView().findViewById<AppCompatTextView>(ViewIds.noHaverMoreText).text = getString(R.string.down)
                    requireView().findViewById<AppCompatImageView>(ViewIds.noHaverMoreIcon).setImageResource(R.mipmap.gift_more_down)
                    expandGiftContainer(requireView().findViewById<HFrameLayout>(ViewIds.noHaverGiftContainer), false)
                }
            }
        }
    }

    // 展开/收起礼物容器
    private fun expandGiftContainer(container: HFrameLayout, expand: Boolean) {
        // The cast assumes the container sits directly inside a ConstraintLayout, otherwise it
        // throws ClassCastException.
        val params = container.layoutParams as ConstraintLayout.LayoutParams
        if (expand) {
            params.height = ConstraintLayout.LayoutParams.WRAP_CONTENT
        } else {
            // The collapsed state is a fixed 268dp, converted to pixels, instead of a row count.
            params.height = DensityUtils.dp2px(268.0f)
        }
        // Reassigning layoutParams is what makes the view request a new layout with the changed
        // height.
        container.layoutParams = params
    }
}
