package multitype

import com.chad.library.adapter.base.BaseProviderMultiAdapter
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import provider.ItemProvider

/** A list of items of several classes, each bound by the [ItemProvider] added for its class. */
open class NoticeMultiAdapter : BaseProviderMultiAdapter<Any>() {

    private val classes = mutableListOf<Class<*>>()

    /** Binds the items of [cls] with [provider]; [tag] names the kind and may be null. */
    fun <T> addItemProvider(cls: Class<T>, provider: ItemProvider<T>, tag: Any?) {
        val type = classes.size
        classes += cls
        addItemProvider(object : BaseItemProvider<Any>() {
            override val itemViewType: Int = type
            override val layoutId: Int
                get() = provider.getLayoutId()

            override fun convert(helper: BaseViewHolder, item: Any) {
                provider.context = context
                provider.convert(helper, cls.cast(item)!!)
            }
        })
    }

    override fun getItemType(data: List<Any>, position: Int): Int =
        classes.indexOfFirst { it.isInstance(data[position]) }
}
