package com.live.voice_room.bussness.live.view.widget.tab

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import com.live.voice_room.bussness.live.data.bean.LivePersonList

/**
 * The public-screen message field: besides the typed text it holds the people named with "@",
 * each written into the text as "@nickname ". Deleting a name from the text drops that person.
 */
class MessageEditText @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
) : AppCompatEditText(context, attrs) {

    /** The people named so far, in the order they were added. */
    val addNameList: MutableList<LivePersonList.LivePerson> = mutableListOf()

    init {
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                val text = s?.toString().orEmpty()
                addNameList.removeAll { !text.contains(tag(it)) }
            }
        })
    }

    /** Names [person]: appends "@nickname " to the text, once per person. */
    fun addNameItem(person: LivePersonList.LivePerson) {
        if (addNameList.any { it.userId == person.userId }) return
        addNameList.add(person)
        append(tag(person))
    }

    /** Forgets the named people. */
    fun clearData() {
        addNameList.clear()
    }

    /** The text without the "@nickname " names, trimmed. */
    val realText: String
        get() {
            var text = text?.toString().orEmpty()
            addNameList.forEach { text = text.replace(tag(it), "") }
            return text.trim()
        }

    private fun tag(person: LivePersonList.LivePerson): String = "@${person.nickname} "
}
