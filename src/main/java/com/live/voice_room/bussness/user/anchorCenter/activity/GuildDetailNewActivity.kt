/*
 * Shows the detail screen for one guild, whose id arrives as an Intent extra and feeds five
 * independent requests started at the end of initView: the guild detail, the first pages of
 * anchors and rooms, and the two rank lists. The detail response is kept in guildDetail, which the
 * chairman and apply click handlers read, so those taps do nothing until it has loaded. The anchor
 * and room lists are horizontal and load further pages as their last item scrolls into view. A
 * page counter and an in-flight Disposable per list keep each list to one request at a time. Rank
 * responses fill fixed top-three slots for two rank types, and scrolling the page fades the title
 * bar in.
 */
package com.live.voice_room.bussness.user.anchorCenter.activity

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fengyou.books.R
import com.hray.library.ui.base.HActivity
import com.hray.library.ui.base.mvp.HMvpPresenter
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.rx.RxLifecycleUtils
import com.hray.library.widget.shape.widget.HFrameLayout
import com.hray.library.widget.shape.widget.HImageView
import com.hray.library.widget.shape.widget.HTextView
import com.live.voice_room.bussness.live.LiveStartConfigBuilder
import com.live.voice_room.bussness.live.LiveStartHelperNew
import com.live.voice_room.bussness.user.anchorCenter.data.CenterApi
import com.live.voice_room.bussness.user.anchorCenter.data.bean.GuildRank
import com.live.voice_room.bussness.user.anchorCenter.dialog.LabourUnionApplyDialog
import com.live.voice_room.bussness.user.userInfo.activity.UserMainActivity
import com.live.voice_room.main.data.bean.AnchorList
import com.live.voice_room.main.data.bean.GuildDetail
import com.live.voice_room.main.data.bean.RoomList

import gk.ApiClient
import stack.ActivityStack
import nk.StringUtils
import nk.UserSession
import io.reactivex.disposables.Disposable
import we.DensityUtils
import we.ToastUtils
import image.ImageLoader
import com.hray.library.util.http.HttpObserver
import ff.ViewClickUtil
import kotlin.math.abs

/**
 * Uses the base activity with a wildcard presenter; all loading in this class is done by direct
 * API calls in its own methods.
 */
class GuildDetailNewActivity : HActivity<HMvpPresenter<*>>() {
    private lateinit var roomAdapter: BaseQuickAdapter<RoomList.Room, BaseViewHolder>
    private lateinit var anchorAdapter: BaseQuickAdapter<AnchorList.Anchor, BaseViewHolder>
    /**
     * Guild id from the "guildId" extra; it stays 0 if the extra is missing, and that 0 is then
     * sent with every request.
     */
    private var guildId: Int = 0

    /**
     * Null until loadGuildDetail succeeds; the apply dialog's callback later sets its
     * joinGuildStatus to 1 in place, without refetching.
     */
    private var guildDetail: GuildDetail? = null

    override fun getLayoutId(): Int {
        return R.layout.user_activity_labour_union_detail_new
    }

    override fun initView() {
        // Limits the swipe-back edge to an eighth of the screen width, e.g. 135 px on a 1080 px
        // wide screen.
        getSwipeBackLayout()?.setEdgeSize(DensityUtils.screenWidth() / 8)
        guildId = intent.getIntExtra("guildId", 0)
        // Starts the title bar fully transparent; mutate() gives this background its own drawable
        // state, so the alpha change is not shared with other views using the same drawable.
        getTitleBar().background.mutate().alpha = 0
        findViewById<NestedScrollView>(R.id.nsv).setOnScrollChangeListener(object : NestedScrollView.OnScrollChangeListener {
            override fun onScrollChange(v: NestedScrollView?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
                // Alpha grows linearly over the first 100 dp of scroll: if 100 dp is 300 px,
                // scrollY 150 gives 150 / 300 * 255 = 127.5, drawn as 127; from 300 px on it is
                // clamped to 255.
                var alpha = abs(scrollY).toFloat() / DensityUtils.dp2px(100f) * 255
                if (alpha >= 255) {
                    alpha = 255f
                }

                getTitleBar().background.mutate().alpha = alpha.toInt()

            }

        })
        val userBg = findViewById<FrameLayout>(R.id.fl_old_member)
        ViewClickUtil.setClickListener(userBg) {
            // Both lookups return early, so the chairman tap is ignored until the detail has
            // loaded, or when the detail has no chairman info.
            val guildDetail = this.guildDetail ?: return@setClickListener
            val userId = guildDetail.chairmanPersonInfo?.userId ?: return@setClickListener
            UserMainActivity.startWithId(this, userId)
        }
        val hallLayout = findViewById<HFrameLayout>(R.id.fl_get_more)
        ViewClickUtil.setClickListener(hallLayout) {
            GuildAnchorListActivity.start(this, guildId)
        }
        val tvApply = findViewById<HTextView>(R.id.tv_apply)
        ViewClickUtil.setClickListener(tvApply) {
            val guildDetail = this.guildDetail ?: return@setClickListener
            // Only status 0 opens the apply dialog; any other status makes the tap do nothing. The
            // dialog callback marks the local copy as status 1, switches the label to the review
            // text and shows fl_hall.
            if (guildDetail.joinGuildStatus == 0) {
                LabourUnionApplyDialog.show(this, guildDetail.guildId, guildDetail.guildName) {
                    this.guildDetail?.joinGuildStatus = 1
                    findViewById<HTextView>(R.id.tv_apply).text = getString(R.string.guild_review)
                    findViewById<FrameLayout>(R.id.fl_hall).visibility = View.VISIBLE
                    // The fl_hall tap finishes GuildListNewActivity through the activity stack and
                    // then this screen, leaving neither on the back stack.
                    findViewById<FrameLayout>(R.id.fl_hall).setOnClickListener {
                        ActivityStack.getInstance().finishActivity(GuildListNewActivity::class.java)
                        finish()
                    }
                }
            }
        }

        val flGetMore3 = findViewById<HFrameLayout>(R.id.fl_get_more3)
        ViewClickUtil.setClickListener(flGetMore3) {
            // The third argument picks the rank type, the same 1 and 2 values that loadGuildRank
            // is called with at the end of initView.
            GuildRankNewActivity.start(this, guildId, 1)
        }
        val flGetMore4 = findViewById<HFrameLayout>(R.id.fl_get_more4)
        ViewClickUtil.setClickListener(flGetMore4) {
            GuildRankNewActivity.start(this, guildId, 2)
        }
        val rvRoom = findViewById<RecyclerView>(R.id.rv_room)
        // Loads the next room page whenever the last visible position reaches the last adapter
        // index: with 10 rooms, seeing position 9 triggers it. With nothing visible,
        // findLastVisibleItemPosition returns RecyclerView.NO_POSITION (-1), so an empty adapter
        // gives -1 >= -1 and also fires. Repeated triggers are absorbed by the roomCall check in
        // loadRooms.
        rvRoom.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // The layout manager and adapter are looked up by id on each callback; the cast
                // holds because a LinearLayoutManager is set just below, before any scroll can
                // occur.
                val layoutManager = findViewById<RecyclerView>(R.id.rv_room).layoutManager as LinearLayoutManager
                val lastPosition = layoutManager.findLastVisibleItemPosition() //最后一个可见的item
                if (lastPosition >= (findViewById<RecyclerView>(R.id.rv_room).adapter!!.itemCount - 1)) {
                    loadRooms()
                }
            }
        })
        rvRoom.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)

        roomAdapter = object : BaseQuickAdapter<RoomList.Room, BaseViewHolder>(R.layout.user_item_labour_union_1) {
            override fun convert(holder: BaseViewHolder, item: RoomList.Room) {
                ImageLoader.loadRoundImage(
                    this@GuildDetailNewActivity,
                    holder.getView<ImageView>(R.id.iv_icon),
                    item.coverImg,
                    DensityUtils.dp2px(8f),
                    R.mipmap.ic_default_square,
                    R.mipmap.ic_default_square
                )
                holder.setText(R.id.tv_name, item.roomName)
                // Status 0 hides the live badge and any other value shows it; the same test
                // decides below whether a tap enters the room.
                holder.getView<View>(R.id.iv_live).visibility = if (item.status == 0) View.GONE else View.VISIBLE
                val itemView = holder.itemView
                ViewClickUtil.setClickListener(itemView) {
                    // Taps on rooms with status 0 are ignored; other rooms are entered by the
                    // room's id.
                    if (item.status != 0) {
                        LiveStartHelperNew.enterLiveActivity(this@GuildDetailNewActivity, LiveStartConfigBuilder().apply {
                            roomId = item.id
                        })
                    }
                }
            }
        }
        rvRoom.adapter = roomAdapter

        val rvUser = findViewById<RecyclerView>(R.id.rv_user)
        // Same last-item paging as the room list, feeding loadAnchors and guarded by anchorCall.
        rvUser.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = findViewById<RecyclerView>(R.id.rv_user).layoutManager as LinearLayoutManager
                val lastPosition = layoutManager.findLastVisibleItemPosition() //最后一个可见的item
                if (lastPosition >= (findViewById<RecyclerView>(R.id.rv_user).adapter!!.itemCount - 1)) {
                    loadAnchors()
                }
            }
        })
        rvUser.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        anchorAdapter = object : BaseQuickAdapter<AnchorList.Anchor, BaseViewHolder>(R.layout.user_item_labour_union_2) {
            override fun convert(helper: BaseViewHolder, item: AnchorList.Anchor) {
                ImageLoader.loadImage(
                    this@GuildDetailNewActivity,
                    helper.getView<ImageView>(R.id.iv_icon),
                    StringUtils.formatUrl(item.headimgUrl)
                )
                helper.setText(R.id.tv_name, item.nickname)
                helper.getView<View>(R.id.iv_live).visibility = if (item.status == 0) View.GONE else View.VISIBLE
                helper.itemView.setOnClickListener {
                    // An anchor with status 0 opens the user's profile by userId; any other status
                    // enters the live room by the anchor's roomId.
                    if (item.status == 0) {
                        UserMainActivity.startWithId(
                            this@GuildDetailNewActivity,
                            item.userId
                        )
                    } else {
                        LiveStartHelperNew.enterLiveActivity(this@GuildDetailNewActivity, LiveStartConfigBuilder().apply {
                            roomId = item.roomId
                        })
                    }
                }
            }
        }
        rvUser.adapter = anchorAdapter


        // The five requests run independently and their callbacks can arrive in any order; each
        // writes to its own set of views.
        loadGuildDetail()
        loadAnchors()
        loadRooms()
        loadGuildRank(1)
        loadGuildRank(2)
    }

    /**
     * Fills one of two fixed top-three podiums from the rank endpoint: type 1 writes the rank_day
     * views and any other type writes the month views. An empty or null result returns early and
     * leaves the empty placeholder shown. onError is empty, so a failed rank looks the same as an
     * empty one.
     */
    fun loadGuildRank(type: Int) {
        CenterApi.getInstance().guild_rank(guildId, UserSession.getUserId(), type)
            .`as`(RxLifecycleUtils.bindLifecycle())
            .subscribe(object : HttpObserver<GuildRank>() {
                override fun onError(e: HttpErrorException) {
                }

                override fun onSuccess(t: GuildRank) {
                    if (type == 1) {
                        val guildRankList = t.result
                        if (guildRankList == null || guildRankList.size == 0) {
                            return
                        }

                        // Swaps the empty placeholder for the podium once at least one entry
                        // exists.
                        findViewById<FrameLayout>(R.id.fl_rank_day).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.rl_rank_day_null).visibility = View.GONE

                        val element = guildRankList[0]
                        // mysteryFlag 2 replaces the avatar and name with the mystery image and
                        // the hidden-person string; the diamond count is still shown below.
                        if (element.mysteryFlag == 2) {
                            findViewById<HImageView>(R.id.iv_avatar_one).setImageResource(R.mipmap.ic_mystery_man_avatar)
                            findViewById<TextView>(R.id.tv_name_one).setText(R.string.str_hide_person)
                        } else {
                            ImageLoader.loadImage(
                                this@GuildDetailNewActivity,
                                findViewById<HImageView>(R.id.iv_avatar_one), element.headimgUrl, R.mipmap.ic_default_round
                            )
                            findViewById<TextView>(R.id.tv_name_one).text = element.nickname
                        }

                        // The 2 dp padding on every side is applied whether or not the entry is
                        // hidden.
                        findViewById<HImageView>(R.id.iv_avatar_one).setPaddingRelative(
                            DensityUtils.dp2px(2f),
                            DensityUtils.dp2px(2f), DensityUtils.dp2px(2f), DensityUtils.dp2px(2f)
                        )
                        findViewById<TextView>(R.id.tv_rank_day_one).text = StringUtils.formatNumber(element.diamondNum)

                        // With one entry the method stops here, so slots two and three keep
                        // whatever the layout defines.
                        if (guildRankList.size < 2) {
                            return
                        }

                        val secondElement = guildRankList[1]
                        // A null element inside the list shows the slot-specific empty icon and
                        // the no-person text, and the count is cleared.
                        if (secondElement == null) {
                            findViewById<HImageView>(R.id.iv_avatar_two).setImageResource(R.mipmap.icon_rank_null_2)
                            findViewById<TextView>(R.id.tv_name_two).setText(R.string.no_person)
                            findViewById<TextView>(R.id.tv_rank_day_two).text = ""
                        } else {
                            if (secondElement.mysteryFlag == 2) {
                                findViewById<HImageView>(R.id.iv_avatar_two).setImageResource(R.mipmap.ic_mystery_man_avatar)
                                findViewById<TextView>(R.id.tv_name_two).setText(R.string.str_hide_person)
                            } else {
                                ImageLoader.loadImage(
                                    this@GuildDetailNewActivity,
                                    findViewById<HImageView>(R.id.iv_avatar_two), secondElement.headimgUrl
                                )
                                findViewById<TextView>(R.id.tv_name_two).text = secondElement.nickname
                            }

                            findViewById<HImageView>(R.id.iv_avatar_two).setPaddingRelative(
                                DensityUtils.dp2px(2f),
                                DensityUtils.dp2px(2f), DensityUtils.dp2px(2f), DensityUtils.dp2px(2f)
                            )
                            findViewById<TextView>(R.id.tv_rank_day_two).text =
                                StringUtils.formatNumber(secondElement.diamondNum)
                        }

                        if (guildRankList.size < 3) {
                            return
                        }

                        val thirdElement = guildRankList[2]
                        if (thirdElement == null) {
                            findViewById<HImageView>(R.id.iv_avatar_three).setImageResource(R.mipmap.icon_rank_null_3)
                            findViewById<TextView>(R.id.tv_name_three).setText(R.string.no_person)
                            findViewById<TextView>(R.id.tv_rank_day_three).text = ""
                        } else {
                            if (thirdElement.mysteryFlag == 2) {
                                findViewById<HImageView>(R.id.iv_avatar_three).setImageResource(R.mipmap.ic_mystery_man_avatar)
                                findViewById<TextView>(R.id.tv_name_three).setText(R.string.str_hide_person)
                            } else {
                                ImageLoader.loadImage(
                                    this@GuildDetailNewActivity,
                                    findViewById<HImageView>(R.id.iv_avatar_three), thirdElement.headimgUrl
                                )
                                findViewById<TextView>(R.id.tv_name_three).text =
                                    thirdElement.nickname
                            }

                            findViewById<HImageView>(R.id.iv_avatar_three).setPaddingRelative(
                                DensityUtils.dp2px(2f),
                                DensityUtils.dp2px(2f), DensityUtils.dp2px(2f), DensityUtils.dp2px(2f)
                            )
                            findViewById<TextView>(R.id.tv_rank_day_three).text =
                                StringUtils.formatNumber(thirdElement.diamondNum)
                        }
                    } else {
                        // The month branch repeats the day logic on the _month views; the one
                        // difference is that its first avatar load passes no placeholder drawable.
                        val guildOrderByDiamondNumRank = t.result
                        if (guildOrderByDiamondNumRank == null || guildOrderByDiamondNumRank.size == 0) {
                            return
                        }

                        findViewById<FrameLayout>(R.id.fl_rank_month).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.rl_rank_month_null).visibility = View.GONE

                        val element = guildOrderByDiamondNumRank[0]
                        if (element.mysteryFlag == 2) {
                            findViewById<HImageView>(R.id.iv_avatar_one_month).setImageResource(R.mipmap.ic_mystery_man_avatar)
                            findViewById<TextView>(R.id.tv_name_one_month).setText(R.string.str_hide_person)
                        } else {
                            ImageLoader.loadImage(
                                this@GuildDetailNewActivity,
                                findViewById<HImageView>(R.id.iv_avatar_one_month), element.headimgUrl
                            )
                            findViewById<TextView>(R.id.tv_name_one_month).text = element.nickname
                        }

                        findViewById<HImageView>(R.id.iv_avatar_one_month).setPaddingRelative(
                            DensityUtils.dp2px(2f),
                            DensityUtils.dp2px(2f), DensityUtils.dp2px(2f), DensityUtils.dp2px(2f)
                        )
                        findViewById<TextView>(R.id.tv_rank_month_one).text = StringUtils.formatNumber(element.diamondNum)

                        if (guildOrderByDiamondNumRank.size < 2) {
                            return

                        }
                        val secondElement = guildOrderByDiamondNumRank[1]
                        if (secondElement == null) {
                            findViewById<HImageView>(R.id.iv_avatar_two_month).setImageResource(R.mipmap.icon_rank_null_2)
                            findViewById<TextView>(R.id.tv_name_two_month).setText(R.string.no_person)
                            findViewById<TextView>(R.id.tv_rank_month_two).text = ""
                        } else {
                            if (secondElement.mysteryFlag == 2) {
                                findViewById<HImageView>(R.id.iv_avatar_two_month).setImageResource(R.mipmap.ic_mystery_man_avatar)
                                findViewById<TextView>(R.id.tv_name_two_month).setText(R.string.str_hide_person)
                            } else {
                                ImageLoader.loadImage(
                                    this@GuildDetailNewActivity,
                                    findViewById<HImageView>(R.id.iv_avatar_two_month), secondElement.headimgUrl
                                )
                                findViewById<TextView>(R.id.tv_name_two_month).text =
                                    secondElement.nickname
                            }

                            findViewById<HImageView>(R.id.iv_avatar_two_month).setPaddingRelative(
                                DensityUtils.dp2px(2f),
                                DensityUtils.dp2px(2f), DensityUtils.dp2px(2f), DensityUtils.dp2px(2f)
                            )
                            findViewById<TextView>(R.id.tv_rank_month_two).text =
                                StringUtils.formatNumber(secondElement.diamondNum)
                        }

                        if (guildOrderByDiamondNumRank.size < 3) {
                            return
                        }
                        val thirdElement = guildOrderByDiamondNumRank[2]
                        if (thirdElement == null) {
                            findViewById<HImageView>(R.id.iv_avatar_three_month).setImageResource(R.mipmap.icon_rank_null_3)
                            findViewById<TextView>(R.id.tv_name_three_month).setText(R.string.no_person)
                            findViewById<TextView>(R.id.tv_rank_month_three).text = ""
                        } else {
                            if (thirdElement.mysteryFlag == 2) {
                                findViewById<HImageView>(R.id.iv_avatar_three_month).setImageResource(R.mipmap.ic_mystery_man_avatar)
                                findViewById<TextView>(R.id.tv_name_three_month).setText(R.string.str_hide_person)
                            } else {
                                ImageLoader.loadImage(
                                    this@GuildDetailNewActivity,
                                    findViewById<HImageView>(R.id.iv_avatar_three_month), thirdElement.headimgUrl
                                )
                                findViewById<TextView>(R.id.tv_name_three_month).text =
                                    thirdElement.nickname
                            }

                            findViewById<HImageView>(R.id.iv_avatar_three_month).setPaddingRelative(
                                DensityUtils.dp2px(2f),
                                DensityUtils.dp2px(2f), DensityUtils.dp2px(2f), DensityUtils.dp2px(2f)
                            )
                            findViewById<TextView>(R.id.tv_rank_month_three).text =
                                StringUtils.formatNumber(thirdElement.diamondNum)
                        }
                    }
                }
            })
    }

    /**
     * Next page to request for each list, starting at 1.
     */
    private var anchorPage = 1
    private var roomPage = 1
    /**
     * Handle of the request in flight or, once the last page has loaded, of the final request;
     * while it is non-null, the matching load method returns at once.
     */
    private var anchorCall: Disposable? = null
    private var roomCall: Disposable? = null

    fun loadAnchors() {
        // Guards against overlapping requests from the scroll listener, which fires many times per
        // scroll.
        if (anchorCall != null) {
            return
        }
        ApiClient.service().guildAnchors(guildId, anchorPage).`as`(RxLifecycleUtils.bindLifecycle())
            .subscribe(object : HttpObserver<AnchorList>() {
                // The Disposable is stored on subscribe, before any response, so the guard above
                // blocks a second request while this one is pending.
                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    anchorCall = d
                }

                override fun onError(e: HttpErrorException) {
                    // Clearing the handle on error lets the next scroll retry. Code 2 shows the
                    // empty view, code 3 is ignored, and other codes are toasted.
                    anchorCall = null
                    if (e.code == 2) {
                        findViewById<LinearLayout>(R.id.view_user_list_empty).visibility = View.VISIBLE
                    } else if (e.code == 3) {
                    } else {
                        ToastUtils.show(e.message)
                    }
                }

                override fun onSuccess(anchorList: AnchorList) {
                    // tv_time shows the response's startLiveCount, rewritten on every page.
                    findViewById<TextView>(R.id.tv_time).text = "${anchorList.properties.startLiveCount}"
                    // Page 1 goes through setList and later pages through addData. anchorPage only advances
                    // after a successful load, so a failed page is requested again with the same
                    // number.
                    if (anchorPage == 1) {
                        anchorAdapter.setList(anchorList.result)
                    } else {
                        anchorAdapter.addData(anchorList.result)
                    }
                    // Any successful page hides the empty view, even if its result list is empty.
                    findViewById<LinearLayout>(R.id.view_user_list_empty).visibility = View.GONE
                    // The handle is cleared only while more pages remain. With totalPage 3, pages
                    // 1 and 2 advance the counter and clear it, while page 3 leaves it set, so
                    // later scrolls stop requesting. A totalPage of 1 or 0 stops after the first
                    // page.
                    if (anchorPage < anchorList.totalPage) {
                        anchorPage++
                        anchorCall = null
                    }
                }
            })
    }

    fun loadRooms() {
        // Same single-request guard as loadAnchors, using roomCall.
        if (roomCall != null) {
            return
        }
        ApiClient.service().guildRooms(guildId, roomPage).`as`(RxLifecycleUtils.bindLifecycle())
            .subscribe(object : HttpObserver<RoomList>() {
                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    roomCall = d
                }

                override fun onError(e: HttpErrorException) {
                    // Error handling matches the anchor list, using layout_empty as the empty
                    // view.
                    roomCall = null
                    if (e.code == 2) {
                        findViewById<LinearLayout>(R.id.layout_empty).visibility = View.VISIBLE
                    } else if (e.code == 3) {
                    } else {
                        ToastUtils.show(e.message)
                    }
                }

                override fun onSuccess(anchorList: RoomList) {
                    // tv_long_time shows the startLiveCount of the room response.
                    findViewById<TextView>(R.id.tv_long_time).text = "${anchorList.properties.startLiveCount}"
                    // Page 1 replaces the list and later pages append to it, as in loadAnchors.
                    if (roomPage == 1) {
                        roomAdapter.setList(anchorList.result)
                    } else {
                        roomAdapter.addData(anchorList.result)
                    }
                    findViewById<LinearLayout>(R.id.layout_empty).visibility = View.GONE
                    // Same paging rule as the anchors: roomCall stays set after the last page,
                    // which ends further loads.
                    if (roomPage < anchorList.totalPage) {
                        roomPage++
                        roomCall = null
                    }
                }
            })
    }

    /**
     * Maps joinGuildStatus to the apply button: 2 hides it; 1 shows it with the review label; 0,
     * any other value, or a missing detail shows it with the layout's text unchanged.
     */
    fun updateApplyButton() {
        val joinGuildStatus = guildDetail?.joinGuildStatus
        if (joinGuildStatus == null || joinGuildStatus != 2) {
            findViewById<HTextView>(R.id.tv_apply).visibility = View.VISIBLE
            if (joinGuildStatus != null && joinGuildStatus == 1) {
                findViewById<HTextView>(R.id.tv_apply).text = getString(R.string.guild_review)
            }
        } else {
            findViewById<HTextView>(R.id.tv_apply).visibility = View.GONE
        }
    }

    override fun isFitsSystemWindows(): Boolean {
        return false
    }


    fun loadGuildDetail() {
        ApiClient.service().guildDetail(guildId).`as`(RxLifecycleUtils.bindLifecycle())
            .subscribe(object : HttpObserver<GuildDetail>() {
                override fun onError(e: HttpErrorException) {
                    // Code 1 is silent and other errors are toasted; after any error guildDetail
                    // stays null, so the chairman and apply taps remain inert.
                    if (e.code == 1) {
                    } else {
                        ToastUtils.show(e.message)
                    }
                }

                override fun onSuccess(t: GuildDetail?) {
                    // A null body is ignored and also leaves guildDetail unset.
                    if (t != null) {
                        guildDetail = t
                        ImageLoader.loadImage(
                            this@GuildDetailNewActivity,
                            findViewById<ImageView>(R.id.iv_group_big_icon),
                            t.guildCover
                        )
                        ImageLoader.loadImage(
                                this@GuildDetailNewActivity, findViewById<ImageView>(R.id.iv_group_icon), t.guildLogo
                        )
                        this@GuildDetailNewActivity.findViewById<TextView>(R.id.tv_group_name).text = t.guildName
                        this@GuildDetailNewActivity.findViewById<TextView>(R.id.tv_group_id).text =
                            "ID:${t.guildId}"
                        // The formatted creation date is followed directly by the create string,
                        // with no separator.
                        this@GuildDetailNewActivity.findViewById<TextView>(R.id.tv_group_time).text =
                            "${StringUtils.formatDate(t.createTime)}${getString(R.string.create)}"
                        this@GuildDetailNewActivity.findViewById<TextView>(R.id.tv_desc).text = t.guildRemark

                        val chairmanPersonInfo = t.chairmanPersonInfo
                        // Without chairman info, the avatar and name views keep their layout
                        // defaults.
                        if (chairmanPersonInfo != null) {
                            ImageLoader.loadImage(
                                this@GuildDetailNewActivity,
                                this@GuildDetailNewActivity.findViewById<ImageView>(R.id.iv_avatar),
                                StringUtils.formatUrl(chairmanPersonInfo.headimgUrl),
                                R.mipmap.ic_default_round
                            )
                            this@GuildDetailNewActivity.findViewById<TextView>(R.id.tv_name).text =
                                chairmanPersonInfo.nickname
                        }
                        // Runs after guildDetail is assigned because it reads the stored join
                        // status.
                        updateApplyButton()

                    }
                }

            })
    }

    companion object {
        /**
         * Writes the id under the same "guildId" key that initView reads.
         */
        fun start(context: Context, guildId: Int) {
            context.startActivity(Intent(context, GuildDetailNewActivity::class.java).putExtra("guildId", guildId))
        }
    }


}
