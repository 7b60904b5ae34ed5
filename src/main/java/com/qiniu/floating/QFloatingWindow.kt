package com.qiniu.floating

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PixelFormat
import android.graphics.Rect
import android.os.Build
import android.provider.Settings
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.qiniu.floating.uitls.DisplayUtils
import kotlin.math.abs

/**
 * A window of the app's own, added to the WindowManager as a system overlay (so it stays over
 * other apps), showing getLayoutID(). It is created hidden and appears with show(); it can be
 * dragged within its borders and settles as its SidePattern says.
 */
abstract class QFloatingWindow {
    private var windowManager: WindowManager? = null
    private var view: View? = null
    private var params: WindowManager.LayoutParams? = null
    private var config: QFloatConfig? = null

    abstract fun getLayoutID(): Int

    fun isCreated(): Boolean = view != null

    /**
     * Adds the window, hidden. callback(false, reason) when the overlay permission is missing or
     * the window manager refuses it.
     */
    fun create(activity: AppCompatActivity, config: QFloatConfig, callback: (created: Boolean, message: String) -> Unit) {
        if (isCreated()) {
            callback(true, "already created")
            return
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(activity)) {
            callback(false, "no permission to draw over other apps")
            return
        }
        try {
            val context = activity.applicationContext
            val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val v = LayoutInflater.from(context).inflate(getLayoutID(), FrameLayout(context), false)
            val lp = WindowManager.LayoutParams().apply {
                type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                } else {
                    @Suppress("DEPRECATION")
                    WindowManager.LayoutParams.TYPE_PHONE
                }
                format = PixelFormat.RGBA_8888
                flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                gravity = Gravity.START or Gravity.TOP
                width = if (config.matchWidth) WindowManager.LayoutParams.MATCH_PARENT else v.layoutParams.width
                height = if (config.matchHeight) WindowManager.LayoutParams.MATCH_PARENT else v.layoutParams.height
            }
            // The start position: the gravity and offsets on the screen, then kept in the borders.
            v.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            val w = if (lp.width > 0) lp.width else v.measuredWidth
            val h = if (lp.height > 0) lp.height else v.measuredHeight
            val start = Rect()
            val screen = Rect(0, 0, DisplayUtils.getScreenWidth(context), DisplayUtils.getScreenHeight(context))
            Gravity.apply(config.gravity, w, h, screen, config.offsetX, config.offsetY, start)
            lp.x = clampX(config, start.left, w)
            lp.y = clampY(config, start.top, h)
            v.visibility = View.INVISIBLE
            wm.addView(v, lp)
            this.windowManager = wm
            this.view = v
            this.params = lp
            this.config = config
            v.addOnLayoutChangeListener(::onLayoutChange)
            if (config.dragEnable) {
                v.setOnTouchListener(DragListener(ViewConfiguration.get(context).scaledTouchSlop))
            }
            callback(true, "")
        } catch (e: Exception) {
            callback(false, e.message ?: e.toString())
        }
    }

    fun show() {
        val v = view ?: return
        v.visibility = View.VISIBLE
        config?.animator?.let {
            it.setTarget(v)
            it.start()
        }
    }

    private fun clampX(config: QFloatConfig, x: Int, w: Int) = maxOf(config.leftBorder, minOf(x, config.rightBorder - w))

    private fun clampY(config: QFloatConfig, y: Int, h: Int) = maxOf(config.topBorder, minOf(y, config.bottomBorder - h))

    private fun update(x: Int, y: Int) {
        val v = view ?: return
        val lp = params ?: return
        val c = config ?: return
        lp.x = clampX(c, x, v.width)
        lp.y = clampY(c, y, v.height)
        windowManager?.updateViewLayout(v, lp)
    }

    /** A size change keeps the layoutChangedGravity point of the window where it was. */
    private fun onLayoutChange(
        v: View, left: Int, top: Int, right: Int, bottom: Int,
        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
    ) {
        val lp = params ?: return
        val c = config ?: return
        val oldW = oldRight - oldLeft
        val oldH = oldBottom - oldTop
        val newW = right - left
        val newH = bottom - top
        if (oldW == 0 && oldH == 0 || oldW == newW && oldH == newH) return
        val moved = Rect()
        Gravity.apply(c.layoutChangedGravity, newW, newH, Rect(lp.x, lp.y, lp.x + oldW, lp.y + oldH), moved)
        v.post { update(moved.left, moved.top) }
    }

    private inner class DragListener(private val touchSlop: Int) : View.OnTouchListener {
        private var downX = 0f
        private var downY = 0f
        private var startX = 0
        private var startY = 0
        private var dragging = false

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            val lp = params ?: return false
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    downX = event.rawX
                    downY = event.rawY
                    startX = lp.x
                    startY = lp.y
                    dragging = false
                }
                MotionEvent.ACTION_MOVE -> {
                    val dx = event.rawX - downX
                    val dy = event.rawY - downY
                    if (abs(dx) > touchSlop || abs(dy) > touchSlop) dragging = true
                    if (dragging) update(startX + dx.toInt(), startY + dy.toInt())
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    val c = config ?: return true
                    if (!dragging) {
                        if (event.action == MotionEvent.ACTION_UP) v.performClick()
                    } else if (c.sidePattern == SidePattern.RESULT_HORIZONTAL) {
                        val toLeft = lp.x + v.width / 2 < (c.leftBorder + c.rightBorder) / 2
                        update(if (toLeft) c.leftBorder else c.rightBorder - v.width, lp.y)
                    }
                }
            }
            return true
        }
    }
}
