/*
 * Tracks the app's activities through a lifecycle callback that init registers. It keeps weak
 * references to created activities, the most recently created, started or resumed activity, and a
 * count of resumed activities. One second after each pause it checks the process importance, which
 * updates the foreground flag and calls onHomeCall when the app has left the foreground. The
 * moveTaskToFront functions use that state, plus AppCache.appContext, to bring the task forward,
 * falling back to wakeActivityCall. Call init, and assign AppCache.appContext, before relying on
 * any of this.
 */
package com.qiniu.droidutil

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.util.Log

import androidx.fragment.app.FragmentActivity

import java.lang.ref.WeakReference
import java.util.Stack

import kotlin.coroutines.EmptyCoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 应用的activity 管理器
 */
@SuppressLint("StaticFieldLeak")
object ActivityManager {

    /**
     * Set on every create, start and resume; cleared only when that same activity is destroyed.
     */
    var currentActivity: Activity? = null
        private set

    // 是否已创建过app第一个activity
    private var hasFirstActivityCreated = false

    /**
     * Raised on resume and lowered on pause; moveTaskToFront reads a value above zero as an
     * activity still being resumed.
     */
    private var resumedActivityCount = 0

    /**
     * Invoked once, on the first onActivityCreated after init.
     */
    var firstActivityCreatedCall: () -> Unit = {}

    /**
     * Invoked from the coroutine started in onActivityPaused, which runs on Dispatchers.Default,
     * not the main thread.
     */
    var onHomeCall: () -> Unit = {}

    /**
     * Starts true, is set true on each start, and is recomputed one second after each pause.
     */
    private var isForeground = true

    /**
     * 返回当前app是否在前台
     */
    fun isForeground(): Boolean = isForeground

    // activity栈
    private val activityStack = Stack<WeakReference<Activity>>()


    /**
     * 跟踪activity生命周期
     */
    private class InnerActivityLifecycle : Application.ActivityLifecycleCallbacks {
        override fun onActivityPaused(activity: Activity) {
            resumedActivityCount--
            CoroutineScope(EmptyCoroutineContext).launch {
                try {
                    // Waits before reading the process importance, so the system has time to
                    // update it, for example while another of the app's activities takes over.
                    delay(1000)
                    // 追溯app是否在前台
                    isForeground = isAppOnForeground(activity)
                    // 不在前台触发home事件
                    if (!isForeground()) {
                        onHomeCall()
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }

            }
        }

        override fun onActivityResumed(activity: Activity) {
            resumedActivityCount++
            currentActivity = activity
        }

        override fun onActivityStarted(activity: Activity) {
            currentActivity = activity
            isForeground = true
        }

        override fun onActivityDestroyed(activity: Activity) {
            // Only the current activity clears the pointer, so destroying an activity in the
            // background leaves it in place.
            if (activity == currentActivity) {
                currentActivity = null
            }
            removeActivity(activity)
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

        }

        override fun onActivityStopped(activity: Activity) {

        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            currentActivity = activity
            if (!hasFirstActivityCreated) {
                hasFirstActivityCreated = true
                firstActivityCreatedCall()
            }
            // Skipped when the activity is already in the stack, so an activity is never listed
            // twice.
            pushActivity(activity)
        }

    }

    /**
     * Linear scan comparing referents; entries whose activity has been collected are skipped but
     * stay in the stack.
     */
    private fun findWeakByActivity(activity: Activity): WeakReference<Activity>? {

        for (element in activityStack) {
            if (element.get() != null && element.get() == activity) {
                return element
            }
        }
        return null
    }

    private fun pushActivity(activity: Activity) {

        Log.i("ActivityManager", "当前入栈activity ===>>>${activity.javaClass.simpleName}")

        val weak = findWeakByActivity(activity)
        if (weak == null) {
            activityStack.add(WeakReference(activity))
        }
    }

    fun currentFragmentActivity(): FragmentActivity? {
        return currentActivity as? FragmentActivity
    }

    private fun removeActivity(activity: Activity) {

        Log.i("ActivityManager", "当前出栈activity ===>>>${activity.javaClass.simpleName}")

        for (element in activityStack) {
            if (element.get() != null && element.get() == activity) {
                // Breaking right after removal keeps the fail-fast Stack iterator from advancing
                // over a changed list.
                activityStack.remove(element)
                break
            }
        }
    }

    fun finishAllActivity() {
        if (activityStack.isEmpty()) return
        for (element in activityStack) {
            element.get()?.finish()
        }
        // Cleared here, so the later destroy callbacks of these activities find nothing to remove.
        activityStack.clear()
    }

    /**
     * ActivtiyManager调用初始化方法
     */
    fun init(application: Application) {
        // Register before the first activity is created so the first-activity call and the stack
        // miss nothing.
        application.registerActivityLifecycleCallbacks(InnerActivityLifecycle())
    }


    // hack唤醒，监听下前台
    var wakeActivityCall: (Context) -> Unit = {

    }

    /**
     * 是否app在前台
     *
     * @param context
     * @return
     */
    fun isAppOnForeground(context: Context): Boolean {
        var activityManager = context.applicationContext
            .getSystemService(Context.ACTIVITY_SERVICE) as android.app.ActivityManager
        val packageName = context.applicationContext.packageName

        // A null process list counts as not in the foreground.
        val appProcesses = activityManager.runningAppProcesses ?: return false
        for (appProcess in appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName == packageName
                && appProcess.importance == android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
            ) {
                return true
            }
        }
        return false
    }

    suspend fun moveTaskToFront(taskId: Int) {
        var count = -1
        // Count starts at -1, so there are up to 21 attempts 500 ms apart, about 10.5 seconds,
        // stopping early once the process is foreground with an activity resumed.
        while (count < 20) {
            if (isAppOnForeground(AppCache.appContext) && resumedActivityCount > 0) {
                break
            }
            val am = AppCache.appContext
                .getSystemService(Context.ACTIVITY_SERVICE) as android.app.ActivityManager
            // Asks the system to bring the task forward; this call needs the REORDER_TASKS
            // permission.
            am.moveTaskToFront(taskId, android.app.ActivityManager.MOVE_TASK_WITH_HOME)
            delay(500)
            count++
        }
    }

    /**
     * Returns true from the first two branches; otherwise returns whether an activity exists after
     * the wake attempt. For example, if the app is foreground but resumedActivityCount is 0, it
     * retries the move, wakes if still 0, waits a second, and returns true.
     */
    suspend fun moveTaskToFront(): Boolean {
        try {
            if (isAppOnForeground(AppCache.appContext) && currentActivity != null) {
                // 辅助activity已经前台
                Log.d("CMDRunner", "辅助activity 已经前台1 ${resumedActivityCount}")
                if (resumedActivityCount <= 0) {
                    val taskId = currentActivity!!.taskId
                    moveTaskToFront(taskId)
                }
                if (resumedActivityCount <= 0) {
                    wakeActivityCall(AppCache.appContext)
                    delay(1000)
                }
                return true
            } else if (currentActivity != null && !isAppOnForeground(AppCache.appContext)) {
                // 尝试移动
                val taskId = currentActivity!!.taskId
                moveTaskToFront(taskId)
                Log.d("CMDRunner", " 尝试移动  辅助activity 导前台")
                if (resumedActivityCount <= 0) {
                    wakeActivityCall(AppCache.appContext)
                    delay(1000)
                }
                return true
            } else if (currentActivity == null) {
                Log.d("CMDRunner", " 尝试唤醒 辅助activity 在前台")
                wakeActivityCall(AppCache.appContext)
                delay(1000)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The wake call may have created an activity during the one-second delay, which sets
        // currentActivity.
        return currentActivity != null
    }


}
