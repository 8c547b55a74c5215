package preview

import android.widget.ImageView
import com.lxj.xpopup.interfaces.XPopupImageLoader
import image.ImageLoader

/** Loads the images of the XPopup image viewer through the app's image loader. */
class PreviewCallback : XPopupImageLoader {
    override fun loadImage(position: Int, uri: Any, imageView: ImageView) {
        ImageLoader.loadImage(imageView.context, imageView, uri)
    }
}
