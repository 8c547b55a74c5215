/*
 * Collects a name, an ID number and front and back photos, then submits them as a certification
 * request. Typing in either field updates whether the submit button is enabled. Tapping a photo
 * area opens a picker, and isFrontImage decides which side the result goes to. Submitting uploads
 * the front photo, then the back one, and only after both URLs are stored calls
 * UserService.certify. Success opens CertificationAuditingActivity and finishes; any failure hides
 * loading and shows a toast.
 */
package com.live.voice_room.bussness.user.userInfo.activity

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.vlive.module_common_business.upload.UploadCallback
import com.fengyou.books.R
import com.hray.library.ui.base.HActivity
import com.hray.library.ui.base.mvp.HMvpPresenter
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.rx.RxLifecycleUtils
import com.hray.library.widget.shape.widget.HTextView
import com.live.voice_room.bussness.user.userInfo.dialog.ExampleImageDialog
import com.live.voice_room.bussness.user.userInfo.dialog.PickImageDialog
import com.vlive.module_common_business.certify.data.bean.CertifyRequestBean
import com.vlive.module_common_business.upload.FileUploadUtil
import nk.StringUtils
import nk.UserSession
import ff.ViewClickUtil
import image.ImageLoader
import se.CacheManager
import com.hray.library.util.http.HttpObserver
import media.MediaPicker
import service.UserService
import we.KeyboardUtils
import we.ToastUtils

/**
 * 编辑或提交认证页面，当用户认证审核不通过时可修改继续提交。
 */
class CertificationEditorActivity : HActivity<HMvpPresenter<*>>(), View.OnClickListener, TextWatcher {
    companion object Launcher {
        /**
         * 用户认证编辑提交
         */
        fun start(context: Context?, name: String = "", code: String = "") {
            // A null context makes start do nothing. Name and code default to empty strings and
            // prefill the two fields in initView.
            if (context == null) return
            val intent = Intent(context, CertificationEditorActivity::class.java)
            intent.putExtra("name", name)
            intent.putExtra("code", code)
            context?.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int = R.layout.user_activity_certification

    /**
     * showPhotoPicker sets this and onImagePicked reads it, so a picked image goes to whichever
     * side was tapped last.
     */
    private var isFrontImage = false
    /**
     * Local paths of the picked photos. validateAndSubmit requires both, and uploadImage reads
     * them.
     */
    private var frontImagePath: String? = null
    /**
     * Remote URLs set by uploadImage's success callback. submitCertification reads them only after
     * both uploads succeed.
     */
    private var frontImageUrl: String? = null
    private var backImagePath: String? = null
    private var backImageUrl: String? = null

    override fun initView() {
        findViewById<EditText>(R.id.et_name).setText(intent.getStringExtra("name"))
        findViewById<EditText>(R.id.et_code).setText(intent.getStringExtra("code"))

        // The name is capped at 16 characters, together with the extra filters from StringUtils.
        findViewById<EditText>(R.id.et_name).filters = arrayOf(InputFilter.LengthFilter(16), *StringUtils.inputFilters)
        ViewClickUtil.setClickListener(findViewById<HTextView>(R.id.fl_audit), this)
        ViewClickUtil.setClickListener(findViewById<EditText>(R.id.et_name), this)
        ViewClickUtil.setClickListener(findViewById<EditText>(R.id.et_code), this)
        ViewClickUtil.setClickListener(findViewById<FrameLayout>(R.id.fl_live_front), this)
        ViewClickUtil.setClickListener(findViewById<FrameLayout>(R.id.fl_live_back), this)
        ViewClickUtil.setClickListener(findViewById<TextView>(R.id.tv_sample), this)
        findViewById<EditText>(R.id.et_name).addTextChangedListener(this)
        findViewById<EditText>(R.id.et_code).addTextChangedListener(this)
        // The prefilled text is set before the watchers are attached, so this explicit call gives
        // the button its initial state.
        updateSubmitButton()
    }

    /**
     * 监听从而决定提交按钮是否可按
     */
    override fun afterTextChanged(s: Editable) = updateSubmitButton()

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

    /**
     * The clicked view is compared against fresh findViewById lookups, so each branch runs only
     * for its own view.
     */
    override fun onClick(v: View) {
        when (v) {
            findViewById<HTextView>(R.id.fl_audit) -> {
                validateAndSubmit()
            }

            findViewById<FrameLayout>(R.id.fl_live_front) -> {
                KeyboardUtils.hideSoftInput(this)
                // If a text field still has focus, the picker opens 200 ms later, after the
                // keyboard hide was requested; otherwise it opens at once.
                return if (findViewById<EditText>(R.id.et_name).isFocused ||
                    findViewById<EditText>(R.id.et_code).isFocused
                ) {
                    runDelayed(200) { showPhotoPicker(true) }
                } else showPhotoPicker(true)
            }

            findViewById<FrameLayout>(R.id.fl_live_back) -> {
                KeyboardUtils.hideSoftInput(this)
                return if (findViewById<EditText>(R.id.et_name).isFocused ||
                    findViewById<EditText>(R.id.et_code).isFocused
                ) {
                    runDelayed(200) { showPhotoPicker(false) }
                } else showPhotoPicker(false)
            }

            findViewById<TextView>(R.id.tv_sample) -> {
                ExampleImageDialog.show(this)
                KeyboardUtils.hideSoftInput(this)
            }
        }
    }

    private fun validateAndSubmit() {
        // Trimming with it <= ' ' strips spaces and control characters, so a name of "   " counts
        // as empty and stops here with a toast.
        if (findViewById<EditText>(R.id.et_name).text.toString().trim { it <= ' ' }.isEmpty()) {
            ToastUtils.show(getString(R.string.input_name))
            return
        }
        if (findViewById<EditText>(R.id.et_code).text.toString().trim { it <= ' ' }.isEmpty()) {
            ToastUtils.show(getString(R.string.input_sdcard))
            return
        }
        // Photos are checked only here, not in updateSubmitButton, so the button can be enabled
        // while a photo is still missing.
        if (frontImagePath.isNullOrEmpty() || backImagePath.isNullOrEmpty()) {
            ToastUtils.show(getString(R.string.input_sd_picture))
            return
        }
        CacheManager.getInstance().showLoading()
        uploadImage(true)
    }

    /**
     * Sends the trimmed name and number with both uploaded URLs. The !! depends on uploadImage
     * setting both before it calls this. RxLifecycleUtils binds the request to this activity's
     * lifecycle.
     */
    private fun submitCertification() {
        UserService.getInstance()
            .certify(
                findViewById<EditText>(R.id.et_name).text.toString().trim { it <= ' ' },
                findViewById<EditText>(R.id.et_code).text.toString().trim { it <= ' ' },
                frontImageUrl!!,
                backImageUrl!!,
                2,
            )
            .`as`(RxLifecycleUtils.bindLifecycle(this))
            .subscribe(object : HttpObserver<CertifyRequestBean?>() {
                override fun onError(e: HttpErrorException) {
                    CacheManager.getInstance().hideLoading()
                    ToastUtils.show(e.message)
                }

                override fun onSuccess(data: CertifyRequestBean?) {
                    CacheManager.getInstance().hideLoading()
                    CertificationAuditingActivity.start(this@CertificationEditorActivity)
                    finish()
                }
            })
    }

    private fun showPhotoPicker(isFront: Boolean) {
        isFrontImage = isFront
        PickImageDialog.showCertification(this, object : PickImageDialog.OnPickImageListener {
            override fun onShootClick() {
                // A null result from the picker is ignored, so the current photo for that side
                // stays.
                MediaPicker.openCamera(this@CertificationEditorActivity) { it?.let(::onImagePicked) }
            }

            override fun onAlbumClick() {
                MediaPicker.openAlbum(this@CertificationEditorActivity) { it?.let(::onImagePicked) }
            }

            override fun onDeleteClick() {}
        })
    }

    private fun onImagePicked(path: String) {
        if (path.endsWith(".gif")) {
            ToastUtils.show(R.string.cant_upload_gif)
            return
        }
        // Only the local path is stored here. Each submit uploads both stored paths again to get
        // fresh URLs.
        val eraseViewId: Int = if (isFrontImage) {
            frontImagePath = path
            ImageLoader.loadImage(this, findViewById<ImageView>(R.id.iv_live_front), frontImagePath)
            R.id.tv_live_front_tip
        } else {
            backImagePath = path
            ImageLoader.loadImage(this, findViewById<ImageView>(R.id.iv_live_back), backImagePath)
            R.id.tv_live_back_tip
        }
        findViewById<TextView>(eraseViewId).visibility = View.VISIBLE
    }

    /**
     * The button needs non-blank text in both fields after trimming; for example, "Li" and "  "
     * leave it disabled.
     */
    private fun updateSubmitButton() {
        val hasName = findViewById<EditText>(R.id.et_name).text.toString().trim { it <= ' ' }.isNotEmpty()
        val hasNumber = findViewById<EditText>(R.id.et_code).text.toString().trim { it <= ' ' }.isNotEmpty()
        findViewById<HTextView>(R.id.fl_audit).isEnabled = hasName && hasNumber
    }

    private fun uploadImage(isFront: Boolean) {
        val path = if (isFront) frontImagePath.orEmpty() else backImagePath.orEmpty()
        // Uploads a one-element list under the "himg/img/au/" prefix with the current user's id.
        // srcList.first() below takes the first URL returned.
        FileUploadUtil.upload(listOf(path), "himg/img/au/", UserSession.getUserId(), object : UploadCallback {
            override fun onSuccess(srcList: List<String>) {
                // The callback can arrive after the activity is destroyed. It then returns without
                // touching fields, views or the next step.
                if (isDestroyed) {
                    return
                }
                if (isFront) {
                    frontImageUrl = srcList.first()
                    // Starts the back upload straight from this callback. Submission waits until
                    // that second upload reports success.
                    uploadImage(!isFront)
                } else {
                    backImageUrl = srcList.first()
                    // Submission is posted to the UI thread because it reads the EditTexts and
                    // starts the request from there.
                    runOnUiThread {
                        submitCertification()
                    }
                }
            }

            // A failure on either photo ends the chain. Loading is hidden on the UI thread and the
            // upload's message is shown. Tapping submit again re-uploads both photos.
            override fun onFailure(fileIndex: Int, errMsg: String) {
                if (isDestroyed) {
                    return
                }
                runOnUiThread {
                    CacheManager.getInstance().hideLoading()
                    ToastUtils.show(errMsg)
                }
            }
        })
    }
}
