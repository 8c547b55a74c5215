/*
 * Shows a preview header for one chosen dress-up item and keeps the list of selected medals shown
 * in three slots. initView picks a preview area by type and fills it with defaults. The caller
 * then pushes the chosen item through setAvatarData, setPreviewAvatarData, setBubble or
 * setCarData, and each of these rewrites the matching child views. Both setMedalData overloads
 * change medalSrcList and then redraw the tip text and the three medal slots from it, and a tap on
 * a filled slot passes its bean to listener. Views are looked up by id on every call, so the
 * layout must already be inflated, which only the two-argument constructor does.
 */
package com.live.voice_room.bussness.user.personalized.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.fengyou.books.R
import com.live.voice_room.bussness.user.personalized.data.bean.PersonalizedBean
import com.live.voice_room.bussness.user.userInfo.data.bean.HeadimgInfo
import com.live.voice_room.common.widget.Mp4AlphaPlayView
import com.live.voice_room.common.widget.NobleHeaderImageView
import nk.UserSession as LoginManager
import we.DensityUtils
import image.ImageLoader

class PersonalizedHeaderView : ConstraintLayout {
    /**
     * Receives taps on filled medal slots; while it is null, taps are ignored.
     */
    var listener: MedalClickListener? = null
    private var currType = 1

    /**
     * Selected medals in display order; the first three fill medalImg1 to medalImg3, and any extra
     * items are kept but not shown.
     */
    private val medalSrcList = mutableListOf<PersonalizedBean>()
    /**
     * Returns the backing list itself, so edits made through it change medalSrcList without
     * redrawing the slots or the tip.
     */
    val medalData: MutableList<PersonalizedBean> get() = medalSrcList

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // Only this constructor inflates the layout, and every findViewById call below depends on
        // that.
        inflate(context, R.layout.user_view_personalized_dress_header, this)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * 按装扮类型显示对应的预览区域
     */
    fun initView(type: Int) {
        this.currType = type
        // Type 1 shows the avatar with the signed-in user's picture and no decoration. Type 2
        // shows the car area with its empty placeholder. Types 3 and 4 only reveal the chat area
        // and the bubble area. Any other type changes nothing except currType.
        when (type) {
            1 -> {
                findViewById<NobleHeaderImageView>(R.id.avatarView).visibility = View.VISIBLE
                setAvatarData(null, LoginManager.getUserAvatar())
            }
            2 -> {
                findViewById<FrameLayout>(R.id.layout_car).visibility = View.VISIBLE
                setCarData(null)
            }
            3 -> {
                findViewById<ConstraintLayout>(R.id.layout_chat).visibility = View.VISIBLE
            }
            4 -> {
                findViewById<FrameLayout>(R.id.fl_bubble).visibility = View.VISIBLE
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Drops the car preview, including any Mp4AlphaPlayView added by setCarData, when this
        // view leaves the window.
        findViewById<FrameLayout>(R.id.layout_car).removeAllViews()
    }

    fun setAvatarData(personalizedBean: PersonalizedBean?, headUrl: String?) {
        // A bean with neither animationFile nor iconFile counts as no decoration, so the avatar is
        // drawn plain.
        if (personalizedBean == null || (personalizedBean.animationFile.isEmpty() && personalizedBean.iconFile.isEmpty())) {
            findViewById<NobleHeaderImageView>(R.id.avatarView).setNobleType(null, headUrl)
        } else {
            val headimgInfo = HeadimgInfo()
            // Expiry comes from the bean's validEndTime; icon is fed animationFile and imgUrl is
            // fed iconFile.
            headimgInfo.expiredTime = personalizedBean.validEndTime
            headimgInfo.icon = personalizedBean.animationFile
            headimgInfo.imgUrl = personalizedBean.iconFile
            findViewById<NobleHeaderImageView>(R.id.avatarView).setNobleType(headimgInfo, headUrl)
        }
    }

    /**
     * Same as setAvatarData, except the expiry is the fixed constant below instead of the bean's
     * validEndTime.
     */
    fun setPreviewAvatarData(personalizedBean: PersonalizedBean?, headUrl: String?) {
        if (personalizedBean == null || (personalizedBean.animationFile.isEmpty() && personalizedBean.iconFile.isEmpty())) {
            findViewById<NobleHeaderImageView>(R.id.avatarView).setNobleType(null, headUrl)
        } else {
            val headimgInfo = HeadimgInfo()
            headimgInfo.expiredTime = 99999999999999999
            headimgInfo.icon = personalizedBean.animationFile
            headimgInfo.imgUrl = personalizedBean.iconFile
            findViewById<NobleHeaderImageView>(R.id.avatarView).setNobleType(headimgInfo, headUrl)
        }
    }

    fun setBubble(personalized: PersonalizedBean) {
        // An empty iconFile falls back to the default bubble image; otherwise the background is
        // loaded from animationFile.
        if (personalized.iconFile.isEmpty()) {
            findViewById<FrameLayout>(R.id.fl_bubble).setBackgroundResource(R.mipmap.ic_bubble_default_big)
        } else {
            ImageLoader.loadBackground(
                context,
                findViewById<FrameLayout>(R.id.fl_bubble),
                personalized.animationFile,
                0
            )
        }
    }

    /**
     * The last MP4 car player created, kept so the next setCarData call can stop it before its
     * container is cleared.
     */
    private var carMp4View: Mp4AlphaPlayView? = null
    fun setCarData(car: String?) {
        // Stopping the old player and removing the old children first means each call leaves at
        // most one preview in layout_car.
        carMp4View?.stopPlay()
        findViewById<FrameLayout>(R.id.layout_car).removeAllViews()
        // A null or empty car shows centred hint text instead of a preview.
        if (car.isNullOrEmpty()) {
            val textView = AppCompatTextView(context).apply {
                layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    gravity = Gravity.CENTER
                }
                setTextColor(ContextCompat.getColor(context, R.color.color_text_white_trans_40))
                textSize = 14F
                text = context.getString(R.string.str_empty_use_car)
            }
            findViewById<FrameLayout>(R.id.layout_car).addView(textView)
        } else {
            if (ImageLoader.isMp4AnimUrl(car)) {
                carMp4View = Mp4AlphaPlayView(context)
                // The container width follows the player: 130dp when isUseV1PlayUrl accepts the
                // url, match-parent otherwise.
                findViewById<FrameLayout>(R.id.layout_car).layoutParams =
                    findViewById<FrameLayout>(
                        R.id.layout_car
                    ).layoutParams.apply {
                        width = if (carMp4View?.isUseV1PlayUrl(car) == true) {
                            DensityUtils.dp2px(130f)
                        } else {
                            ViewGroup.LayoutParams.MATCH_PARENT
                        }
                    }

                findViewById<FrameLayout>(R.id.layout_car)?.addView(carMp4View)
                carMp4View?.playAlphaMp4Anim(car, Integer.MAX_VALUE, isCenterShow = true)
            } else if (ImageLoader.isImgLinkerUrl(car)) {
                val img = ImageView(context)
                img.layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    gravity = Gravity.CENTER
                }
                img.scaleType = ImageView.ScaleType.CENTER_INSIDE
                ImageLoader.loadImage(context, img, car, 0)
                findViewById<FrameLayout>(R.id.layout_car).addView(img)
            }
        }
    }

    /**
     * Adds or removes one medal, then redraws the tip and all three slots from the updated list.
     */
    fun setMedalData(medalPath: PersonalizedBean, isSelected: Boolean) {
        if (isSelected) {
            // There is no duplicate check, so selecting the same bean twice stores it twice.
            medalSrcList.add(medalPath)
        } else {
            // remove drops only the first element equal to medalPath.
            medalSrcList.remove(medalPath)
        }
        // Free-slot count for the tip, clamped at zero: 2 medals give 1, and 4 medals give 0.
        val emptyNum = 3 - medalSrcList.size
        if (emptyNum < 0) {
            findViewById<TextView>(R.id.tv_medal_tip).text =
                context.getString(R.string.format_medal_num, 0.toString())
        } else {
            findViewById<TextView>(R.id.tv_medal_tip).text =
                context.getString(R.string.format_medal_num, emptyNum.toString())
        }

        val imgList = mutableListOf(
            findViewById<ImageView>(R.id.medalImg1),
            findViewById<ImageView>(R.id.medalImg2),
            findViewById<ImageView>(R.id.medalImg3)
        )
        // Slot i shows medal i when the list has one; otherwise it gets the add placeholder and
        // its image is cleared.
        imgList?.forEachIndexed { index: Int, imageView: ImageView ->
            if (medalSrcList.size > index) {
                // Clearing the placeholder background lets only the loaded icon show.
                imageView.setBackgroundResource(0)
                ImageLoader.loadImage(context,imageView,medalSrcList[index].iconFile)
                imageView.setOnClickListener {
                    // The index is checked again at tap time because a slot keeps its listener
                    // after the list shrinks; a tap on such a slot then does nothing.
                    if (index < medalSrcList.size) {
                        listener?.onMedalClick(medalSrcList[index])
                    }
                }
            } else {
                imageView.setBackgroundResource(R.mipmap.ic_medal_add)
                imageView.setImageResource(0)
            }
        }
    }

    /**
     * Replaces the whole selection. The list is cleared, then either the tip resets to 3 and all
     * slots become placeholders, or each item is re-added through the single-item overload, which
     * redraws once per item.
     */
    fun setMedalData(medalList: MutableList<PersonalizedBean>?) {
        medalSrcList.clear()
        if (medalList.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_medal_tip).text =
                context.getString(R.string.format_medal_num, 3.toString())
            val imgList = mutableListOf(
                findViewById<ImageView>(R.id.medalImg1),
                findViewById<ImageView>(R.id.medalImg2),
                findViewById<ImageView>(R.id.medalImg3)
            )
            imgList?.forEachIndexed { index: Int, imageView: ImageView ->
                imageView.setBackgroundResource(R.mipmap.ic_medal_add)
                imageView.setImageResource(0)
            }
        } else {
            medalList.forEach {
                setMedalData(it, true)
            }
        }

    }

    /**
     * Implemented by the host to react to a tap on a filled medal slot.
     */
    interface MedalClickListener {
        fun onMedalClick(data: PersonalizedBean)
    }
}
