/*
 * Holds the latest download ratio for the progress dialog. postValue lets any thread report
 * progress, and the value is delivered on the main thread.
 */
package com.qiniu.upd.bzcomp_updater

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.qiniu.qbaseframe.vm.QViewModel

class UpdateProgressVM(application: Application) : QViewModel(application) {
    val ratioLiveData = MutableLiveData<Double>()
    
    fun onUpdateProgress(ratio: Double) {
        ratioLiveData.postValue(ratio)
    }
}
