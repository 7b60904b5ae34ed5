/*
 * Holds the loading flag and toast channel that attachOwner connects to a screen.
 */
package com.qiniu.qbaseframe.vm

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.channels.Channel

/**
 * Base view model. Its loading state and toast messages reach the owner joined by attachOwner.
 */
open class QViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * attachOwner observes this and calls showLoading with each value.
     */
    val loading = MutableLiveData<Boolean>()

    /**
     * Each message is shown once, by the owner that takes it.
     */
    val toast = Channel<String>(Channel.BUFFERED)

    fun appContext(): Context = getApplication()
}
