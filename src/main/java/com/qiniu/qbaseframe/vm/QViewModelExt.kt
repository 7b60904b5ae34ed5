/*
 * Wires a QViewModel's loading LiveData and toast channel to a screen, and registers the view
 * model on the screen's lifecycle when it is a LifecycleObserver.
 */
package com.qiniu.qbaseframe.vm

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.launch

/**
 * Joins a view model to its owner: the owner shows its loading state and, while started, its
 * toasts; a view model that is a LifecycleObserver follows the owner's lifecycle.
 */
fun <O> attachOwner(vm: QViewModel, owner: O) where O : LifecycleOwner, O : LoadingObserverView, O : ToastObserverView {
    vm.loading.observe(owner) { owner.showLoading(it) }
    owner.lifecycleScope.launch {
        // The loop is cancelled on stop and restarted on start, so messages sent in between wait
        // in the channel; a channel hands each message to one receiver only.
        owner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            for (msg in vm.toast) owner.showToast(msg)
        }
    }
    if (vm is LifecycleObserver) owner.lifecycle.addObserver(vm)
}

@JvmName("attachOwnerTo")
fun <O> QViewModel.attachOwner(owner: O) where O : LifecycleOwner, O : LoadingObserverView, O : ToastObserverView =
    attachOwner(this, owner)
