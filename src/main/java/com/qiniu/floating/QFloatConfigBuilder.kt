package com.qiniu.floating

import android.animation.Animator
import android.view.Gravity

/**
 * The settings of a floating window, made by QFloatConfigBuilder. The borders are screen
 * coordinates that the window's edges stay within.
 */
class QFloatConfig internal constructor(
    val showPattern: ShowPattern,
    val sidePattern: SidePattern?,
    val dragEnable: Boolean,
    val gravity: Int,
    val offsetX: Int,
    val offsetY: Int,
    val layoutChangedGravity: Int,
    val leftBorder: Int,
    val rightBorder: Int,
    val topBorder: Int,
    val bottomBorder: Int,
    val matchWidth: Boolean,
    val matchHeight: Boolean,
    val animator: Animator?
)

class QFloatConfigBuilder {
    private var showPattern = ShowPattern.ALL_TIME
    private var sidePattern: SidePattern? = null
    private var dragEnable = false
    private var gravity = Gravity.START or Gravity.TOP
    private var offsetX = 0
    private var offsetY = 0
    private var layoutChangedGravity = Gravity.START or Gravity.TOP
    private var leftBorder = 0
    private var rightBorder = Int.MAX_VALUE
    private var topBorder = 0
    private var bottomBorder = Int.MAX_VALUE
    private var matchWidth = false
    private var matchHeight = false
    private var animator: Animator? = null

    fun setShowPattern(pattern: ShowPattern) = apply { showPattern = pattern }

    fun setSidePattern(pattern: SidePattern) = apply { sidePattern = pattern }

    fun setDragEnable(enable: Boolean) = apply { dragEnable = enable }

    /** Where the window starts: a Gravity, and offsets from that side as Gravity.apply takes them. */
    fun setGravity(gravity: Int, offsetX: Int, offsetY: Int) = apply {
        this.gravity = gravity
        this.offsetX = offsetX
        this.offsetY = offsetY
    }

    /** Which point of the window stays put when its content changes size. */
    fun setLayoutChangedGravity(gravity: Int) = apply { layoutChangedGravity = gravity }

    fun setBorder(left: Int, right: Int, top: Int, bottom: Int) = apply {
        leftBorder = left
        rightBorder = right
        topBorder = top
        bottomBorder = bottom
    }

    fun setMatchParent(width: Boolean, height: Boolean) = apply {
        matchWidth = width
        matchHeight = height
    }

    /** Played on the window's view when it shows; null for none. */
    fun setAnimator(animator: Animator?) = apply { this.animator = animator }

    fun build() = QFloatConfig(
        showPattern, sidePattern, dragEnable, gravity, offsetX, offsetY, layoutChangedGravity,
        leftBorder, rightBorder, topBorder, bottomBorder, matchWidth, matchHeight, animator
    )
}
