/*
 * Feeds an AbsListView with one square ImageView per Photo and reuses recycled views. Each slot is
 * filled from the photo's URL through the app's image loader, or with the add art when the URL is
 * blank.
 */
package uj

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.ImageView
import com.fengyou.books.R
import com.live.voice_room.bussness.user.userInfo.data.bean.Photo
import image.ImageLoader
import we.DensityUtils

/** The profile photo grid: each slot shows its photo, an empty slot the "add" art. */
class PhotoAdapter(private val context: Context, private val photos: MutableList<Photo>) : BaseAdapter() {

    override fun getCount(): Int = photos.size

    override fun getItem(position: Int): Photo = photos[position]

    override fun getItemId(position: Int): Long = photos[position].id.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A recycled ImageView is taken as it is; only a new one gets the 80dp square size and the
        // centre crop.
        val imageView = convertView as? ImageView ?: ImageView(context).apply {
            val size = DensityUtils.dp2px(80f)
            layoutParams = AbsListView.LayoutParams(size, size)
            scaleType = ImageView.ScaleType.CENTER_CROP
        }
        val url = photos[position].imgUrl
        // A null URL and an empty URL both count as an empty slot.
        if (url.isNullOrEmpty()) {
            imageView.setImageResource(R.mipmap.ic_add_images)
        } else {
            ImageLoader.loadImage(context, imageView, url)
        }
        return imageView
    }
}
