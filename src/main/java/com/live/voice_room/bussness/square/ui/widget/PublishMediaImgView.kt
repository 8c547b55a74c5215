/*
 * Shows chosen images in a two-column grid. A trailing placeholder item with an empty path serves
 * as an "add" tile. imgList backs the adapter: addImages and delImage first drop a trailing
 * placeholder, change the list, then append a new placeholder when one to three items remain, and
 * push the result with setList. Tapping a real image opens an XPopup viewer over all real paths.
 * Tapping the placeholder calls listener.onAddClick, and deleting the last image calls
 * onAllDeleted. getImages returns a new list that leaves out placeholders.
 */
package com.live.voice_room.bussness.square.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fengyou.books.R
import com.hray.library.bean.ImageItem
import com.lxj.xpopup.XPopup
import com.fengyou.books.R.id as ViewIds
import preview.PreviewCallback
import we.DensityUtils
import image.ImageLoader

class PublishMediaImgView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Backing data for the adapter; it may end with a placeholder whose path is empty.
     */
    private val imgList: MutableList<ImageItem> = mutableListOf()

    lateinit var listener: ImgListener

    init {
        inflate(context, R.layout.square_widget_publish_media_image, this)
        initView()
    }

    private fun showBigImage(
        context: Context,
        imageView: ImageView?,
        imageList: List<String>?,
        startItem: Int
    ) {
        // The viewer opens at startItem and has its placeholder and save button turned off.
        XPopup.Builder(context)
            .asImageViewer(
                imageView, startItem, imageList, null, PreviewCallback()
            ).isShowPlaceholder(false).isShowSaveButton(false).show()
    }

    private fun delImage(path: String) {
        // Removes the trailing placeholder first, so the size checks below count only real images.
        if (imgList.size > 0) {
            if (imgList[imgList.size - 1].path.isEmpty()) {
                imgList.removeAt(imgList.size - 1)
            }
        }
        // Only the first item with a matching path is removed. Returning right after the removal
        // stops forEach before it goes on over the changed list.
        imgList.forEach {
            if (it.path == path) {
                imgList.remove(it)
                // Removing one of four images leaves 3, so a placeholder is appended and four
                // tiles show. Removing the only image leaves 0, so no placeholder is added and
                // onAllDeleted fires.
                if (imgList.size in 1..3) {
                    imgList.add(
                        ImageItem().apply {
                            this.path = ""
                        }
                    )
                }
                if (imgList.size <= 0) {
                    listener.onAllDeleted()
                }
                val adapter =
                    (findViewById<RecyclerView>(ViewIds.imgRecyclerView).adapter) as BaseQuickAdapter<ImageItem, BaseViewHolder>
                adapter.setList(imgList)
                return
            }
        }
    }

    private fun initView() {
        findViewById<RecyclerView>(ViewIds.imgRecyclerView).layoutManager =
            GridLayoutManager(context, 2)
        findViewById<RecyclerView>(ViewIds.imgRecyclerView).adapter = object :
            BaseQuickAdapter<ImageItem, BaseViewHolder>(
                R.layout.square_item_publish_img
            ) {
            override fun convert(holder: BaseViewHolder, item: ImageItem) {
                val delImg = holder.getView<View>(R.id.delImg)
                val img = holder.getView<ImageView>(R.id.img)
                // Visibility is reset on every bind because a recycled holder may come from the
                // placeholder, which hides the delete icon.
                delImg.visibility = View.VISIBLE
                if (item.path.isEmpty()) {
                    delImg.visibility = View.GONE
                    ImageLoader.loadImage(context, img, R.mipmap.ic_add_images)
                    // The placeholder tile has no delete icon, and tapping anywhere on it starts
                    // the add flow.
                    holder.getView<View>(R.id.rootView)
                        .setOnClickListener { listener.onAddClick() }
                } else {
                    ImageLoader.loadRoundImage(context, img, item.path, DensityUtils.dp2px(16f))
                    // Deletion and preview both look images up by path, so items with duplicate
                    // paths act on the first match.
                    delImg.setOnClickListener {
                        delImage(item.path)
                    }
                    holder.getView<View>(R.id.rootView).setOnClickListener {
                        showImageGary(img, item.path)
                    }
                }
            }

        }
    }


    private fun showImageGary(view: ImageView, currImg: String) {
        val photos: MutableList<String> = mutableListOf()
        // The viewer list comes from getImages, so the placeholder is never shown; the start index
        // is the first position whose path equals currImg.
        getImages().forEach {
            photos.add(it.path)
        }
        showBigImage(context, view, photos, photos.indexOf(currImg))
    }

    fun addImages(imgList: List<ImageItem>?) {
        // Every call makes the grid visible again, undoing hideView.
        visibility = View.VISIBLE
        if (this.imgList.size > 0) {
            if (this.imgList[this.imgList.size - 1].path.isEmpty()) {
                this.imgList.removeAt(this.imgList.size - 1)
            }
        }
        if (imgList != null) {
            this.imgList.addAll(imgList)
            // If the combined list exceeds four, the item at index 3 is removed once. Three
            // existing plus two new gives 5; dropping index 3 removes the first new image and
            // leaves 4.
            if (this.imgList.size > 4) {
                this.imgList.removeAt(3)
            }
        }

        // A placeholder is appended only for one to three items, so neither a grid of four nor an
        // empty grid shows an add tile.
        if (this.imgList.size in 1..3) {
            this.imgList.add(
                ImageItem().apply {
                    this.path = ""
                }
            )
        }
        val adapter = (findViewById<RecyclerView>(ViewIds.imgRecyclerView).adapter) as BaseQuickAdapter<ImageItem, BaseViewHolder>
        adapter.setList(this.imgList)
    }

    /**
     * Builds a new list of the items with non-empty paths, so changes made to it by callers do not
     * reach the grid.
     */
    fun getImages(): MutableList<ImageItem> {
        val imgList: MutableList<ImageItem> = mutableListOf()
        this.imgList.forEach {
            if (it.path.isNotEmpty()) {
                imgList.add(it)
            }
        }
        return imgList
    }

    public fun hideView() {
        // Empties the list and hides the grid without calling setList on the adapter.
        imgList.clear()
        visibility = View.GONE
    }

    /**
     * onAllDeleted fires when a deletion leaves no images.
     */
    interface ImgListener {
        fun onAddClick();

        fun onAllDeleted()
    }

}
