/*
 * Empty subclass of the Meizu push receiver, inheriting all of its behavior.
 */
package com.qiniu.thirdparty_umeng

import org.android.agoo.mezu.MeizuPushReceiver

class MfrMzMessageReceiver : MeizuPushReceiver()
