/*
 * Builds each row holder by reading VB from the subclass's declared type arguments and inflating
 * it through ViewBindingExt, then passes those binding-typed holders to convertViewBindHolder.
 */
package com.qiniu.qbaseframe.adapter

import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import com.qiniu.qbaseframe.ViewBindingExt
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * Rows made from the view binding VB, the second type argument of the subclass, so no layout id
 * is needed.
 */
abstract class QRecyclerViewBindAdapter<T, VB : ViewBinding> : QRecyclerAdapter<T>() {

    abstract fun convertViewBindHolder(helper: QRecyclerViewBindHolder<VB>, item: T)

    @Suppress("UNCHECKED_CAST")
    override fun convert(holder: QRecyclerViewHolder, item: T) {
        // The cast holds for data rows because onCreateDefViewHolder only returns
        // QRecyclerViewBindHolder.
        convertViewBindHolder(holder as QRecyclerViewBindHolder<VB>, item)
    }

    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): QRecyclerViewHolder {
        var cls: Class<*> = javaClass
        // Climbs to the class that extends QRecyclerViewBindAdapter directly: for B : A and A :
        // QRecyclerViewBindAdapter<User, ItemUserBinding>, it stops at A, whose generic superclass
        // gives ItemUserBinding at index 1.
        while (cls.superclass != QRecyclerViewBindAdapter::class.java) cls = cls.superclass
        val type = cls.genericSuperclass as ParameterizedType
        val bindingType = type.actualTypeArguments[1]
        // ViewBindingExt inflates the first type argument of what it is given.
        val onlyBinding = object : ParameterizedType {
            override fun getActualTypeArguments(): Array<Type> = arrayOf(bindingType)
            override fun getRawType(): Type = type.rawType
            override fun getOwnerType(): Type? = null
        }
        val binding = ViewBindingExt.create<VB>(onlyBinding, parent, parent.context, false)
        return QRecyclerViewBindHolder(binding, binding.root)
    }
}
