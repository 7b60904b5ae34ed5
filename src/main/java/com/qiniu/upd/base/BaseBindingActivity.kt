/*
 * Builds the view binding after BaseActivity.onCreate has run TheRouter.inject, makes it the
 * content view, then calls initView; binding is unset until then.
 */
package com.qiniu.upd.base

import android.os.Bundle
import androidx.viewbinding.ViewBinding
import com.qiniu.qbaseframe.ViewBindingProvider

abstract class BaseBindingActivity<T : ViewBinding> : BaseActivity(),
    ViewBindingProvider<T> {
    override lateinit var binding: T

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = injectViewBinding(this, null)
        setContentView(binding.root)
        initView()
    }

    protected abstract fun initView()
}
