/*
 * Lays out up to four thumbnails of a square post and opens a full-screen image viewer when one is
 * tapped. The listType attribute read in init picks the layout. With value 2 it uses a details
 * layout with iv_img_1 to iv_img_4. Otherwise it uses a layout with a separate iv_img_one for a
 * single image, where the third image goes to iv_img_3 or iv_img_4 depending on the total.
 * bindData splits the comma-separated URLs into imgList, setShowImgView toggles slot visibility
 * and loadImg fills the slots. Each ImageClickListener shares imgList and maps its slot to an
 * image index, and getPosView maps an index back to its slot for the viewer.
 */
package com.live.voice_room.bussness.square.ui.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout

import com.fengyou.books.R
import com.hray.library.widget.shape.widget.HImageView
import com.lxj.xpopup.XPopup

import ff.ViewClickUtil
import preview.PreviewCallback
import we.DensityUtils
import image.ImageLoader

class SquareItemImgView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    /**
     * Read from the first attribute of the SquareItemImgView styleable and defaulting to 0; only
     * the value 2 is handled differently.
     */
    private var listType = 0
    private  val imgRound = DensityUtils.dp2px(16f)
    /**
     * bindData clears and refills this list instead of replacing it, because every
     * ImageClickListener keeps a reference to the same list and reads it at click time.
     */
    private val imgList: MutableList<String> = ArrayList<String>()

    init {
        val array = context.obtainStyledAttributes(attrs, R.styleable.SquareItemImgView)
        listType = array.getInt(0, 0)
        array.recycle()

        inflate(
            context,
            if (listType == 2) R.layout.square_widget_item_img_details else R.layout.square_widget_item_img, this
        )

        // 0
        ViewClickUtil.setClickListener(
            findViewById<HImageView>(R.id.iv_img_one),
            ImageClickListener(imgList, 0)
        )
        ViewClickUtil.setClickListener(
            findViewById<HImageView>(R.id.iv_img_1),
            ImageClickListener(imgList, 0)
        )
        // 1
        ViewClickUtil.setClickListener(
            findViewById<HImageView>(R.id.iv_img_2),
            ImageClickListener(imgList, 1)
        )
        // 2
        ViewClickUtil.setClickListener(
            findViewById<HImageView>(R.id.iv_img_3),
            ImageClickListener(imgList, 2)
        )

        // 3
        if (listType == 2) {
            ViewClickUtil.setClickListener(
                findViewById<HImageView>(R.id.iv_img_4),
                ImageClickListener(imgList, 3)
            )
        } else {
            // In the non-details layout, iv_img_3 holds the third image only when there are
            // exactly three. With four or more, the third and fourth images go to iv_img_4 and
            // iv_img_5, so those slots open indexes 2 and 3.
            ViewClickUtil.setClickListener(
                findViewById<HImageView>(R.id.iv_img_4),
                ImageClickListener(imgList, 2)
            )
            ViewClickUtil.setClickListener(
                findViewById<HImageView>(R.id.iv_img_5),
                ImageClickListener(imgList, 3)
            )
        }
    }

    /**
     * 加载图片
     */
    private fun loadImg(imageView: AppCompatImageView, url: String?, dp: Int) {
        // Every caller passes imgRound as the corner radius; the placeholder shows while loading
        // and the error drawable shows if loading fails.
        ImageLoader.loadRoundImage(
            context,
            imageView,
            url,
            placeholder = R.drawable.img_square_default_100_100_r16,
            error = R.drawable.img_square_error_default_100_100_r16,
            radius = dp
        )
    }

    /**
     * 根据图片的数量显示view
     *
     * @param count 图片的数量
     */
    private fun setShowImgView(count: Int) {
        // 1
        findViewById<HImageView>(R.id.iv_img_one).visibility =
            if (count == 1) VISIBLE else GONE // 只有一个的时候显示

        findViewById<HImageView>(R.id.iv_img_1).visibility =
            if (count > 1) VISIBLE else GONE // 大于1的时候显示
        //2
        findViewById<HImageView>(R.id.iv_img_2).visibility = if (count > 1) VISIBLE else GONE
        // Example for the non-details layout: count 3 shows iv_img_1, iv_img_2 and iv_img_3, while
        // count 4 hides iv_img_3 and shows iv_img_4 and iv_img_5.
        if (listType == 2) {
            //3
            findViewById<HImageView>(R.id.iv_img_3).visibility = if (count > 2) VISIBLE else GONE
            findViewById<HImageView>(R.id.iv_img_4).visibility = if (count > 3) VISIBLE else GONE
        } else {
            //3
            findViewById<HImageView>(R.id.iv_img_3).visibility = if (count == 3) VISIBLE else GONE // 为3的时候显示
            findViewById<HImageView>(R.id.iv_img_4).visibility = if (count > 3) VISIBLE else GONE // 大于3的时候显示
            findViewById<HImageView>(R.id.iv_img_5).visibility = if (count > 3) VISIBLE else GONE // 大于3的时候显示

        }
    }

    /**
     * Returns the slot that shows image pos, matching the placement in bindData, so the viewer has
     * a source view; positions beyond 3 have no slot and give null.
     */
    internal fun getPosView(imgList: List<*>, pos: Int): AppCompatImageView? {
        when (pos) {
            0 -> return findViewById<HImageView>(
                if (imgList.size == 1) R.id.iv_img_one else R.id.iv_img_1
            )

            1 -> return findViewById<HImageView>(R.id.iv_img_2)
            2 -> return findViewById<HImageView>(
                if (listType == 2 || (imgList.size == 3)) R.id.iv_img_3 else R.id.iv_img_4
            )

            3 -> return findViewById<HImageView>(
                if (listType == 2) R.id.iv_img_4 else R.id.iv_img_5
            )
        }
        return null
    }


    fun bindData(img: String?, click: String? = "") {
        // A null or empty string returns before imgList is cleared, so the earlier images and
        // visibility stay as they were.
        if (img == null || img.isEmpty()) return

        // Empty pieces are dropped, so a,,b, gives two URLs and ,, gives none; a count of 0 then
        // hides every slot.
        val list =
            img.split(",".toRegex()).filter {
                !TextUtils.isEmpty(it)
            }

        val imgs = list.toTypedArray()

        imgList.clear()

        imgList.addAll(imgs)

        // The count still includes URLs beyond the fourth; these stay in imgList for paging in the
        // viewer but get no slot.
        setShowImgView(imgs.size)

        when (imgs.size) {
            0 -> return
            1 -> {
                findViewById<HImageView>(R.id.iv_img_one).visibility = VISIBLE
                loadImg(
                    findViewById<HImageView>(R.id.iv_img_one),
                    imgs[0],
                    imgRound
                )
            }

            2 -> {
                loadImg(
                    findViewById<HImageView>(R.id.iv_img_1),
                    imgs[0],
                    imgRound
                )
                loadImg(
                    findViewById<HImageView>(R.id.iv_img_2),
                    imgs[1],
                    imgRound
                )
            }

            3 -> {
                loadImg(
                    findViewById<HImageView>(R.id.iv_img_1),
                    imgs[0],
                    imgRound
                )
                loadImg(
                    findViewById<HImageView>(R.id.iv_img_2),
                    imgs[1],
                    imgRound
                )
                loadImg(
                    findViewById<HImageView>(R.id.iv_img_3),
                    imgs[2],
                    imgRound
                )

            }

            else -> {
                // Four or more images: only the first four are loaded, in slots chosen by
                // listType.
                loadImg(
                    findViewById<HImageView>(R.id.iv_img_1),
                    imgs[0],
                    imgRound
                )
                loadImg(
                    findViewById<HImageView>(R.id.iv_img_2),
                    imgs[1],
                    imgRound
                )
                if (listType == 2) {
                    loadImg(
                        findViewById<HImageView>(R.id.iv_img_3),
                        imgs[2],
                        imgRound
                    )
                    loadImg(
                        findViewById<HImageView>(R.id.iv_img_4),
                        imgs[3],
                        imgRound
                    )
                } else {
                    loadImg(
                        findViewById<HImageView>(R.id.iv_img_4),
                        imgs[2],
                        imgRound
                    )
                    loadImg(
                        findViewById<HImageView>(R.id.iv_img_5),
                        imgs[3],
                        imgRound
                    )
                }

            }
        }
    }

    inner class ImageClickListener(
        val imgs: List<Any>,
        val position: Int
    ) : OnClickListener {
        /**
         * 打开预览
         */
        fun openPreview(imageView: ImageView?) {
            // Returns without opening the viewer when the list is empty or this slot's index is
            // past the end of the current list.
            if (imgs.isEmpty() || position >= imgs.size) {
                return
            }

            // The viewer opens at this listener's position over the whole list. On each page
            // change the callback passes it the thumbnail from getPosView as its source view.
            XPopup.Builder(context)
                .asImageViewer(
                    imageView,
                    position,
                    imgs,
                    { popupView, pos -> popupView.updateSrcView(getPosView(imgs, pos)) },
                    PreviewCallback()
                )
                .isShowPlaceholder(false)
                .isShowSaveButton(false)
                .show()
        }

        override fun onClick(view: View) {
            openPreview(view as ImageView)
        }
    }


}
