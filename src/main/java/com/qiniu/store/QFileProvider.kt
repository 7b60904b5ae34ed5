/*
 * Empty FileProvider subclass; QStore builds its authority from this class's simple name.
 */
package com.qiniu.store

import androidx.core.content.FileProvider

class QFileProvider : FileProvider()
