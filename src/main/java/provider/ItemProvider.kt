package provider

import android.content.Context
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/** Binds the rows of one item class in a [multitype.NoticeMultiAdapter]. */
abstract class ItemProvider<T> {

    /** The context of the list, set before each bind. */
    lateinit var context: Context

    abstract fun getLayoutId(): Int

    abstract fun convert(holder: BaseViewHolder, item: T)
}
