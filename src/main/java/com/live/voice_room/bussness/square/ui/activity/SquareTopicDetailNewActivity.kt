/*
 * Shows one square topic: it reads the topic label and filter values from the launch intent, hosts
 * a SquareChildFragment that loads the posts for them, and fills the header around that fragment.
 * The fragment reports each loaded list back through a listener, so the header count follows the
 * data, while the app bar's scroll offset fades in the title bar. The screen must be launched
 * through start, since initData takes every value from the extras that start writes.
 */
package com.live.voice_room.bussness.square.ui.activity

import android.content.Context
import android.content.Intent
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.fengyou.books.R
import com.google.android.material.appbar.AppBarLayout
import com.hray.library.ui.base.HActivity
import com.hray.library.ui.base.mvp.HMvpPresenter
import com.live.voice_room.bussness.square.data.bean.SquareList
import com.live.voice_room.bussness.square.ui.fragment.SquareChildFragment
import com.shuyu.gsyvideoplayer.GSYVideoManager
import ff.ViewClickUtil
import nk.UserSession
import com.fengyou.books.R.id as ViewIds
import we.DensityUtils

/**
 * 广场话题 详情
 */

class SquareTopicDetailNewActivity : HActivity<HMvpPresenter<*>>() {

    companion object {
        /**
         * Does nothing when context is null. The new-task flag lets a non-activity context, such
         * as the application, start the screen.
         */
        fun start(
            context: Context?,
            type: Int = 0,
            dataType: Int = 1,
            sexType: Int = 0,
            labelId: Int,
            labelName: String?
        ) {
            context?.let {
                val intent = Intent(context, SquareTopicDetailNewActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.putExtra("type", type)
                intent.putExtra("dataType", dataType)
                intent.putExtra("sexType", sexType)
                intent.putExtra("labelId", labelId)
                intent.putExtra("labelName", labelName)
                context.startActivity(intent)
            }
        }

        fun startWithLabel(
            context: Context,
            labelId: Int,
            labelName: String?
        ) {
            // Leaves dataType at 1 and sexType at 0 from the defaults of start.
            start(
                context,
                type = 0,
                labelId = labelId,
                labelName = labelName
            )
        }
    }

    private var contentType = 0
    private var dataType = 0
    private var sexType = 0
    private var labelId = 0
    private var labelName = ""

    // The layout has its own back button and topic header.
    override fun showDefaultTitleBar() = false

    override fun getLayoutId(): Int {
        return R.layout.square_activity_topic_detail_new;
    }

    override fun onBackPressed() {
        // When a video is playing full screen, the first back press only leaves full screen and
        // the screen stays open.
        if (GSYVideoManager.backFromWindowFull(this)) {
            return
        }
        super.onBackPressed()
    }

    override fun initData() {
        val intent = intent
        // Missing extras read as 0 here, so a launch that skips start gets dataType 0, not the
        // default of 1 used in start.
        contentType = intent.getIntExtra("type", 0)
        dataType = intent.getIntExtra("dataType", 0)
        sexType = intent.getIntExtra("sexType", 0)
        labelId = intent.getIntExtra("labelId", 0)
        labelName = intent.getStringExtra("labelName") ?: ""

        // The fragment's mType gets dataType, its mDataType gets the intent's type value, and
        // labelId goes in as mData.
        val fragment =   SquareChildFragment.newInstance(
            mType = dataType,
            mDataType = contentType,
            mExtType = sexType,
            mData = labelId,
            mFlag = false
        )
        childFragment = fragment

        childFragment.setOnSquareChildListener(object : SquareChildFragment.OnSquareChildListener {

            // A null list shows a count of 0.
            override fun onSquareListLoaded(t: SquareList?) {
                findViewById<TextView>(ViewIds.tvSquareNum).text =
                    getString(R.string.square_num, t?.totalCount ?: 0)
            }
        })
        // commitAllowingStateLoss lets the fragment be added without throwing even if the activity
        // state has already been saved.
        supportFragmentManager.beginTransaction().add(R.id.square_layout, childFragment).commitAllowingStateLoss()

        findViewById<TextView>(ViewIds.titleTv).text = "# $labelName"
        // The count starts at 0 and is replaced once the fragment reports its first list.
        findViewById<TextView>(ViewIds.tvSquareNum).text = getString(R.string.square_num, 0)

        findViewById<AppBarLayout>(ViewIds.appBarLayout).addOnOffsetChangedListener { appBarLayout, verticalOffset ->
            val offset = Math.abs(verticalOffset).toFloat()
            val isInfo = DensityUtils.dp2px(100f)
            val alpha = if (offset / isInfo >= 1) 1f else offset / isInfo
            getTitleBar().alpha = alpha
        }
        getTitleBar().setTitle(labelName)
        // Starts fully transparent, so the bar only shows as the header scrolls away.
        getTitleBar().alpha = 0f

        val imgBack = findViewById<ImageView>(ViewIds.img_back)

        val statusBarParams =
            imgBack.layoutParams as? RelativeLayout.LayoutParams?
        statusBarParams?.topMargin = DensityUtils.getStatusBarHeight(this)
        imgBack.layoutParams = statusBarParams
        imgBack.setOnClickListener {
            finish()
        }

        val llPost = findViewById<ImageView>(ViewIds.iv_post)
        ViewClickUtil.setClickListener(llPost, {
            // The publish screen opens only when checkLogin returns true.
            if (UserSession.checkLogin()) {
                SquarePublishActivity.start(this)
            }
        })
    }

    /**
     * Assigned in initData before the listener and the transaction use it; reading it before that
     * throws.
     */
    private lateinit var childFragment: SquareChildFragment
}
