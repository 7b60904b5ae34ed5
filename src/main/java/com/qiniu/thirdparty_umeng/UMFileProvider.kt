/*
 * Declares a FileProvider subclass whose companion holds a module-internal, mutable authority
 * string shared by all instances.
 */
package com.qiniu.thirdparty_umeng

import androidx.core.content.FileProvider

class UMFileProvider : FileProvider() {
  companion object {
    internal var authority: String = ""
  }

}
