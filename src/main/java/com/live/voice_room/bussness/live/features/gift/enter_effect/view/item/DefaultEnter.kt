/*
 * Builds the standard enter notice row for an audience member. It inflates a layout, casts the
 * data to AudienceEnterNotice and writes a decorated nickname into the name text, then slides the
 * row in sideways and attaches it to the root view. ellipsizeName shortens the nickname before
 * buildSpannableName adds leading image spans, one per placeholder space, in list order.
 */
package com.live.voice_room.bussness.live.features.gift.enter_effect.view.item

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.TextView
import com.fengyou.books.R
import com.live.voice_room.bussness.live.data.imresult.AudienceEnterNotice
import com.live.voice_room.bussness.live.features.gift.enter_effect.view.EnterFlashView
import app.ui.enter.EnterViewPositioner
import app.spans.RemoteImageSpan
import app.spans.SpanFactory
import we.DensityUtils
import utils.LanguageUtils

class DefaultEnter<T> : EnterViewPositioner<T>() {

    /**
     * Overwritten on every createEnterView call, so it holds the context of the most recent row
     * built.
     */
    var context: Context? = null

    override fun createEnterView(context: Context, rootView: ViewGroup, data: T): View {

        this.context = context
        val contentView = View.inflate(context, R.layout.item_live_enter_guard, null)
        // T is unchecked here, so callers must pass an AudienceEnterNotice; any other type throws
        // ClassCastException.
        val apply = data as AudienceEnterNotice


        val enterFlashView =
            contentView.findViewById<EnterFlashView>(R.id.enterFlashView)
        val nameTv =
            contentView.findViewById<TextView>(R.id.nameTv)

        contentView.apply {
            // The guardian icon and its scale are passed only when isRoomGuardian is 1 and
            // userMedal is present; otherwise null and 0f are passed, and buildSpannableName then
            // adds no guardian image.
            nameTv.text = buildSpannableName(
                contentView.context, ellipsizeName(contentView.context, apply.nickname, 6), apply.wealthLevel,
                if (apply.isRoomGuardian == 1 && apply.userMedal != null) apply.userMedal!!.guarIcon else null,
                if (apply.isRoomGuardian == 1 && apply.userMedal != null) apply.userMedal!!.guarAnimScaleRate else 0f
            )
        }


        // The X offset runs from one parent width to 0, or from minus one parent width in RTL, so
        // the row enters from the trailing edge over 500 ms; Y stays at 0.
        val translateAnimation =
            TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, if (LanguageUtils.isRtl()) -1f else 1f,
                Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f
            )
        translateAnimation.duration = 500 // 动画时长
        translateAnimation.setAnimationListener(
            ShowAnimViewListener(
                enterFlashView,
                apply,
                contentView,
                rootView,
                this@DefaultEnter
            )
        )
        contentView.startAnimation(translateAnimation)
        attachEnterView(rootView, contentView)
        return contentView
    }

    fun buildSpannableName(
        context: Context,
        name: String,
        wealthLevel: Int,
        guarLv: String?,
        scaleRate: Float
    ): SpannableString {
        val newName = StringBuffer(name)
        // The guardian span is inserted at index 0, so it comes before every wealth span.
        val spanList = SpanFactory.getSpansForWealth(context, wealthLevel, 0)
        if (!guarLv.isNullOrEmpty()) {
            // Width is 20dp scaled by scaleRate and height is a fixed 20dp; with scaleRate 1.5 and
            // 20dp = 60px, the icon is 90px by 60px.
            val remoteImageSpan =
                RemoteImageSpan(
                    context, guarLv,
                    (DensityUtils.dp2px(20f) * scaleRate).toInt(),
                    DensityUtils.dp2px(20f)
                )
            spanList.add(0, remoteImageSpan)
        }
        // One placeholder space is prepended per span. Two spans and "Amy" give "  Amy", with span
        // 0 on [0,1) and span 1 on [1,2).
        spanList.forEach {
            newName.insert(0, " ")
        }
        val spannableString = SpannableString(newName)
        spanList.forEachIndexed { index, span ->
            spannableString.setSpan(span, index, index + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return spannableString

    }

    /**
     * A null or empty name, or a maxLen of zero or less, yields "". A longer name keeps maxLen-1
     * characters inside the str_ellipsis format: "Alexandra" with maxLen 6 keeps "Alexa". Names no
     * longer than maxLen are returned unchanged.
     */
    fun ellipsizeName(context: Context, name: String?, maxLen: Int): String {
        if (name.isNullOrEmpty() || maxLen <= 0) {
            return ""
        }
        return if (maxLen < name.length) {
            val format = context.getString(R.string.str_ellipsis)
            val content = name.substring(0, maxLen - 1)
            String.format(format, content)
        } else {
            name
        }
    }
}
