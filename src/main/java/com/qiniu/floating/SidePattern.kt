package com.qiniu.floating

/**
 * Where a dragged window settles. RESULT_HORIZONTAL: on the nearer of the left and right borders.
 */
enum class SidePattern {
    RESULT_HORIZONTAL
}
