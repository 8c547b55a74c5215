/*
 * Wraps a PublishEditText with a character counter shown as "current/max" and passes topic events
 * to an outer listener. After every text change the counter is recomputed and the outer listener's
 * onTopicInserted is called, so that callback fires on any edit. Topic removal is forwarded from
 * the edit text's own listener. replaceOrAddTopic removes the topic for a null or empty string and
 * otherwise hands the string to the edit text.
 */
package com.live.voice_room.bussness.square.ui.widget

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.fengyou.books.R
import com.fengyou.books.R.id as ViewIds

class PublishEditView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Optional outer callback. It gets onTopicInserted after each text change and onTopicRemoved
     * when the edit text reports a removal.
     */
    var listener: PublishEditText.TopicListener? = null

    init {
        inflate(context, R.layout.square_widget_publish_edit_view, this)
        initView()
    }

    private fun initView() {


        findViewById<PublishEditText>(ViewIds.contentEt).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The counter measures what getInputValue(false) returns, not the Editable s.
                val textValue = findViewById<PublishEditText>(ViewIds.contentEt).getInputValue(false)
                findViewById<TextView>(ViewIds.countTv).text =
                    textValue.length.toString() + "/" + findViewById<PublishEditText>(ViewIds.contentEt).maxLength
                listener?.onTopicInserted()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        // The inner insert callback is left empty, so the outer onTopicInserted comes only from
        // afterTextChanged above.
        findViewById<PublishEditText>(ViewIds.contentEt).listener =
            object : PublishEditText.TopicListener {
                override fun onTopicInserted() {

                }

                override fun onTopicRemoved() {
                    listener?.onTopicRemoved()
                }

            }

        val maxLengthValue = findViewById<PublishEditText>(ViewIds.contentEt).maxLength;
        // Initial counter before any input, e.g. "0/200" when maxLength is 200.
        findViewById<TextView>(ViewIds.countTv).text = "0/${maxLengthValue}"
    }

    fun getInputValue(): String {
        return findViewById<PublishEditText>(ViewIds.contentEt).getInputValue()
    }

    fun replaceOrAddTopic(topic: String?) {
        // Null or empty removes any topic; any other string is passed to the edit text's
        // replaceOrAddTopic.
        if (topic == null || topic.isEmpty()) {
            findViewById<PublishEditText>(ViewIds.contentEt).removeTopic()
        } else
            findViewById<PublishEditText>(ViewIds.contentEt).replaceOrAddTopic(topic)
    }

}
