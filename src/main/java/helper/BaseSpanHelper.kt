package helper

import com.chad.library.adapter.base.binder.QuickItemBinder
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fengyou.books.R

/**
 * Base of the public screen's row binders: a row of type [T] inflated from [getLayoutId]. A row
 * names its layout by overriding either [getLayoutId] or [getLayoutRes]; the plain text row's
 * layout is the default.
 */
abstract class BaseSpanHelper<T> : QuickItemBinder<T>() {

    override fun getLayoutId(): Int = getLayoutRes()

    /** Fills the row of [data]; each row binder draws its own kind. */
    override fun convert(holder: BaseViewHolder, data: T) {
    }

    open fun getLayoutRes(): Int = R.layout.widget_live_public_screen_item
}
