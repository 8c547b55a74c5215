/*
 * Runs the avatar tab of the personalization screen, using type 1 for its requests. When the owned
 * list loads, it selects the worn item, puts a default entry first, and fills the header and the
 * action button from them. The button either wears or removes the chosen item through
 * PersonalizedApi.save, using operation 1 or 2. On success it changes the local flags and
 * refreshes the adapters. Views are found through viewCache, which onDestroyView empties.
 */
package com.live.voice_room.bussness.user.personalized.fragment

import android.view.View
import com.fengyou.books.R
import com.hray.library.ui.base.mvp.HMvpPresenter
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.rx.RxLifecycleUtils
import com.hray.library.widget.shape.widget.HTextView
import com.live.voice_room.bussness.user.personalized.data.PersonalizedApi
import com.live.voice_room.bussness.user.personalized.data.bean.PersonalizedBean
import com.live.voice_room.bussness.user.personalized.widget.PersonalizedHeaderView
import nk.UserSession
import com.fengyou.books.R.id as ViewIds
import util.ClickGuard
import com.hray.library.util.http.HttpObserver

class PersonalizedAvatarFragment : PersonalizedBaseFragment<HMvpPresenter<*>>() {

    /**
     * Keyed by resource id and holds views of the current hierarchy, so it must be emptied when
     * that hierarchy is destroyed.
     */
    val viewCache: MutableMap<Int, View> = LinkedHashMap()

    override fun onHaveListLoaded(list: MutableList<PersonalizedBean>) {
        // 查找正在佩戴的头像
        var currentWearBean: PersonalizedBean? = null
        // Stops at the first worn item, so only one item starts out selected.
        for (bean in list) {
            if (bean.isWear) {
                currentWearBean = bean
                bean.isSelect = true
                break
            }
        }

        // 添加默认头像项
        val defaultBean = PersonalizedBean().apply {
            type = 1
            // The default entry is marked worn and selected only when nothing in the list is worn,
            // for example when the list is empty.
            wearMark = if (currentWearBean != null) 0 else 1
            isSelect = currentWearBean == null
            lableType = 0
            name = getString(R.string.defaults)
        }

        // Index 0 matters because removeAvatar reads the default entry back from
        // ownedAdapter.data[0].
        list.add(0, defaultBean)

        // 设置头像数据
        val currentAvatar = currentWearBean ?: defaultBean
        (getViewById(ViewIds.layout_header) as PersonalizedHeaderView)
            .setAvatarData(currentWearBean, UserSession.getUserAvatar())

        // The header gets the worn item itself, which may be null. The button falls back to the
        // default entry.
        bindActionButton(currentAvatar)
    }

    /**
     * Picks one of three button states. An item that is not worn gets a selected "use" button that
     * wears it. A worn item with a non-zero id gets a remove button. A worn item with id 0 has
     * nothing to remove, so the button is hidden.
     */
    fun bindActionButton(bean: PersonalizedBean) {
        if (!bean.isWear) {
            (getViewById(ViewIds.actionButton) as HTextView).visibility = View.VISIBLE
            (getViewById(ViewIds.actionButton) as HTextView).isSelected = true
            (getViewById(ViewIds.actionButton) as HTextView).text = getHostContext().getString(R.string.commit_used)
            (getViewById(ViewIds.actionButton) as HTextView).setOnClickListener { view ->
                // 防止双击
                if (ClickGuard.isFastClick()) {
                    // A tap that ClickGuard rates as too fast is dropped.
                    return@setOnClickListener
                }
                // 穿戴头像
                wearAvatar(bean)
            }
        } else if (bean.id != 0L) {
            (getViewById(ViewIds.actionButton) as HTextView).visibility = View.VISIBLE
            (getViewById(ViewIds.actionButton) as HTextView).isSelected = false
            (getViewById(ViewIds.actionButton) as HTextView).text = getHostContext().getString(R.string.remove2)
            (getViewById(ViewIds.actionButton) as HTextView).setOnClickListener { view ->
                // 防止双击
                if (ClickGuard.isFastClick()) {
                    return@setOnClickListener
                }
                // 脱下头像
                removeAvatar(bean)
            }
        } else {
            (getViewById(ViewIds.actionButton) as HTextView).visibility = View.GONE
        }
    }

    /**
     * Sends operation 1. An id of 0 is sent as a null id. The empty onError leaves local state
     * untouched when the request fails.
     */
    fun wearAvatar(bean: PersonalizedBean) {
        PersonalizedApi.getInstance()
            .save(
                type,
                if (bean.id != 0L) bean.id.toString() else null,
                1
            )
            .`as`(RxLifecycleUtils.bindLifecycle(this))
            .subscribe(object : HttpObserver<Any?>(HttpObserver.ApiObserverOptions()) {
                override fun onSuccess(result: Any?) {
                    // 更新穿戴状态
                    clearWearMarks()
                    bean.wearMark = 1
                    bean.isSelect = true
                    notifyAdapters()
                    bindActionButton(bean)
                }

                override fun onError(error: HttpErrorException?) {
                }
            })
    }

    fun removeAvatar(bean: PersonalizedBean) {
        PersonalizedApi.getInstance()
            .save(type, bean.id.toString(), 2)
            .`as`(RxLifecycleUtils.bindLifecycle(this))
            .subscribe(object : HttpObserver<Any?>(HttpObserver.ApiObserverOptions()) {
                override fun onSuccess(result: Any?) {
                    // Selection and wear marks are both cleared first, so the default entry
                    // becomes the only selected and worn item.
                    clearSelection()
                    clearWearMarks()
                    (getViewById(ViewIds.actionButton) as HTextView).visibility = View.GONE
                    // 切换到默认头像
                    val defaultItem = ownedAdapter.data[0] as PersonalizedBean
                    defaultItem.wearMark = 1
                    defaultItem.isSelect = true
                    (getViewById(ViewIds.layout_header) as PersonalizedHeaderView)
                        .setPreviewAvatarData(
                            defaultItem, UserSession.getUserAvatar()
                        )
                    notifyAdapters()
                }

                override fun onError(error: HttpErrorException?) {
                }
            })
    }

    override fun onViewCreated(view: View) {
        // Set before super.onViewCreated, so anything the base does during setup already sees type
        // 1.
        type = 1
        super.onViewCreated(view)
    }

    override fun clearViewCache() {
        // 清空视图缓存
        viewCache.clear()
    }

    /**
     * Checks the cache first, then searches the root view. It returns null without caching when
     * there is no view yet or the id is not found.
     */
    fun getViewById(id: Int): View? {
        var cached = viewCache[id]
        if (cached == null) {
            val root = view ?: return null
            cached = root.findViewById<View>(id) ?: return null
            viewCache[id] = cached
        }
        return cached
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs after the base teardown, so cached views are released once the view is gone.
        clearViewCache()
    }

    override fun onItemSelected(item: PersonalizedBean, owned: Boolean) {
        // Tapping an item that is already selected does nothing. An owned item updates the header
        // and rebinds the button. An item that is not owned only shows a preview and hides the
        // button, so it cannot be worn from here.
        if (owned) {
            if (!item.isSelect) {
                clearSelection()
                item.isSelect = true
                notifyAdapters()
                (getViewById(ViewIds.layout_header) as PersonalizedHeaderView)
                    .setAvatarData(
                        item, UserSession.getUserAvatar()
                    )
                bindActionButton(item)
            }
        } else {
            if (!item.isSelect) {
                (getViewById(ViewIds.actionButton) as HTextView).visibility = View.GONE
                clearSelection()
                item.isSelect = true
                notifyAdapters()
                (getViewById(ViewIds.layout_header) as PersonalizedHeaderView)
                    .setPreviewAvatarData(
                        item, UserSession.getUserAvatar()
                    )
            }
        }


    }
}
