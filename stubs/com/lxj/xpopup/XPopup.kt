// Stand-in for XPopup's com.lxj.xpopup.XPopup and XPopup.Builder (library not served here): the
// builder collects the popup settings and hands them to the popup it shows.
package com.lxj.xpopup

import android.content.Context
import android.widget.ImageView
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.ImageViewerPopupView
import com.lxj.xpopup.core.PopupInfo
import com.lxj.xpopup.enums.PopupAnimation
import com.lxj.xpopup.interfaces.OnImageViewerLongPressListener
import com.lxj.xpopup.interfaces.OnSrcViewUpdateListener
import com.lxj.xpopup.interfaces.XPopupImageLoader

/** Entry point of the popup library: `XPopup.Builder(context)...asCustom(popup).show()`. */
class XPopup private constructor() {

    /** Settings for the next popup; each setter returns the builder. */
    class Builder(private val context: Context?) {
        private val info = PopupInfo()

        /** Back closes the popup (default true). */
        fun dismissOnBackPressed(value: Boolean): Builder = apply { info.dismissOnBackPressed = value }

        /** A touch outside the content closes the popup (default true). */
        fun dismissOnTouchOutside(value: Boolean): Builder = apply { info.dismissOnTouchOutside = value }

        /** Dims the screen behind the popup (default true). */
        fun hasShadowBg(value: Boolean?): Builder = apply { info.hasShadowBg = value ?: true }

        /** Keeps the status bar visible over the popup (default true). */
        fun hasStatusBar(value: Boolean): Builder = apply { info.hasStatusBar = value }

        /** A bottom popup can be dragged down to close (default true). */
        fun enableDrag(value: Boolean): Builder = apply { info.enableDrag = value }

        /** The first text field of the popup gets the focus on show (default true). */
        fun autoFocusEditText(value: Boolean): Builder = apply { info.autoFocusEditText = value }

        /** The first text field gets the focus and the soft keyboard opens on show (default false). */
        fun autoOpenSoftInput(value: Boolean): Builder = apply { info.autoOpenSoftInput = value }

        /** A position popup is centered horizontally (default false). */
        fun isCenterHorizontal(value: Boolean): Builder = apply { info.isCenterHorizontal = value }

        /** The popup drops its views when dismissed (default false). */
        fun isDestroyOnDismiss(value: Boolean): Builder = apply { info.isDestroyOnDismiss = value }

        /** The popup goes into the activity's own window instead of a dialog window (default false). */
        fun isViewMode(value: Boolean): Builder = apply { info.isViewMode = value }

        /** Moves the popup down by [offsetY] px (up when negative). */
        fun offsetY(offsetY: Int): Builder = apply { info.offsetY = offsetY }

        /** Show animation instead of the popup type's own. */
        fun popupAnimation(animation: PopupAnimation?): Builder = apply { info.popupAnimation = animation }

        /** Gives the settings to [popupView], which the caller then shows. */
        fun asCustom(popupView: BasePopupView?): BasePopupView {
            val view = requireNotNull(popupView) { "asCustom needs a popup" }
            view.popupInfo = info
            return view
        }

        /** Full-screen viewer of [urls] starting at [currentPosition], opening from [srcView]. */
        fun asImageViewer(
            srcView: ImageView?, currentPosition: Int, urls: List<Any?>?,
            srcViewUpdateListener: OnSrcViewUpdateListener?, imageLoader: XPopupImageLoader?
        ): ImageViewerPopupView = asImageViewer(
            srcView, currentPosition, urls ?: emptyList(), false, true, -1, -1, -1, true,
            android.graphics.Color.BLACK, srcViewUpdateListener, imageLoader, null
        )

        /**
         * Full-screen viewer with every option: endless paging, the page placeholder (color,
         * stroke and corner radius in px, -1 for the default), the save button and the background.
         */
        fun asImageViewer(
            srcView: ImageView?, currentPosition: Int, urls: List<Any?>, isInfinite: Boolean,
            isShowPlaceHolder: Boolean, placeholderColor: Int, placeholderStroke: Int,
            placeholderRadius: Int, isShowSaveBtn: Boolean, bgColor: Int,
            srcViewUpdateListener: OnSrcViewUpdateListener?, imageLoader: XPopupImageLoader?,
            longPressListener: OnImageViewerLongPressListener?
        ): ImageViewerPopupView {
            val viewer = ImageViewerPopupView(requireNotNull(context) { "no context" })
            viewer.srcView = srcView
            viewer.urls = urls
            viewer.position = currentPosition.coerceIn(0, (urls.size - 1).coerceAtLeast(0))
            viewer.isInfinite = isInfinite
            viewer.showPlaceholder = isShowPlaceHolder
            viewer.placeholderColor = placeholderColor
            viewer.placeholderStroke = placeholderStroke
            viewer.placeholderRadius = placeholderRadius
            viewer.showSaveButton = isShowSaveBtn
            viewer.bgColor = bgColor
            viewer.srcViewUpdateListener = srcViewUpdateListener
            viewer.imageLoader = imageLoader
            viewer.longPressListener = longPressListener
            info.hasShadowBg = false
            viewer.popupInfo = info
            return viewer
        }
    }
}
