// Stand-in for XPopup's com.lxj.xpopup.core.ImageViewerPopupView (library not served here): a
// full-screen pager of images, loaded through the caller's XPopupImageLoader.
package com.lxj.xpopup.core

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Environment
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.fengyou.books.R
import com.lxj.xpopup.interfaces.OnImageViewerLongPressListener
import com.lxj.xpopup.interfaces.OnSrcViewUpdateListener
import com.lxj.xpopup.interfaces.XPopupImageLoader
import java.io.File
import java.io.FileOutputStream

/**
 * Shows [urls] one page each, starting at the given position. A tap closes the viewer; each page
 * change is reported to the OnSrcViewUpdateListener, which may hand a new source view through
 * [updateSrcView] (the viewer opens from the source view's place).
 */
class ImageViewerPopupView(context: Context) : BasePopupView(context) {

    internal var srcView: ImageView? = null
    internal var urls: List<Any?> = emptyList()
    internal var position = 0
    internal var isInfinite = false
    internal var showPlaceholder = true
    internal var placeholderColor = -1
    internal var placeholderStroke = -1
    internal var placeholderRadius = -1
    internal var showSaveButton = true
    internal var bgColor = Color.BLACK
    internal var srcViewUpdateListener: OnSrcViewUpdateListener? = null
    internal var imageLoader: XPopupImageLoader? = null
    internal var longPressListener: OnImageViewerLongPressListener? = null

    private var pager: ViewPager2? = null

    /** Whether a placeholder shows on each page until its image is loaded. */
    fun isShowPlaceholder(isShow: Boolean): ImageViewerPopupView {
        showPlaceholder = isShow
        return this
    }

    /** Whether a button saves the shown image into the app's pictures folder. */
    fun isShowSaveButton(isShow: Boolean): ImageViewerPopupView {
        showSaveButton = isShow
        return this
    }

    /** The view the viewer opens from; the caller moves it to follow the shown page. */
    fun updateSrcView(srcView: ImageView?) {
        this.srcView = srcView
    }

    override fun createImplView(): View {
        val root = FrameLayout(context)
        root.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        root.setBackgroundColor(bgColor)
        val viewPager = ViewPager2(context)
        viewPager.adapter = PageAdapter()
        root.addView(viewPager, FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        val pageText = TextView(context).apply { setTextColor(Color.WHITE) }
        root.addView(pageText, FrameLayout.LayoutParams(
            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.START
        ).apply { setMargins(dp(16), 0, 0, dp(24)) })
        if (showSaveButton) {
            val save = TextView(context).apply {
                setTextColor(Color.WHITE)
                setText(R.string.xpopup_save)
                setOnClickListener { saveShownImage() }
            }
            root.addView(save, FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.END
            ).apply { setMargins(0, 0, dp(16), dp(24)) })
        }
        viewPager.setCurrentItem(firstItem(), false)
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(item: Int) {
                if (urls.isEmpty()) return
                position = item % urls.size
                pageText.text = "${position + 1}/${urls.size}"
                srcViewUpdateListener?.onSrcViewUpdate(this@ImageViewerPopupView, position)
            }
        })
        pageText.text = if (urls.isEmpty()) "" else "${position + 1}/${urls.size}"
        pager = viewPager
        return root
    }

    override fun placeImplView(params: LayoutParams) {
        params.width = LayoutParams.MATCH_PARENT
        params.height = LayoutParams.MATCH_PARENT
    }

    /** Opens from the source view: the pager grows from its center. */
    override fun defaultShowAnimation(view: View) {
        val src = srcView
        if (src == null || width == 0 || src.width == 0) return super.defaultShowAnimation(view)
        val at = IntArray(2).also { src.getLocationOnScreen(it) }
        val self = IntArray(2).also { getLocationOnScreen(it) }
        view.pivotX = (at[0] - self[0] + src.width / 2f)
        view.pivotY = (at[1] - self[1] + src.height / 2f)
        view.scaleX = src.width.toFloat() / width
        view.scaleY = src.height.toFloat() / height
        view.animate().scaleX(1f).scaleY(1f).setDuration(ANIMATION_MS).start()
    }

    private fun firstItem(): Int =
        if (isInfinite && urls.size > 1) urls.size * (LOOPS / 2) + position else position

    private fun placeholder(): GradientDrawable = GradientDrawable().apply {
        setColor(if (placeholderColor == -1) Color.rgb(0xf1, 0xf1, 0xf1) else placeholderColor)
        if (placeholderStroke > 0) setStroke(placeholderStroke, Color.rgb(0xe0, 0xe0, 0xe0))
        if (placeholderRadius > 0) cornerRadius = placeholderRadius.toFloat()
    }

    /**
     * This stub writes the shown bitmap as a PNG into the app's own external pictures folder,
     * unlike XPopup, which saves the image to the device's photo album.
     */
    private fun saveShownImage() {
        val item = pager?.currentItem ?: return
        val recycler = pager?.getChildAt(0) as? RecyclerView
        val image = recycler?.findViewHolderForAdapterPosition(item)?.itemView as? ImageView
        val bitmap = (image?.drawable as? BitmapDrawable)?.bitmap
        val dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        val saved = bitmap != null && dir != null && runCatching {
            dir.mkdirs()
            FileOutputStream(File(dir, "image_${System.currentTimeMillis()}.png")).use {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
            }
        }.getOrDefault(false)
        Toast.makeText(
            context, if (saved) R.string.xpopup_image_saved else R.string.xpopup_image_save_failed,
            Toast.LENGTH_SHORT
        ).show()
    }

    private fun dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()

    private inner class PageAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount(): Int =
            if (isInfinite && urls.size > 1) urls.size * LOOPS else urls.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // This stub fills each page with a plain ImageView, so pages cannot be pinch-zoomed,
            // unlike XPopup's viewer, whose pages can be zoomed.
            val image = ImageView(parent.context)
            image.layoutParams = RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT
            )
            image.scaleType = ImageView.ScaleType.FIT_CENTER
            return object : RecyclerView.ViewHolder(image) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Int) {
            val index = item % urls.size
            val image = holder.itemView as ImageView
            image.setImageDrawable(null)
            image.background = if (showPlaceholder) placeholder() else null
            urls[index]?.let { imageLoader?.loadImage(index, it, image) }
            image.setOnClickListener { dismiss() }
            image.setOnLongClickListener {
                longPressListener?.onLongPressed(this@ImageViewerPopupView, index)
                longPressListener != null
            }
        }
    }

    private companion object {
        /** Pages per image in an infinite viewer. */
        const val LOOPS = 1000
    }
}
