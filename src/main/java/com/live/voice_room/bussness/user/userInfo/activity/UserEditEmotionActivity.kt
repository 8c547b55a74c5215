/*
 * A single-choice picker for a relationship status, made up of five text views. The status passed
 * in is matched against each view's displayed text to set the initial choice. If nothing matches,
 * the first view is chosen. Clicking an unselected view selects it in the same way. The choice
 * lives in two places that selectEmotion keeps in step: each view's isSelected flag and
 * selectedIndex. finish posts the selected view's text as UserEditBus code 3.
 */
package com.live.voice_room.bussness.user.userInfo.activity

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.fengyou.books.R
import com.hray.library.ui.base.HActivity
import com.hray.library.ui.base.mvp.HMvpPresenter
import com.hray.library.widget.shape.widget.HTextView
import com.live.voice_room.event.UserEditBus
import org.greenrobot.eventbus.EventBus

class UserEditEmotionActivity : HActivity<HMvpPresenter<*>>() {

    // 按 id 缓存已查找到的视图
    private val viewCache = mutableMapOf<Int, View>()

    /**
     * Caches looked-up views by id; a null lookup returns null without being stored.
     */
    private fun <T : View> getCachedView(viewId: Int): T? {
        return viewCache.getOrPut(viewId) {
            findViewById<T>(viewId) ?: return null
        } as T
    }

    /**
     * The order of the add calls fixes the indices 0 to 4; index 0, secrecyTv, is the fallback
     * choice.
     */
    private val emotionViews = mutableListOf<TextView>()
    /**
     * Stays -1 until some status matches a view's text.
     */
    private var selectedIndex = -1 // 使用-1表示未选择

    companion object {
        fun start(context: Context, value: String) {
            context.startActivity(
                Intent(context, UserEditEmotionActivity::class.java).putExtra("value", value)
            )
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.user_activity_edit_emotion
    }

    override fun initView() {
        emotionViews.add(getCachedView<HTextView>(R.id.secrecyTv)!!)
        emotionViews.add(getCachedView<HTextView>(R.id.singleTv)!!)
        emotionViews.add(getCachedView<HTextView>(R.id.loveTv)!!)
        emotionViews.add(getCachedView<HTextView>(R.id.marriedTv)!!)
        emotionViews.add(getCachedView<HTextView>(R.id.gayTv)!!)
        // Matching is exact text equality, so an empty or unknown value ends up on the fallback
        // view.
        selectEmotion(intent.getStringExtra("value") ?: "")

        // 设置点击事件
        emotionViews.forEach { view ->
            view.setOnClickListener { v ->
                onEmotionClick(v)
            }
        }
    }

    private fun onEmotionClick(v: View) {
        // Clicking the view that is already selected does nothing.
        if (!v.isSelected) {
            // 获取点击的TextView的文本
            val text = (v as TextView).text.toString()
            selectEmotion(text)
        }
    }

    /**
     * Marks only the view whose text equals status and clears the rest. The fallback to index 0
     * applies only while no match has ever been recorded; after that, an unmatched status leaves
     * selectedIndex where it was.
     */
    private fun selectEmotion(status: String) {
        // 遍历所有情感状态视图，根据 status 设置选中状态
        emotionViews.forEach { view ->
            if (view.text.toString() == status) {
                view.isSelected = true
                selectedIndex = emotionViews.indexOf(view)
            } else {
                view.isSelected = false
            }
        }

        if (selectedIndex == -1) {
            selectedIndex = 0
            emotionViews[0].isSelected = true
        }
    }

    /**
     * After initView, selectedIndex is at least 0, so the lookup always refers to one of the five
     * views.
     */
    override fun finish() {
        EventBus.getDefault().post(
            UserEditBus(
                3, emotionViews[selectedIndex].text.toString()
            )
        )
        super.finish()
    }
}
