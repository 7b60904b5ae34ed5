/*
 * Lets an implementer build its view binding by reflection. injectViewBinding takes the
 * ViewBinding type argument from the class's parameterized superclass, or from the grandparent's
 * when the direct superclass has no type arguments, and passes it to ViewBindingExt.create.
 */
package com.qiniu.qbaseframe

import android.content.Context
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import java.lang.reflect.ParameterizedType

/**
 * 视图绑定代理
 */
interface ViewBindingProvider<T: ViewBinding> {

    /**
     * 视图绑定
     */
    var binding :T

    /**
     * 注入视图绑定，默认使用反射创建。
     */
    fun injectViewBinding(context : Context, container : ViewGroup?):T{
        // 当前类未带泛型参数时，退回到父类的泛型声明
        val superClass = javaClass.genericSuperclass.takeIf { it is ParameterizedType }
            ?: javaClass.superclass!!.genericSuperclass
        // assert only runs when JVM assertions are enabled, so a null superclass normally fails at
        // the cast below instead.
        assert(superClass != null)
        return ViewBindingExt.create(superClass as ParameterizedType ,container, context, false) as T
    }


}
