/*
 * Builds recycler item holders from the ViewBinding class given as the subclass's second type
 * argument. create(viewGroup, context) reads that argument by reflection and inflates the binding
 * without attaching it. It wraps the binding and its root in a QRecyclerViewBindHolder and passes
 * that holder to addChildClick. convert later casts each holder back and forwards it to
 * convertViewBindHolder.
 */
package com.qiniu.qbaseframe.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.ParameterizedType

/**
 * 使用viewBinding
 */
abstract class ViewBindingItemProvider<T, R : ViewBinding> : BaseItemProvider<T>() {
    /**
     * 直接重写ViewBinding
     */
    abstract fun convertViewBindHolder(helper: QRecyclerViewBindHolder<R>, data: T, position: Int)
    final override fun layout() = -1

    final override fun convert(helper: QRecyclerViewHolder, data: T, position: Int) {
        // The cast checks only the holder class; R is unchecked at runtime, so holders must come
        // from create().
        convertViewBindHolder(helper as QRecyclerViewBindHolder<R>, data, position)
    }

    /**
     * 用于添加监听事件
     */
    open fun addChildClick(bindHolder: QRecyclerViewBindHolder<R>) {}

    /**
     * ViewBinding
     * 通过反射调用第二个泛型参数的inflate方法.
     *
     * @param sup 带泛型参数的父类
     * @param viewGroup ViewGroup
     * @param context  context
     * @param attach 是否添加到viewGroup
     * @return viewBinding子View
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T : ViewBinding> create(sup: ParameterizedType, viewGroup: ViewGroup?, context: Context, attach: Boolean): T {
        // Index 1 is the binding: for class A : ViewBindingItemProvider<Foo, ItemFooBinding>()
        // this yields ItemFooBinding.
        val type = sup.actualTypeArguments[1] as Class<T>
        var binding: T? = null
        try {
            val method = type.getDeclaredMethod(
                "inflate",
                LayoutInflater::class.java,
                ViewGroup::class.java, Boolean::class.java
            )
            binding = method.invoke(
                null, LayoutInflater.from(context),
                viewGroup, attach
            ) as T
        } catch (e: NoSuchMethodException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        } catch (e: InvocationTargetException) {
            e.printStackTrace()
        }
        // A reflection failure is only printed and leaves binding null, so this line then throws
        // NullPointerException.
        return binding!!
    }

    fun create(viewGroup: ViewGroup?, context: Context): QRecyclerViewBindHolder<R> {
        // The cast below needs a ParameterizedType, which holds when the concrete class directly
        // extends this class with type arguments.
        val type = javaClass.genericSuperclass
        val binding = create<R>(
            type as ParameterizedType, viewGroup,
            context, false
        )
        val holder = QRecyclerViewBindHolder(binding, binding.root)
        // Listeners are added once per created holder, not on each bind.
        addChildClick(holder)
        return holder
    }
}
