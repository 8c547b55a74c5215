/*
 * Loads the label choices and publishes a square post built from the view's text, images, voice or
 * video. publish chooses one of four private routes by the view's publish type. Each media route
 * falls back to a plain text post (type 4) when its media is missing but text is present, and
 * shows a prompt when both are empty. When media is present, the route shows loading and passes
 * local paths to uploadFiles, whose success callback hands the returned URL string to submitPost.
 * An upload failure or a failed submit hides loading, and submitPost disposes any earlier request
 * before sending a new one.
 */
package com.live.voice_room.bussness.square.presenter

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import com.fengyou.books.R
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.rx.RxLifecycleUtils
import com.live.voice_room.bussness.square.data.SquareApi
import com.live.voice_room.bussness.square.data.bean.LabelBeanResult
import com.live.voice_room.bussness.square.data.bean.VideoExt
import com.live.voice_room.bussness.square.presenter.control.PublishControl
import com.live.voice_room.bussness.square.ui.activity.SquarePublishActivity
import com.live.voice_room.event.SetSquare
import com.vlive.module_common_business.upload.FileUploadUtil
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import com.alibaba.fastjson.JSON
import stack.ActivityStack
import nk.UserSession
import org.greenrobot.eventbus.EventBus
import se.CacheManager
import we.ResourceHelper
import we.ToastUtils
import com.hray.library.util.http.HttpObserver

class PublishPresenter : PublishControl.IPublishPresenter() {

    /**
     * Requests labels with fixed arguments and hands the result list to the view; the request is
     * bound to the lifecycle helper, and an error leaves the view unchanged.
     */
    override fun loadLabels(intent: Intent?, bundle: Bundle?) {
        SquareApi.getInstance().getLabels(0, null, 1, 5)
            .`as`(RxLifecycleUtils.bindLifecycle())
            .subscribe(object : HttpObserver<LabelBeanResult>() {
                override fun onError(e: HttpErrorException) {

                }

                override fun onSuccess(t: LabelBeanResult) {
                    view?.onLabelsLoaded(t.result!!)
                }

            })
    }

    /**
     * Publishable when the text is non-empty or when any image, voice or video is attached; with
     * no view every getter reads null, so the result is false.
     */
    override fun isPublishable(): Boolean {
        val content = view?.getInputText()
        if (!content.isNullOrEmpty()) return true // 文字有内容

        val images = view?.getImageList()
        if (!images.isNullOrEmpty() || view?.getVoiceData() != null || view?.getVideoData() != null) {
            return true
        }
        return false
    }

    /**
     * A null view or any type outside 1 to 4 does nothing, so no loading indicator appears.
     */
    override fun publish() {
        val type = view?.getPublishType()
        if (type == 4) {
            publishText()
        } else if (type == 2) {
            publishAudio()
        } else if (type == 1) {
            publishImages()
        } else if (type == 3) {
            publishVideo()
        }
    }

    private fun publishText() {
        val content = view?.getInputText()!!
        if (content.isEmpty()) {
            ToastUtils.show(ResourceHelper.getString(R.string.input_publish_value))
            return
        }
        CacheManager.getInstance().showLoading()
        // A text post sends an empty URL, zero duration and no extra JSON.
        submitPost(4, content, "", 0, null)
    }

    private fun publishAudio() {
        val content = view?.getInputText()
        val audioModel = view?.getVoiceData()
        // Without a recording this route becomes a text post (type 4) instead of an audio one.
        if (audioModel == null) {
            if (content.isNullOrEmpty()) {
                ToastUtils.show(ResourceHelper.getString(R.string.input_publish_value))
            } else {
                CacheManager.getInstance().showLoading()
                submitPost(4, content, "", 0, null)
            }
        } else {
            CacheManager.getInstance().showLoading()

            // The recording's background colour is serialized into the extra JSON, which is sent
            // together with the uploaded URL.
            val extra = VideoExt(audioModel.bgColor)
            uploadFiles(2, content!!, listOf(audioModel.path), audioModel.time, JSON.toJSONString(extra))
        }
    }

    /**
     * Picks a remote folder by the type passed by the callers (1 images, 2 audio, 3 video; any
     * other value gives an empty folder), uploads all paths under the current user id, and on
     * success forwards the single URL string to submitPost with the same type, text, duration and
     * extra JSON.
     */
    private fun uploadFiles(type: Int, content: String, paths: List<String>, duration: Int, extraJson: String?) {
        val initDir: String = when (type) {
            1 -> "himg/img/squ/img/"
            2 -> "himg/img/squ/au/"
            3 -> "himg/img/squ/vi/"
            else -> ""
        }

        FileUploadUtil.upload(paths, initDir, UserSession.getUserId(), object : FileUploadUtil.FileUploadCallback {
            override fun onSuccess(urlString: String) {
                submitPost(type, content, urlString, duration, extraJson)
            }

            // An upload failure ends the flow here: loading is hidden and submitPost is never
            // reached.
            override fun onError(e: Throwable?) {
                CacheManager.getInstance().hideLoading()
                ToastUtils.show("上传文件失败")
            }

        }, type)
    }


    /** 发布图片 */
    private fun publishImages() {
        val content = view?.getInputText() ?: ""
        val images = view?.getImageList()
        // Only the first image's width and height go into the extra JSON; for example, images of
        // 1080x1920 and 800x600 record just 1080 and 1920.
        if (images != null && images.isNotEmpty()) {
            CacheManager.getInstance().showLoading()
            val paths = mutableListOf<String>()
            images.forEach {
                paths.add(it.path)
            }
            uploadFiles(1, content, paths, 0, JSON.toJSONString(VideoExt(images[0].width.toString(), images[0].height.toString())))
        } else {
            if (content.isEmpty()) {
                ToastUtils.show(ResourceHelper.getString(R.string.input_publish_value))
            } else {
                CacheManager.getInstance().showLoading()
                submitPost(4, content, "", 0, null)
            }
        }
    }

    @SuppressLint("CheckResult")
    private fun publishVideo() {
        val content = view?.getInputText() ?: ""
        val video = view?.getVideoData()
        // Without a video this route becomes a text post; when there is only empty text it shows
        // the input prompt instead.
        if (video == null) {
            if (content.isEmpty()) {
                ToastUtils.show(ResourceHelper.getString(R.string.input_publish_value))
            } else {
                CacheManager.getInstance().showLoading()
                submitPost(4, content, "", 0, null)
            }
        } else {
            CacheManager.getInstance().showLoading()
            // The upload call is made inside a coroutine on GlobalScope rather than on the calling
            // thread, and duration is always 0 for video.
            GlobalScope.launch {
                val paths = mutableListOf<String>(video.path)
                uploadFiles(3, content, paths, 0, JSON.toJSONString(VideoExt(video.width.toString(), video.height.toString())))
            }
        }
    }

    private fun submitPost(type: Int, content: String?, url: String?, duration: Int, extraJson: String?) {
        // Cancels any earlier submission still in flight; onSubscribe then stores the new
        // subscription in its place.
        disposable?.dispose()
        // Returns early when the view is gone, before the label and price are read from it.
        view ?: return
        val label = view?.getSelectedLabel()
        // A missing price is sent as 0.
        val price = view?.getPayMoney() ?: 0
        SquareApi.getInstance()
            .squareAdd(type, content, label, url, price, duration, extraJson)
            .`as`(RxLifecycleUtils.bindLifecycle())
            .subscribe(object : HttpObserver<String>() {
                override fun onError(e: HttpErrorException?) {
                    CacheManager.getInstance().hideLoading()
                    // When the error has no message, loading is hidden and no toast is shown.
                    if (!e?.message.isNullOrEmpty()) {
                        ToastUtils.show(e!!.message)
                    }
                }

                // On success the publish screen is closed and a SetSquare event is posted on the
                // default EventBus.
                override fun onSuccess(t: String?) {
                    CacheManager.getInstance().hideLoading()
                    ToastUtils.show(ResourceHelper.getString(R.string.publish_success))
                    ActivityStack.getInstance().finishActivity(SquarePublishActivity::class.java)
                    EventBus.getDefault().post(SetSquare())
                }

                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    // Keeps the handle so the next submitPost can dispose it.
                    disposable = d
                }

            })
    }

    /**
     * Handle of the latest squareAdd subscription; it is set in onSubscribe and disposed at the
     * start of submitPost.
     */
    private var disposable: Disposable? = null
}
