/*
 * Holds one operation menu entry's display data and orders entries by index.
 */
package com.qiniu.upd.module_worker

import androidx.annotation.DrawableRes

class OperationMenu(
    var type: MenuType,
    var tittle: String,
    var desc: String,
    var enable: Boolean,
    @DrawableRes var iconRes: Int,
    var income: String = "",
    /**
     * 在列表中期望的位置，从 0 开始
     */
    var index: Int = 0,
) : Comparable<OperationMenu> {

    var actionStr: String = ""

    /**
     * Subtracting indexes puts a lower index first; equal indexes compare as 0.
     */
    override fun compareTo(other: OperationMenu): Int {
        return index - other.index
    }

}
