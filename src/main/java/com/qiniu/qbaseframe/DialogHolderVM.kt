/*
 * ViewModel that keeps a dialog's listener and cancelable flag.
 */
package com.qiniu.qbaseframe

import androidx.lifecycle.ViewModel

/**
 * dialog专用的可以持有状态的viewmodel
 */
class DialogHolderVM : ViewModel(){
    var listener : QDialog.DialogInterface? = null
    var _cancelable = true

}
