/*
 * Declares an empty singleton object with no members or state.
 */
package com.qiniu.upd.base.manager

object AppWorkModelManager
