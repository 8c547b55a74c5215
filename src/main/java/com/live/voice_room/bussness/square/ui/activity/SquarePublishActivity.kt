/*
 * Runs the screen for composing a square post: free text with an optional topic, plus images, one
 * voice clip or one video, and an optional paid amount. The presenter created in createPresenter
 * reads the draft through the IPublishView getters and is asked isPublishable() and publish(). It
 * sends topics back through onLabelsLoaded. Shared state is publishType, selectedLabel, the two
 * topic lists and the amount held in lytPay.tag. Every media change goes through
 * setMediaToolsEnabled and updateSubmitButton. Adding any media greys out the voice, image and
 * video buttons until the media control reports a content change.
 */
package com.live.voice_room.bussness.square.ui.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.text.SpannableString
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fengyou.books.R
import com.hray.library.bean.ImageItem
import com.hray.library.ui.base.HActivity
import com.hray.library.ui.dialog.tips.TipsDialog
import com.hray.library.widget.shape.widget.HLinearLayout
import com.hray.library.widget.shape.widget.HTextView
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.square.data.bean.LabelBean
import com.live.voice_room.bussness.square.presenter.PublishPresenter
import com.live.voice_room.bussness.square.presenter.control.PublishControl
import com.live.voice_room.bussness.square.ui.dialog.PublishRecordVoiceNewDialog
import com.live.voice_room.bussness.square.ui.dialog.PublishSetMoneyDialog
import com.live.voice_room.bussness.square.ui.dialog.PublishTopicDialog
import com.live.voice_room.bussness.square.ui.widget.PublishEditText
import com.live.voice_room.bussness.square.ui.widget.PublishEditView
import com.live.voice_room.bussness.square.ui.widget.PublishMediaControlView
import com.live.voice_room.bussness.square.ui.widget.PublishMediaVoiceView
import contract.IPublishView
import com.shuyu.gsyvideoplayer.GSYVideoManager
import media.MediaPicker
import app.spans.RemoteImageSpan
import nk.UserSession
import we.ChatPermissionRequester
import util.ClickGuard
import we.DensityUtils
import we.KeyboardUtils
import we.SoftKeyboardListener
import we.ToastUtils

class SquarePublishActivity : HActivity<PublishControl.IPublishPresenter>(), IPublishView {

    /**
     * Kept so onPause can pause recording and onDestroy can dismiss it; stays null until the
     * microphone permission is granted once.
     */
    private var recordDialog: PublishRecordVoiceNewDialog? = null
    /**
     * Returned by getPublishType; each media button overwrites it when pressed, before the
     * permission or picker result arrives, so it holds the kind of the last button pressed.
     */
    private var publishType = 4//1:image 2 : audio 3 : video 4:idea
    private lateinit var topicAdapter: BaseQuickAdapter<LabelBean, BaseViewHolder>
    /**
     * Rows of the horizontal topic strip; besides the loaded labels it can hold topics picked in
     * the dialog that were not already listed.
     */
    private var topicList = mutableListOf<LabelBean>()
    /**
     * Every label delivered by onLabelsLoaded, passed to the topic dialog as its choices; it is
     * only ever appended to.
     */
    private var allTopics = mutableListOf<LabelBean>()

    /**
     * Set by a tap in the strip or a pick in the dialog, and cleared only by onTopicRemoved.
     */
    private var selectedLabel: LabelBean? = null//用于记录用户选择的话题，发布时以此标签为依据。

    companion object Launcher {
        fun start(context: Context) {
            context.startActivity(Intent(context, SquarePublishActivity::class.java))
        }
    }


    // The layout has its own close and post row.
    override fun showDefaultTitleBar() = false

    override fun getLayoutId(): Int {
        return R.layout.square_activity_publish
    }

    override fun initView() {
        setSwipeBackEnable(false)
        // Must run before any listener below, since they call topicAdapter.setList and a lateinit
        // adapter would throw if unset.
        initTopicList()

        findViewById<ConstraintLayout>(R.id.clContent).setOnClickListener {
            KeyboardUtils.hideSoftInput(this)
        }

        //退出发布页面
        val handlePublishExit: () -> Unit = {
            if (getPresenter()?.isPublishable() == true) {
                // Confirmation is asked only when the presenter reports publishable content;
                // button index 1 (exit) finishes and cancel leaves the page open.
                TipsDialog.Builder()
                    .setContent(getString(R.string.exit_publish_page))
                    .addButton(getString(R.string.cancel))
                    .addButton(getString(R.string.exit))
                    .show(this@SquarePublishActivity)
                    .setOnBtnClickListener {
                        if (it == 1) finish()
                    }
            } else {
                finish()
            }
        }
        findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            handlePublishExit()
        }

        //语音按钮
        findViewById<ImageView>(R.id.ivVoice).setOnClickListener {
            // Voice and video are refused while a live room is active, and the image button has no
            // such check.
            if (LiveRoomManager.getInstance().isLiveRoom) {
                ToastUtils.show(getString(R.string.live_not_publish_dynamic))
                return@setOnClickListener
            }
            // On grant, the dialog hands back an AudioItem; it is shown in the media control,
            // which locks the other media buttons and refreshes the submit state.
            requestPermission(1, arrayOf(Manifest.permission.RECORD_AUDIO), object : HActivity.PermissionCallback {
                override fun onGranted(requestCode: Int) {
                    publishType = 2
                    this@SquarePublishActivity.recordDialog = PublishRecordVoiceNewDialog.show(
                        this@SquarePublishActivity
                    ) { voice: PublishMediaVoiceView.AudioItem ->
                        setMediaToolsEnabled(false)
                        findViewById<PublishMediaControlView>(R.id.vMediaControl).showVoiceData(voice)
                        updateSubmitButton()
                    }
                }

                override fun onDenied(requestCode: Int, isAlwaysDenied: Boolean) {
                    // A permanent denial only shows a toast; otherwise any button other than
                    // cancel (index 0) opens the app settings.
                    if (isAlwaysDenied) {
                        ToastUtils.show(getString(R.string.lack_permission_cannot_live))
                    } else {
                        TipsDialog.Builder()
                            .setContent(getString(R.string.request_permission_fail))
                            .addButton(getString(R.string.cancel))
                            .addButton(getString(R.string.to_setting))
                            .show(this@SquarePublishActivity)
                            .setOnBtnClickListener {
                                if (it != 0) ChatPermissionRequester.openAppSettings(this@SquarePublishActivity)
                            }
                    }
                }
            })
        }

        //图片按钮
        findViewById<ImageView>(R.id.ivImge).setOnClickListener {
            this@SquarePublishActivity.publishType = 1
            openImagePicker()
        }

        //视频按钮
        findViewById<ImageView>(R.id.ivVideo).setOnClickListener {
            if (LiveRoomManager.getInstance().isLiveRoom) {
                ToastUtils.show(getString(R.string.live_not_publish_dynamic))
                return@setOnClickListener
            }
            publishType = 3
            MediaPicker.pickVideo(this@SquarePublishActivity) { success, medias ->
                if (success && !medias.isNullOrEmpty()) {
                    // Only the first picked path is kept, so a post carries a single video.
                    val video = ImageItem().apply { this.path = MediaPicker.paths(medias).first() }
                    setMediaToolsEnabled(false)
                    findViewById<PublishMediaControlView>(R.id.vMediaControl).addVideo(video)
                    updateSubmitButton()
                }
            }
        }

        val lytPay = findViewById<HLinearLayout>(R.id.lytPay)
        val rbPay = findViewById<CheckBox>(R.id.rbPay)

        // The tag holds the paid amount as an Int, with 0 meaning no amount; getPayMoney reads it
        // back through toString().toInt().
        lytPay.tag = 0

        //设置付费金额
        lytPay.setOnClickListener {
            // Users who fail isPayInfoValid get a toast and the amount dialog never opens.
            if (!isPayInfoValid()) return@setOnClickListener
            PublishSetMoneyDialog.show(this@SquarePublishActivity, object : PublishSetMoneyDialog.MoneyListener {
                override fun onMoneySet(money: Int) {
                    // The amount is stored even when it is 0, so the next checkbox tap finds "0"
                    // and reopens this dialog.
                    lytPay.tag = money//0代表不开启   其他大于0代表设置金额
                    if (money > 0) {
                        rbPay.isChecked = true
                        lytPay.isSelected = true
                        val payTextStr =
                            getString(R.string.format_set_paid_money, " " + money.toString())
                        val diamondSpan = RemoteImageSpan(
                            this@SquarePublishActivity,
                            R.mipmap.sq_diamond_square,
                            DensityUtils.dp2px(20f),
                            DensityUtils.dp2px(20f),
                            android.text.style.DynamicDrawableSpan.ALIGN_BOTTOM
                        )
                        val spannableString = SpannableString(payTextStr)
                        // Example: money 30 formats with the argument " 30", so startIndex points
                        // at '3' and the span covers the space just before it, which the diamond
                        // image draws over.
                        val startIndex = payTextStr.indexOf(money.toString())
                        // The span is skipped when the digits start at index 0 or 1, leaving plain
                        // text.
                        if (startIndex > 1) {
                            spannableString.setSpan(
                                diamondSpan,
                                startIndex - 1,
                                startIndex,
                                android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                        }
                        findViewById<HTextView>(R.id.tvPay).text = spannableString
                    } else {
                        // An amount of 0 turns paid mode off and restores the default label.
                        rbPay.isChecked = false
                        lytPay.isSelected = false
                        findViewById<HTextView>(R.id.tvPay).text =
                            getString(R.string.paid_visiable)
                    }
                }
            })
        }

        rbPay.setOnClickListener {
            if (!isPayInfoValid()) {
                rbPay.isChecked = false
                return@setOnClickListener
            }
            // Checking with no amount yet opens the amount dialog through performClick. Unchecking
            // keeps the stored tag, and getPayMoney then returns 0 only because the box is
            // unchecked.
            lytPay.isSelected = rbPay.isChecked
            if (lytPay.tag.toString() == "0") lytPay.performClick()
        }

        findViewById<HTextView>(R.id.ivTopic).setOnClickListener {
            PublishTopicDialog.show(this@SquarePublishActivity,
                object : PublishTopicDialog.TopicSelectListener {
                    override fun onTopicSelected(labelBean: LabelBean) {
                        // 查找 topicList 中是否已经有这个标签
                        var labelFound = false
                        // Labels are matched by labelName, not identity: every entry is cleared
                        // first, then every entry with the same name is checked.
                        for (x in topicList) {
                            x.check = false
                            if (x.labelName == labelBean.labelName) {
                                x.check = true
                                labelFound = true
                            }
                        }

                        // 如果未找到这个标签，将其设置为已选中并添加到 topicList
                        if (!labelFound) {
                            labelBean.check = true
                            topicList.add(labelBean)
                        }

                        // This is the dialog's object, even when an entry with the same name was
                        // already in the strip.
                        this@SquarePublishActivity.selectedLabel = labelBean

                        // 更新发布编辑框中的话题
                        findViewById<PublishEditView>(R.id.ptEdit1).replaceOrAddTopic(labelBean.labelName)

                        // 通知主题适配器数据已更改
                        topicAdapter.setList(topicList)
                    }
                }, allTopics
            )
        }

        // onContentChanged re-enables all three media buttons. onAddClick goes to the same picker
        // as the image button, which enforces the four-image cap.
        findViewById<PublishMediaControlView>(R.id.vMediaControl).listener = object :
            PublishMediaControlView.ControlListener {
            override fun onContentChanged() {
                setMediaToolsEnabled(true)
                updateSubmitButton()
            }

            override fun onAddClick() {
                openImagePicker()
            }
        }

        findViewById<AppCompatImageView>(R.id.ivSubmit).setOnClickListener {
            // ClickGuard throttles repeated taps; playing audio is stopped before the presenter
            // starts publishing.
            if (!ClickGuard.isFastClick()) {
                findViewById<PublishMediaControlView>(R.id.vMediaControl).stopAudio()
                getPresenter()?.publish()
            }
        }

        findViewById<PublishEditView>(R.id.ptEdit1).listener = object :
            PublishEditText.TopicListener {
            // Inserting a topic changes the text, so the submit state is recomputed.
            override fun onTopicInserted() {
                updateSubmitButton()
            }

            override fun onTopicRemoved() {
                // Removing the topic from the text unchecks every strip entry and drops
                // selectedLabel, so nothing stale gets published.
                topicList.forEach {
                    it.check = false
                }
                this@SquarePublishActivity.selectedLabel = null
                topicAdapter.setList(topicList)
            }
        }
        // 工具按钮点击区域
        setMediaToolsEnabled(true)
        updateSubmitButton()
        // 键盘高度变化时调整内容区域的底部间距
        SoftKeyboardListener.register(this) {
            // The listener's value becomes the bottom margin of lytContent3 against its parent's
            // bottom. Cloning the parent first keeps its other constraints when applyTo rewrites
            // them.
            ConstraintSet().apply {
                clone(findViewById<ConstraintLayout>(R.id.lytContent3).parent as ConstraintLayout)
                connect(
                    findViewById<ConstraintLayout>(R.id.lytContent3).id,
                    ConstraintSet.BOTTOM,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.BOTTOM,
                    it
                )
                applyTo(findViewById<ConstraintLayout>(R.id.lytContent3).parent as ConstraintLayout)
            }
        }
    }

    /**
     * 检查输入或选取列表中是否有至少一项
     */
    private fun updateSubmitButton() {
        // ivSubmit.isSelected ends true only when the text, images, voice and video are all empty;
        // the first non-empty source sets it false and returns early.
        if (getInputText().isNotEmpty()) {
            findViewById<AppCompatImageView>(R.id.ivSubmit).isSelected = false;return
        }
        if (getImageList().isNotEmpty()) {
            findViewById<AppCompatImageView>(R.id.ivSubmit).isSelected = false;return
        }

        if (getVoiceData() != null) {
            findViewById<AppCompatImageView>(R.id.ivSubmit).isSelected = false;return
        }

        if (getVideoData() != null) {
            findViewById<AppCompatImageView>(R.id.ivSubmit).isSelected = false;return
        }
        findViewById<AppCompatImageView>(R.id.ivSubmit).isSelected = true
    }

    override fun getPayMoney(): Int {
        // An unchecked box means 0 whatever amount is stored in the tag.
        return if (findViewById<CheckBox>(R.id.rbPay).isChecked) {
            findViewById<HLinearLayout>(R.id.lytPay).tag.toString()
                .toInt()
        } else {
            0
        }
    }

    override fun getInputText(): String {
        return findViewById<PublishEditView>(R.id.ptEdit1).getInputValue()
    }

    override fun getSelectedLabel(): LabelBean? {
        return selectedLabel
    }

    override fun getPublishType(): Int {
        return publishType
    }

    override fun createPresenter(): PublishControl.IPublishPresenter {
        return PublishPresenter()
    }

    override fun getImageList(): List<ImageItem> {
        return findViewById<PublishMediaControlView>(R.id.vMediaControl).getImageList()
    }

    override fun getVoiceData(): PublishMediaVoiceView.AudioItem? {
        return findViewById<PublishMediaControlView>(R.id.vMediaControl).getVoiceData()
    }

    override fun getVideoData(): ImageItem? {
        return findViewById<PublishMediaControlView>(R.id.vMediaControl).getVideoData()
    }

    /**
     * 仅当用户类型为 2 时允许设置付费，否则弹出提示
     */
    private fun isPayInfoValid(): Boolean {
        // Only user type 2 may charge for a post; any other type sees the toast and gets false.
        val curr = UserSession.getUserType()
        if (curr == 2) {
            return true
        }
        ToastUtils.show(R.string.publish_pay_info)
        return false
    }

    /**
     * 失去焦点时收起键盘，并将内容区域的底部恢复到父布局底部
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        // Losing focus hides the keyboard. After 100 ms the bottom margin set by the keyboard
        // listener goes back to 0, so the content sits on the parent's bottom again.
        if (!hasFocus) {
            KeyboardUtils.hideSoftInput(this)
            findViewById<ConstraintLayout>(R.id.lytContent3).postDelayed({
                val set = ConstraintSet()
                // 克隆当前约束
                set.clone(findViewById<ConstraintLayout>(R.id.lytContent3).parent as ConstraintLayout)
                // 重新连接内容区域底部与父布局底部
                set.connect(
                    findViewById<ConstraintLayout>(R.id.lytContent3).id,
                    ConstraintSet.BOTTOM,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.BOTTOM,
                    0
                )
                // 应用约束返回至布局
                set.applyTo(findViewById<ConstraintLayout>(R.id.lytContent3).parent as ConstraintLayout)
            }, 100)
        }
        super.onWindowFocusChanged(hasFocus)
    }

    /**
     * Unregisters the keyboard listener and releases video and audio before super.onDestroy. Any
     * open recording dialog is dismissed afterwards and the reference dropped.
     */
    override fun onDestroy() {
        SoftKeyboardListener.unregister(this)
        GSYVideoManager.releaseAllVideos()
        findViewById<PublishMediaControlView>(R.id.vMediaControl).stopAudio()
        super.onDestroy()
        if (recordDialog?.isShow == true) recordDialog?.dismiss()
        recordDialog = null
    }

    override fun onPause() {
        super.onPause()
        // Video playback and an active voice recording are both paused when the screen leaves the
        // foreground.
        GSYVideoManager.onPause()
        recordDialog?.pauseRecordVoice()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onBackPressed() {
        // GSYVideoManager (a fullscreen video) gets the first chance to consume the back press.
        if (GSYVideoManager.backFromWindowFull(this)) return
        // handled is true only when the confirmation dialog is shown. Its exit button (index 1)
        // then calls super.onBackPressed. With no presenter or nothing publishable, the default
        // back runs at once.
        val handled = getPresenter()?.let { presenter ->
            if (presenter.isPublishable()) {
                TipsDialog.Builder()
                    .setContent(getString(R.string.exit_publish_page))
                    .addButton(getString(R.string.cancel))
                    .addButton(getString(R.string.exit))
                    .show(this)
                    .setOnBtnClickListener {
                        if (it == 1) {
                            super.onBackPressed()
                        }
                    }
                true
            } else {
                false
            }
        } ?: false
        if (!handled) super.onBackPressed()
    }

    private fun openImagePicker() {
        val currentCount = findViewById<PublishMediaControlView>(R.id.vMediaControl).getImageList().size
        // At most four images per post. Example: with 1 image already added, the picker is opened
        // with a limit of 4 - 1 = 3.
        if (currentCount >= 4) {
            ToastUtils.show(getString(R.string.max_publish_img)); return
        }
        MediaPicker.pickImages(this, { success, medias ->
            if (!success || medias.isNullOrEmpty()) return@pickImages
            val images = MediaPicker.paths(medias).map { path ->
                ImageItem().apply { this.path = path }
            }
            // New images lock the voice, image and video buttons; more images can still be added
            // through the media control's add action.
            setMediaToolsEnabled(false)
            findViewById<PublishMediaControlView>(R.id.vMediaControl).addImages(images)
            updateSubmitButton()
        }, 4 - currentCount)
    }

    //设置media控件可点击性
    private fun setMediaToolsEnabled(enabled: Boolean) {
        // Disabled buttons are dimmed to alpha 0.2 as well as ignoring clicks.
        findViewById<ImageView>(R.id.ivVoice).apply {
            this.isEnabled = enabled
            this.alpha = if (enabled) 1.0f else 0.2f
        }
        findViewById<ImageView>(R.id.ivImge).apply {
            this.isEnabled = enabled
            this.alpha = if (enabled) 1.0f else 0.2f
        }
        findViewById<ImageView>(R.id.ivVideo).apply {
            this.isEnabled = enabled
            this.alpha = if (enabled) 1.0f else 0.2f
        }
    }

    private fun initTopicList() {
        // 设置 layoutManager
        val c = LinearLayoutManager(this)
        c.orientation = LinearLayoutManager.HORIZONTAL
        findViewById<RecyclerView>(R.id.rvTopicList).layoutManager = c

        // 初始化适配器
        topicAdapter = object : BaseQuickAdapter<LabelBean, BaseViewHolder>(R.layout.square_item_publish_topic_set) {
                // isSelected is set to the inverse of check, so the selected drawable state marks
                // topics that are not chosen.
                override fun convert(holder: BaseViewHolder, item: LabelBean) {
                    val textView = holder.getView<TextView>(R.id.topicTv)
                    textView.text = "#${item.labelName}"
                    textView.isSelected = !item.check
                    textView.setOnClickListener {
                        // 如果当前话题已被选中，则取消选中
                        if (item.check) {
                            item.check = false

                            // 删除编辑框中的话题
                            findViewById<PublishEditView>(R.id.ptEdit1).replaceOrAddTopic(null)
                        } else {
                            // 将所有话题设为未选中
                            data.forEach { it.check = false }
                            // 将当前话题设为选中
                            item.check = true
                            this@SquarePublishActivity.selectedLabel = item
                            // 更新编辑框中的话题
                            findViewById<PublishEditView>(R.id.ptEdit1).replaceOrAddTopic(item.labelName)
                        }

                        // 通知适配器数据已经更改
                        notifyDataSetChanged()
                    }
                }
            }
        findViewById<RecyclerView>(R.id.rvTopicList).adapter = topicAdapter
    }

    // 话题加载完成
    override fun onLabelsLoaded(labelBeans: List<LabelBean>) {
        // allTopics only grows, so the dialog sees every label loaded so far.
        allTopics.addAll(labelBeans)
        // New labels go to the front of the strip; topics added earlier from the dialog stay after
        // them.
        topicList.addAll(0, labelBeans)

        topicAdapter.setList(topicList)
    }
}
