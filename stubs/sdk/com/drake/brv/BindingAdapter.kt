// Stand-in for BRV (com.github.liangjingkanji:BRV, JitPack only): a RecyclerView adapter that binds
// models to item layouts by type, with click and bind hooks; only the members the app calls.
package com.drake.brv

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

class BindingAdapter : RecyclerView.Adapter<BindingAdapter.BindingViewHolder>() {
    @PublishedApi
    internal val typePool = LinkedHashMap<Class<*>, Int>()
    private val clickListeners = HashMap<Int, BindingViewHolder.(Int) -> Unit>()
    private var onCreate: (BindingViewHolder.(Int) -> Unit)? = null
    private var onBind: (BindingViewHolder.() -> Unit)? = null

    /**
     * Setting models here only stores a copy and calls no notify method, so the list is not
     * redrawn by this setter alone, unlike BRV, whose setter also notifies the adapter.
     */
    var models: List<Any?>? = null
        set(value) {
            field = value?.toList()
        }

    inline fun <reified M> addType(layout: Int) {
        typePool[M::class.java] = layout
    }

    fun onClick(vararg id: Int, block: BindingViewHolder.(viewId: Int) -> Unit) {
        id.forEach { clickListeners[it] = block }
    }

    fun onCreate(block: BindingViewHolder.(viewType: Int) -> Unit) {
        onCreate = block
    }

    fun onBind(block: BindingViewHolder.() -> Unit) {
        onBind = block
    }

    override fun getItemCount(): Int = models?.size ?: 0

    override fun getItemViewType(position: Int): Int {
        val model = models?.get(position) ?: throw IllegalStateException("no model at $position")
        return typePool.entries.firstOrNull { it.key.isInstance(model) }?.value
            ?: throw NoSuchElementException("no item layout added for ${model.javaClass.name}")
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindingViewHolder {
        val holder = BindingViewHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false))
        clickListeners.forEach { (id, block) ->
            holder.itemView.findViewById<View>(id)?.setOnClickListener { holder.block(id) }
        }
        onCreate?.invoke(holder, viewType)
        return holder
    }

    override fun onBindViewHolder(holder: BindingViewHolder, position: Int) {
        holder.model = models?.get(position)
        onBind?.invoke(holder)
    }

    inner class BindingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @PublishedApi
        internal var model: Any? = null

        @PublishedApi
        internal var viewBinding: ViewBinding? = null

        inline fun <reified M> getModelOrNull(): M? = model as? M

        /** Like BRV: the binding class's static bind(View), called once per holder. */
        inline fun <reified B : ViewBinding> getBindingOrNull(): B? {
            (viewBinding as? B)?.let { return it }
            return runCatching { B::class.java.getMethod("bind", View::class.java).invoke(null, itemView) as B }
                .getOrNull()?.also { viewBinding = it }
        }
    }
}
