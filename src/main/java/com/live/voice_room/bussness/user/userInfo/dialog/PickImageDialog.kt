/*
 * Bottom sheet that lets the user pick an image source: album, camera or, in one mode, deleting
 * the current image. Callers open it through the companion factories, and each one sets the
 * listener and one mode flag before XPopup shows the sheet, so onCreate can read those flags when
 * it lays out the title and buttons. A tap on album, camera or delete first dismisses the sheet
 * and then calls the matching listener method, while cancel only dismisses.
 */
package com.live.voice_room.bussness.user.userInfo.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import com.fengyou.books.R
import com.hray.library.widget.shape.widget.HTextView
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView
import ff.ViewClickUtil

class PickImageDialog(context: Context) : BottomPopupView(context), View.OnClickListener {

    /**
     * Set by every companion factory; if a dialog is built directly and a button is tapped before
     * this is assigned, UninitializedPropertyAccessException is thrown.
     */
    lateinit var listener: OnPickImageListener
    /**
     * Only showApplyAnchor sets this flag; its block in onCreate runs last, so it hides the title
     * and delete button whatever isPick says.
     */
    private var isApplyAnchor = false
    var isCertification = false
    var isPick = false

    interface OnPickImageListener {
        fun onAlbumClick()
        fun onShootClick()
        fun onDeleteClick()
    }

    override fun getImplLayoutId(): Int = R.layout.user_dialog_pick_image

    /**
     * Dismissal comes before the callback, so a listener that opens another screen or sheet does
     * so after this one has started closing; ids not listed here are ignored.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.cancelTv -> {
                dismiss()
            }

            R.id.delTv -> {
                dismiss()
                listener.onDeleteClick()
            }

            R.id.albumTv -> {
                dismiss()
                listener.onAlbumClick()
            }

            R.id.shootTv -> {
                dismiss()
                listener.onShootClick()
            }
        }
    }

    override fun onCreate() {
        super.onCreate()

        // With isPick true the delete row is removed and the title reads album; with false the
        // delete row stays visible under the replace-or-delete title.
        if (isPick) {
            findViewById<TextView>(R.id.titleTv).text = context.getString(R.string.album)
            findViewById<TextView>(R.id.delTv).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.titleTv).text =
                context.getString(R.string.replaceOrDelete)
            findViewById<TextView>(R.id.delTv).visibility = View.VISIBLE
        }

        // Every button, including cancel, routes its taps through ViewClickUtil to onClick above.
        ViewClickUtil.setClickListener(findViewById<TextView>(R.id.delTv), this)
        ViewClickUtil.setClickListener(findViewById<TextView>(R.id.albumTv), this)
        ViewClickUtil.setClickListener(findViewById<TextView>(R.id.shootTv), this)
        ViewClickUtil.setClickListener(findViewById<HTextView>(R.id.cancelTv), this)


        // Runs after the isPick branch, so it overrides that branch's title and delete visibility.
        // The labels name what each button calls: albumTv onAlbumClick, shootTv onShootClick.
        if (isCertification) {
            findViewById<TextView>(R.id.titleTv).visibility = View.GONE
            findViewById<TextView>(R.id.delTv).visibility = View.GONE

            findViewById<TextView>(R.id.albumTv).text = context.getString(R.string.album_upload)
            findViewById<TextView>(R.id.shootTv).text =
                context.getString(R.string.take_photo_upload)

        }

        // Makes the same changes as the certification block, so the result is identical if both
        // flags are true.
        if (isApplyAnchor) {
            findViewById<TextView>(R.id.titleTv).visibility = View.GONE
            findViewById<TextView>(R.id.delTv).visibility = View.GONE

            findViewById<TextView>(R.id.albumTv).text = context.getString(R.string.album_upload)
            findViewById<TextView>(R.id.shootTv).text =
                context.getString(R.string.take_photo_upload)

        }
    }

    companion object {
        @JvmStatic
        fun showDialog(context: Context, listener: OnPickImageListener) {
            PickImageDialog(context).let {
                it.listener = listener
                it.isPick = false
                XPopup.Builder(context)
                    .asCustom(it)
                    .show()
            }
        }

        @JvmStatic
        fun showDialogNotDelete(context: Context, listener: OnPickImageListener) {
            PickImageDialog(context).let {
                it.listener = listener
                it.isPick = true
                XPopup.Builder(context)
                    .asCustom(it)
                    .show()
            }
        }

        @JvmStatic
        fun showCertification(context: Context, listener: OnPickImageListener) {
            // isPick stays false here, so onCreate first shows the delete row and then the
            // certification block hides it again.
            PickImageDialog(context).let {
                it.listener = listener
                it.isCertification = true
                XPopup.Builder(context)
                    .asCustom(it)
                    .show()
            }
        }

        @JvmStatic
        fun showApplyAnchor(context: Context, listener: OnPickImageListener) {
            PickImageDialog(context).let {
                it.listener = listener;
                it.isApplyAnchor = true;
                XPopup.Builder(context)
                    .asCustom(it)
                    .show()
            }

        }
    }

}
