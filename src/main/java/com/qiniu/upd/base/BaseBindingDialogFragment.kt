/*
 * Creates the view binding in onCreateView from the context and container and returns its root;
 * binding stays unset until then.
 */
package com.qiniu.upd.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import com.qiniu.qbaseframe.ViewBindingProvider

open class BaseBindingDialogFragment<T : ViewBinding> : BaseDialogFragment(),
    ViewBindingProvider<T> {
    override lateinit var binding: T

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = injectViewBinding(requireContext(), container)
        return binding.root
    }

    /**
     * Returns -1 in place of a layout id, since the view comes from the binding.
     */
    override fun requestLayoutID(): Int {
        return -1
    }
}
