/*
 * Displays a nickname or id in one of two colours: the text colour the view had at construction,
 * or a red colour from resources. For ids it can also put an icon, loaded by URL, at the start of
 * the text. setRedId and setRedId2 set the colour and text at once but fetch the icon through
 * Glide in addBounds, which attaches it later. iconUrl records the newest URL, so an older load
 * that finishes late is ignored. The icon size comes from the two dimension fields at the moment a
 * load completes.
 */
package com.live.voice_room.common.widget.redname

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.fengyou.books.R
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import image.ImageLoader
import com.bumptech.glide.load.engine.DiskCacheStrategy
import we.DensityUtils

/**
 * @description 红名
 */

class RedNameTextView : AppCompatTextView {
    /**
     * Filled in by every constructor after super, so it holds any textColor from XML; it is used
     * to undo the red colour.
     */
    private var originalColor = 0
    private var drawableIconWidth = DensityUtils.dp2px(16f)
    private var drawableIconHeight = DensityUtils.dp2px(16f)
    private val mRedColor = ContextCompat.getColor(context, R.color.color_feature_3)
    /**
     * URL of the latest icon request, or null once cleared; the load listener compares against it.
     */
    private var iconUrl: String? = null

    constructor(context: Context) : super(context) {
        originalColor = currentTextColor
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        originalColor = currentTextColor
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        originalColor = currentTextColor
    }

    private fun addBounds(data: String) {
        iconUrl = data
        Glide
            .with(context)
            .load(ImageLoader.formatUrl(data))
            .dontAnimate()
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .listener(object : RequestListener<Drawable?> {
                override fun onResourceReady(
                    resource: Drawable,
                    model: Any,
                    target: Target<Drawable?>,
                    dataSource: DataSource,
                    isFirstResource: Boolean,
                ): Boolean {
                    // Example: setRedId("1", a) is followed by setRedId("2", b) before a finishes;
                    // iconUrl is now b, so a's result is dropped instead of replacing b's icon.
                    if (iconUrl != data) return true
                    // setCompoundDrawablesRelative draws with the drawable's own bounds, so they
                    // are set here to the chosen icon size.
                    resource?.setBounds(0, 0, drawableIconWidth, drawableIconHeight)
                    setCompoundDrawablesRelative(resource, null, null, null)
                    return true
                }

                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable?>,
                    isFirstResource: Boolean,
                ): Boolean {
                    // Returning false leaves failure handling to Glide; the drawable already on
                    // the view is left as it was.
                    return false
                }
            })
            .preload()
    }

    /**
     * These sizes are read only when a load completes, so set them before setRedId for them to
     * apply.
     */
    fun setCompoundDrawablesSize(iconWidth: Int, iconHeight: Int) {
        drawableIconWidth = iconWidth
        drawableIconHeight = iconHeight
    }

    /**
     * @param isRed 是否红名
     */
    fun setRedName(nickName: String?, isRed: Boolean) {
        setTextColor(if (isRed) mRedColor else originalColor)
        text = nickName
    }

    fun setRedName(span: SpannableString, isRed: Boolean) {
        setTextColor(if (isRed) mRedColor else originalColor)
        text = span
    }

    fun setRedId(userId: Long, url2: String?) {
        setRedId(userId.toString(), url2)
    }

    fun setRedId(id: String, url2: String?) {
        // Clearing iconUrl also makes any load still in flight fail the check in the listener, so
        // an old icon cannot reappear.
        if (url2.isNullOrEmpty()) {
            iconUrl = null
            setTextColor(originalColor)
            setCompoundDrawablesRelative(null, null, null, null)
        } else {
            setTextColor(mRedColor)
            addBounds(url2)
        }
        text = id
    }

    fun setRedId2(id: String, url2: String?) {
        if (url2.isNullOrEmpty()) {
            iconUrl = null
            setTextColor(originalColor)
            setCompoundDrawablesRelative(null, null, null, null)
        } else {
            setTextColor(mRedColor)
            addBounds(url2)
        }
        text = id
    }

    fun setRedName2(nickName: String, isRed: Boolean) {
        setTextColor(if (isRed) mRedColor else originalColor)
        text = nickName
    }
}
