/*
 * Loads the signed-in user's profile, shows it in editable rows and a photo grid of up to eight
 * slots, collects changed fields in updateParams and sends them on Save. initView registers with
 * EventBus, seeds one empty photo slot, wires the grid and the row clicks, then calls
 * loadUserInfo, whose result replaces the photo list and fills the rows. Sub-editors report their
 * results back as UserEditBus events; onEvent and the gender picker write the new values into
 * updateParams. Save runs uploadPhotosAndSubmit, which uploads local image paths, swaps them for
 * the returned URLs and then calls submitUserInfo. The list of photos is shared with PhotoAdapter,
 * and opPosition must be set before a picker opens, because the picker callbacks read it.
 */
package com.live.voice_room.bussness.user.userInfo.activity

import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.TextView
import com.fengyou.books.R
import com.hray.library.ui.base.HActivity
import com.hray.library.ui.base.mvp.HMvpPresenter
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.rx.RxLifecycleUtils
import com.hray.library.widget.BarView
import com.hray.library.widget.shape.widget.HTextView
import com.live.voice_room.app.GenderUtil
import com.live.voice_room.bussness.user.userInfo.data.UserApi
import com.live.voice_room.bussness.user.userInfo.data.UserUpdateApi
import com.live.voice_room.bussness.user.userInfo.data.bean.Photo
import com.live.voice_room.bussness.user.userInfo.data.bean.UserInfo
import com.live.voice_room.bussness.user.userInfo.dialog.CancelEditInfoTipsDialog
import com.live.voice_room.bussness.user.userInfo.dialog.PickGenderDialog
import com.live.voice_room.bussness.user.userInfo.dialog.PickImageDialog
import com.live.voice_room.common.widget.draggridview.DragGridView
import com.live.voice_room.event.UserEditBus
import com.vlive.module_common_business.upload.FileUploadUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import media.MediaPicker
import app.time.TimeFormatter
import nk.AgeZodiacUtils
import nk.StringUtils
import nk.UserSession
import org.greenrobot.eventbus.ThreadMode
import rj.OnClickConfirmListener
import se.CacheManager
import com.vlive.module_common_business.upload.UploadCallback
import uj.PhotoAdapter
import we.ToastUtils
import com.hray.library.util.http.HttpObserver
import ff.ViewClickUtil

/**
 * Acts as the click listener for Cancel, Save and each profile row, and as the item-click listener
 * for the photo grid.
 */
class UserEditInfoActivity : HActivity<HMvpPresenter<*>>(), View.OnClickListener,
    AdapterView.OnItemClickListener {
    /**
     * 小于8
     */
    private val photos = ArrayList<Photo>()

    /**
     * 下一张图片的编号
     */
    private var nextPhotoId = 0
    private var opType = 1 //1，修改已上传，2修改未上传
    /**
     * onItemClick stores the clicked grid index here before opening the album or camera, because
     * the picker callbacks receive only the image path and use this field to find the slot.
     */
    private var opPosition = 0 //当前操作的下标

    /**
     * 用户信息
     */
    private var userInfo: UserInfo? = null

    /**
     * 职业
     */
    private var jobs: String? = null

    /**
     * 个性签名
     */
    private var personalSign = ""

    /**
     * 便于后续头像判断是否修改过，原始url集合
     */
    private var originalHeadImgUrl: String? = null

    /**
     * 原始图片地址拼接，用于判断图片是否修改过
     */
    var imgUrlPrefix = ""
    /**
     * Pending changes, keyed by server field name: nickname, jobs, sex, emotionStatus,
     * personalSign, birthday, age, constellation and headimgUrl. An empty map means no field
     * changed. It is cleared only after a successful submit, so a failed request keeps the edits
     * for the next Save.
     */
    val updateParams = HashMap<String, String>()

    /**
     * 情感数据
     */
    private var emotionNames: Array<String>? = null

    companion object {
        /**
         * Passes no extras; everything shown is fetched in loadUserInfo.
         */
        fun start(context: Context) {
            context.startActivity(
                Intent(
                    context,
                    UserEditInfoActivity::class.java
                )
            )
        }
    }

    /**
     * 更新当前操作的图片地址，直接修改list里地址
     */
    fun setCurrentPhotoUrl(imgUrl: String?) {
        // A picker result whose index no longer points inside the list is dropped instead of
        // throwing.
        if (opPosition > photos.size - 1) {
            return
        }
        val photo = photos[opPosition]
        photo.imgUrl = imgUrl
        //新增了头像
        if (photos.size < 8) {
            photos.add(Photo(nextPhotoId++))
            try {
                if (photos.size > 1 && photos[photos.size - 2].imgUrl == null) {
                    photos.removeAt(photos.size - 2)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // adapter is null until initView assigns it.
        adapter?.notifyDataSetChanged()
    }

    /**
     * 加载用户信息
     */
    fun loadUserInfo() {
        // The request is bound to this activity's lifecycle through RxLifecycleUtils.
        UserApi.getInstance().getUserInfo(
            UserSession.getUserId(),
            true,
            1,
            1
        )
            .`as`(
                RxLifecycleUtils.bindLifecycle(
                    this
                )
            )
            .subscribe(object : HttpObserver<UserInfo>() {
                override fun onError(e: HttpErrorException) {
                    // An error with code 1 shows nothing; any other code shows the server message
                    // as a toast.
                    if (e.code != 1) {
                        ToastUtils.show(e.message)
                    }
                }

                override fun onSuccess(httpResponse: UserInfo) {

                    // A non-null userInfo is what onClick checks before allowing edits, so until
                    // this succeeds only Cancel responds.
                    this@UserEditInfoActivity.userInfo = httpResponse
                    //初始化数据
                    originalHeadImgUrl = httpResponse.headimgUrl
                    (findCachedView(R.id.bv_nickname) as BarView).setRightText(
                        httpResponse.nickname ?: ""
                    )
                    (findCachedView(R.id.user_edit_id) as TextView).setText(
                        httpResponse.numId.toString()
                    )
                    (findCachedView(R.id.bv_sex) as BarView).setRightText(
                        getString(GenderUtil.genderLabels[httpResponse.sex]!!) + "   "
                    )
                    // birthdayLong, when present, takes precedence over the birthday string and is
                    // formatted by TimeFormatter.formatDate.
                    var birthday: String?
                    val birthdayLong = httpResponse.birthdayLong
                    birthday = if (birthdayLong != null) {
                        TimeFormatter.formatDate(birthdayLong.toLong())
                    } else {
                        httpResponse.birthday
                    }

                    (findCachedView(R.id.bv_birthday) as BarView).setRightText(
                        birthday
                    )
                    (findCachedView(R.id.bv_emotion_state) as BarView).setRightText(
                        emotionNames?.get(httpResponse.emotionStatus - 1)
                    )
                    // Null, blank or whitespace-only jobs become "", and the row then shows
                    // default_job instead. Otherwise the value is kept untrimmed.
                    jobs =
                        (if (httpResponse.jobs?.trim { it <= ' ' }?.isNotEmpty() == true) httpResponse.jobs else "")
                    (findCachedView(R.id.bv_job) as BarView).setRightText(
                        if (jobs == "") getString(R.string.default_job) else jobs
                    )
                    // personalSign becomes "" for a blank signature while the row shows
                    // default_sign. onClick relies on that placeholder text to decide what to hand
                    // to the sign editor.
                    personalSign =
                        (if (httpResponse.personalSign?.trim { it <= ' ' }?.isNotEmpty() == true) httpResponse.personalSign else "")
                    (findCachedView(R.id.bv_person_sign) as BarView).setRightText(
                        if (personalSign == "") getString(R.string.default_sign) else personalSign
                    )
                    // Discards the empty slot seeded by initView, since the list is rebuilt from
                    // the server value.
                    photos.clear()

                    // headimgUrl is a comma-separated list. Example: "u1,u2" yields two photos
                    // with consecutive ids, and a blank string yields none. An add slot is then
                    // appended if fewer than eight entries exist.
                    httpResponse.headimgUrl?.takeIf { url -> url.trim { it <= ' ' } != "" }?.split(",")?.forEach {
                        val photo = Photo(nextPhotoId++)
                        photo.imgUrl = it
                        photos.add(photo)
                    }
                    if (photos.size < 8) {
                        photos.add(Photo(nextPhotoId++))
                    }
                    adapter?.notifyDataSetChanged()
                    // Concatenating a null imgUrl appends the text "null", so the trailing add
                    // slot is part of the snapshot. onClick rebuilds the same string the same way
                    // to detect photo changes on Cancel.
                    for (photo in photos) {
                        imgUrlPrefix += photo.imgUrl
                    }
                }
            })
    }

    /**
     * 更新照片
     */
    fun updatePhotoAtOpPosition(imgUrl: String?) {
        // Replaces an existing photo in place and leaves the add slot alone, unlike
        // setCurrentPhotoUrl.
        if (opPosition > photos.size - 1) {
            return
        }
        val photo = photos[opPosition]
        photo.imgUrl = imgUrl
        adapter?.notifyDataSetChanged()
    }

    /**
     * 收集图片
     */
    fun submitUserInfo() {
        val stringBuffer = StringBuffer()
        photos.forEach {
            it.imgUrl?.let { url ->
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    stringBuffer.append(url + ",")
                }
            }
        }
        var imgUrl: String? = null
        if (stringBuffer.isNotEmpty()) {
            imgUrl = stringBuffer.toString().substring(0, stringBuffer.length - 1)
        }

        // Photos count as changed only when the joined string differs from originalHeadImgUrl. If
        // they did not change and no field is pending, the loader is hidden and the screen closes
        // without a request. If imgUrl is null but other fields changed, the request is sent
        // without headimgUrl.
        if (imgUrl != null && imgUrl != originalHeadImgUrl) {
            updateParams["headimgUrl"] = imgUrl
        } else if (updateParams.size == 0) {
            CacheManager.getInstance().hideLoading()
            finish()
            return
        }

        UserUpdateApi.getInstance().updateUserInfo(UserSession.getUserId(), updateParams).`as`(
            RxLifecycleUtils.bindLifecycle(this)
        )
            .subscribe(object : HttpObserver<Any>(HttpObserver.ApiObserverOptions("")) {
                // Only the loader is hidden; updateParams stays filled, so the next Save retries
                // the same changes.
                override fun onError(e: HttpErrorException) {
                    CacheManager.getInstance().hideLoading()
                }

                override fun onSuccess(httpResponse: Any) {
                    CacheManager.getInstance().hideLoading()
                    // The new head image list and nickname are copied into UserSession after the
                    // server accepts them.
                    updateParams["headimgUrl"]?.let { UserSession.setHeadImgUrl(it) }
                    updateParams["nickname"]?.let { UserSession.saveNickname(it) }
                    updateParams.clear()
                    ToastUtils.show(getString(R.string.edit_success))
                    finish()
                }
            })
    }

    /**
     * 仅仅包括上传本地图片
     */
    fun uploadPhotosAndSubmit() {
        // Returns silently only when nothing is pending and the photo list is empty.
        if (updateParams.size == 0 && photos.size == 0) {
            return
        }

        //至少要有一张头像
        if (photos.size == 1 && photos[0].imgUrl.isNullOrEmpty()
        ) {
            // A single empty slot means no photo at all. One filled photo plus the add slot passes
            // this check.
            ToastUtils.show(getString(R.string.at_least_one_image))
            return
        }
        // The loader is hidden by submitUserInfo's early exit, by its request callbacks, or by the
        // upload's onFailure.
        CacheManager.getInstance().showLoading()
        val imgs = ArrayList<String>()
        photos.forEach {
            val imgUrl = it.imgUrl
            // Any path not starting with "http" is treated as a local file to upload. For an empty
            // slot, null?.startsWith gives null, which is not equal to false, so empty slots are
            // skipped.
            if (imgUrl?.startsWith("http") == false) {
                imgs.add(imgUrl)
            }
        }
        if (imgs.isEmpty()) {
            submitUserInfo()
            return
        }

        // The upload takes local paths in list order, and onSuccess relies on that order to put
        // the returned URLs back.
        FileUploadUtil.upload(
            imgs, "himg/head/",
            UserSession.getUserId(),
            object : UploadCallback {
                override fun onSuccess(imgUrls: List<String>) {

                    if (isDestroyed) return // 关键检查点
                    // The callback's thread is not assumed to be the main one, so the list update,
                    // the request and its UI work run on the UI thread.
                    runOnUiThread {
                        // Walks photos in the same order used to build imgs, so the i-th local
                        // path receives imgUrls[i]. getOrNull leaves null when fewer URLs come
                        // back, and submitUserInfo then drops that slot.
                        var i = 0
                        for (photo in photos) {
                            val imgUrl = photo.imgUrl
                            if (imgUrl?.startsWith("http") == false) {
                                photo.imgUrl = imgUrls.getOrNull(i++)
                            }
                        }
                        submitUserInfo()
                    }
                }

                override fun onFailure(code: Int, reason: String) {
                    // On failure nothing is submitted; the server's reason is shown as a toast
                    // after the loader is hidden.
                    if (isDestroyed) return // 关键检查点
                    runOnUiThread {
                        CacheManager.getInstance().hideLoading()
                        ToastUtils.show(
                            reason
                        )
                    }
                }
            }
        )
    }

    override fun onClick(v: View) {
        //获取用户信息未成功
        if (null == userInfo) {
            //X，直接退出
            if (v === findCachedView(R.id.fl_cancel)) {
                finish()
            }
            return
        }
        //X取消编辑
        if (v === findCachedView(R.id.fl_cancel)) {
            // Cancel closes directly only when no field is pending and the photo snapshot equals
            // the one taken at load. Any other state asks for confirmation first.
            if (updateParams.size == 0) {
                var imgUrlPrefixCurrent = ""
                for (photo in photos) {
                    imgUrlPrefixCurrent += photo.imgUrl
                }
                if (imgUrlPrefixCurrent == imgUrlPrefix) {
                    finish()
                    return
                }
            }
            CancelEditInfoTipsDialog.show(this, object : OnClickConfirmListener {
                override fun onConfirm(vararg args: Any?) {
                    finish()
                }
            })
        } else if (v === findCachedView(R.id.tv_save)) {
            //点了完成，统计修改情况
            uploadPhotosAndSubmit()
        } else if (v === findCachedView(R.id.bv_nickname)) {
            // The row's current text is passed so the editor starts from it; the result returns as
            // UserEditBus event 1.
            val nickname =
                (findCachedView(R.id.bv_nickname) as BarView).rightText
            UserEditCommonActivity.start(this, 1, nickname)
        } else if (v === findCachedView(R.id.bv_job)) {
            // The stored jobs value is passed rather than the row text, so the default_job
            // placeholder never reaches the editor; the result returns as event 2.
            UserEditCommonActivity.start(
                this, 2, jobs
                    ?: ""
            )
        } else if (v === findCachedView(R.id.bv_person_sign)) {
            // When the row shows the default_sign placeholder or is empty, the editor receives "",
            // so the placeholder is never edited as a signature.
            if ((findCachedView(R.id.bv_person_sign) as BarView).rightText != getString(R.string.default_sign) && (findCachedView(
                    R.id.bv_person_sign
                ) as BarView).rightText.isNullOrEmpty() == false
            ) {
                UserEditSignActivity.start(this, personalSign)
            } else {
                UserEditSignActivity.start(this, "")
            }
        } else if (v === findCachedView(R.id.bv_birthday)) {
            val birthdayText =
                (findCachedView(R.id.bv_birthday) as BarView).rightText
            // The displayed birthday text is passed; the result returns as event 5, which derives
            // age and constellation from it.
            UserEditBirthdayActivity.start(this, birthdayText)
        } else if (v === findCachedView(R.id.bv_emotion_state)) {
            //取缓存的情感
            val emotionText =
                (findCachedView(R.id.bv_emotion_state) as BarView).rightText
            UserEditEmotionActivity.start(this, emotionText)
        } else if (v === findCachedView(R.id.bv_sex)) {
            // userInfo!! cannot be null here because of the early return at the top of onClick.
            // The picked sex goes into updateParams at once, and the "   " padding matches the
            // text set in loadUserInfo.
            PickGenderDialog.showDialog(
                this,
                userInfo!!.sex,
                object : PickGenderDialog.OnGenderPickListener {
                    override fun onGenderPicked(sex: Int) {
                        (findCachedView(R.id.bv_sex) as BarView).setRightText(
                            getString(GenderUtil.genderLabels[sex]!!) + "   "
                        )
                        updateParams["sex"] = sex.toString()
                    }
                }
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the subscription made in initView, so EventBus keeps no reference to a destroyed
        // activity.
        EventBus.getDefault().unregister(this)
    }

    /**
     * Events arrive on the main thread, so the views are updated directly. Codes 2 to 5 return
     * early when the value is unchanged, so only real changes reach updateParams. Nickname (code
     * 1) is always recorded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(it: UserEditBus) {
        when (it.eventCode) {
            //用户昵称
            1 -> {
                (findCachedView(R.id.bv_nickname) as BarView).setRightText(
                    it.content
                )
                updateParams.put("nickname", it.content)
            }
            //用户所属行业
            2 -> if (jobs == it.content) {
                return
            } else {
                // The job is trimmed before it is stored, and an empty result shows default_job on
                // the row.
                jobs = it.content.trim { it <= ' ' }
                (findCachedView(R.id.bv_job) as BarView).setRightText(
                    if (jobs == "") getString(R.string.default_job) else jobs
                )
                updateParams["jobs"] = jobs!!
            }
            3 -> {
                //用户情感
                if ((findCachedView(R.id.bv_emotion_state) as BarView).rightText == it.content) {
                    return
                }
                (findCachedView(R.id.bv_emotion_state) as BarView).setRightText(
                    it.content
                )
                // emotionStatus is 1-based against emotionNames. Example: content equal to the
                // third name, in_love, gives 3. With no match it stays 1. The loop expects exactly
                // the five names built in initView.
                var emotionStatus = 1
                for (i in 1..5) {
                    if (emotionNames!![i - 1] == it.content) {
                        emotionStatus = i
                    }
                }
                updateParams["emotionStatus"] = emotionStatus.toString()
            }
            //用户签名
            4 -> if (personalSign == it.content) {
                return
            } else {
                // The signature is trimmed; an empty one shows default_sign but is still sent as
                // "".
                personalSign = it.content.trim { it <= ' ' }
                val sign = if (personalSign == "") getString(R.string.default_sign) else personalSign
                (findCachedView(R.id.bv_person_sign) as BarView).setRightText(
                    sign
                )
                updateParams["personalSign"] = personalSign
            }
            5 -> {
                //用户生日
                if ((findCachedView(R.id.bv_birthday) as BarView).rightText == it.content) {
                    return
                }
                (findCachedView(R.id.bv_birthday) as BarView).setRightText(
                    it.content
                )
                updateParams["birthday"] = it.content
                // Age and constellation come from the text split on "-", with the month at index 1
                // and the day at index 2. Example: "1995-07-14" gives month 7 and day 14. A parse
                // failure, a short array or a null constellation is logged; birthday stays
                // recorded, and age stays recorded if it was set before the failure.
                try {
                    updateParams["age"] = StringUtils.calculateAge(it.content).toString()
                    val birthdayArr = it.content.split("-")
                    //生成星座
                    val constellation = AgeZodiacUtils.getConstellation(
                        Integer.parseInt(birthdayArr[1]),
                        Integer.parseInt(birthdayArr[2])
                    )
                    updateParams["constellation"] = constellation!!
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            else -> {

            }
        }

    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Clicks past the end of the list are ignored.
        if (photos.size <= position) {
            return
        }
        val photo = photos[position] //获取点击的头像
        //头像已上传
        if (photo.imgUrl != null && photo.imgUrl!!.trim { it <= ' ' } != "") {
            PickImageDialog.showDialog(
                this,
                object : PickImageDialog.OnPickImageListener {
                    override fun onAlbumClick() {
                        opType = 1
                        opPosition = position
                        MediaPicker
                            .openAlbum(
                                this@UserEditInfoActivity,
                                { updatePhotoAtOpPosition(it) }
                            )
                    }

                    override fun onDeleteClick() {
                        if (photos.size <= position) {
                            return
                        }
                        //最后一张到底有没有
                        if (adapter?.count == 8) {
                            if (!TextUtils.isEmpty((photos[7]).imgUrl)) {
                                photos.removeAt(position)
                                photos.add(Photo(nextPhotoId++))
                            } else {
                                photos.removeAt(position)
                            }
                        } else {
                            photos.removeAt(position)
                        }
                        adapter?.notifyDataSetChanged()
                    }

                    override fun onShootClick() {
                        opType = 1
                        opPosition = position
                        MediaPicker
                            .openCamera(
                                this@UserEditInfoActivity,
                                { updatePhotoAtOpPosition(it) }
                            )
                    }
                }
            )
            //头像未上传
        } else {
            PickImageDialog.showDialogNotDelete(this, object : PickImageDialog.OnPickImageListener {
                override fun onAlbumClick() {
                    opType = 2
                    opPosition = position
                    MediaPicker
                        .openAlbum(
                            this@UserEditInfoActivity,
                            { setCurrentPhotoUrl(it) }
                        )
                }

                override fun onDeleteClick() {}
                override fun onShootClick() {
                    opType = 2
                    opPosition = position
                    MediaPicker
                        .openCamera(
                            this@UserEditInfoActivity,
                            { setCurrentPhotoUrl(it) }
                        )
                }
            })
        }
    }

    /**
     * 图片适配器
     */
    private var adapter: PhotoAdapter? = null
    override fun getLayoutId(): Int {
        return R.layout.user_activity_edit_info
    }

    /** The layout has its own row: Cancel, the title and Save. */
    override fun showDefaultTitleBar() = false

    /**
     * Registers with EventBus first so editor results are received. emotionNames must exist before
     * loadUserInfo's onSuccess reads it. The seeded empty slot is shown until the server data
     * replaces the list.
     */
    override fun initView() {
        EventBus.getDefault().register(this)
        emotionNames = arrayOf(
            getString(R.string.secrecy), getString(R.string.single),
            getString(R.string.in_love), getString(R.string.married), getString(R.string.gay)
        )
        //默认要展示一张上传头像内容
        photos.add(Photo(nextPhotoId++))
        (findCachedView(R.id.user_edit_photos) as DragGridView).setMinY(
            findCachedView(R.id.user_edit_photo_edge_min) as TextView
        )
        (findCachedView(R.id.user_edit_photos) as DragGridView).setMaxY(
            findCachedView(R.id.user_edit_photo_edge_max) as TextView
        )
        (findCachedView(R.id.user_edit_photos) as DragGridView).selector = ColorDrawable(0)
        // The adapter is built over photos, and the changes made here are followed by
        // notifyDataSetChanged.
        adapter = PhotoAdapter(this, photos)
        (findCachedView(R.id.user_edit_photos) as DragGridView).adapter = adapter
        (findCachedView(R.id.user_edit_photos) as DragGridView).onItemClickListener = this
        //X
        ViewClickUtil.setClickListener(findCachedView(R.id.fl_cancel) as TextView, this)
        //完成修改
        ViewClickUtil.setClickListener(findCachedView(R.id.tv_save) as HTextView, this)
        ViewClickUtil.setClickListener(findCachedView(R.id.bv_nickname) as BarView, this)
        ViewClickUtil.setClickListener(findCachedView(R.id.bv_sex) as BarView, this)
        ViewClickUtil.setClickListener(findCachedView(R.id.bv_birthday) as BarView, this)
        ViewClickUtil.setClickListener(findCachedView(R.id.bv_emotion_state) as BarView, this)
        ViewClickUtil.setClickListener(findCachedView(R.id.bv_job) as BarView, this)
        ViewClickUtil.setClickListener(findCachedView(R.id.bv_person_sign) as BarView, this)
        loadUserInfo()
    }
    /**
     * Views from this activity's layout, keyed by resource id; nothing ever removes an entry.
     */
    private val viewCache = mutableMapOf<Int, View>()
    // 按id缓存查找到的视图，找不到时不缓存
    fun findCachedView(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }
}
