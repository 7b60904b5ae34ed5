/*
 * Starts an activity and waits until the user comes back, which is taken to be the host resuming
 * the fragment a second time, not an activity result. A headless fragment launches the intent on
 * its first onResume. On the next onResume it removes itself and calls resumeCall with null, or
 * earlier with the exception if startActivity threw. The suspend form maps this to resume or
 * resumeWithException, while the callback form ignores the exception. A pending callback is parked
 * by tag in savedCalls when state is saved and is adopted by whichever instance next resumes under
 * that tag.
 */
package com.qiniu.qpermission

import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

internal object ActivityStartWaitUtil {

    suspend fun startActivityWaitResume(activity: FragmentActivity, intent: Intent) {
        return suspendCoroutine { c ->
            val fragment = ActivityResumeFragment.newInstance(intent)
            fragment.resumeCall = {
                if (it != null) {
                    c.resumeWithException(it)
                } else {
                    c.resume(Unit)
                }
            }
            // commitAllowingStateLoss lets the fragment be added without throwing even if the host
            // has already saved its state.
            activity.supportFragmentManager.beginTransaction().add(fragment, "permissionFragment@777${System.currentTimeMillis()}").commitAllowingStateLoss()
        }
    }

    /**
     * Callback form: call runs the same way on return and on a launch failure, and the exception
     * is dropped.
     */
    fun startActivityWaitResume(activity: FragmentActivity, intent: Intent, call: () -> Unit) {
        val fragment = ActivityResumeFragment.newInstance(intent)
        fragment.resumeCall = {
            call()
        }
        activity.supportFragmentManager.beginTransaction().add(fragment, "permissionFragment@777${System.currentTimeMillis()}").commitAllowingStateLoss()
    }


    class ActivityResumeFragment : Fragment() {

        var resumeCall: ((exception: Exception?) -> Unit)? = null
        /**
         * Counts resumes: 0 before the launch and 1 after it, so the second onResume means the
         * user has returned.
         */
        private var resumeTime = 0

        companion object {
            /**
             * Callbacks by fragment tag, left when the host saves its state, for the instance that a
             * recreated host restores.
             */
            private val savedCalls = HashMap<String?, (exception: Exception?) -> Unit>()

            fun newInstance(intent: Intent): ActivityResumeFragment {
                val bundle = Bundle()
                bundle.putParcelable("intent", intent)
                val fragment = ActivityResumeFragment()
                fragment.arguments = bundle
                return fragment
            }
        }

        private fun removeFragment(e: Exception?) {
            // Once the callback has fired, or if none was set, this returns before touching the
            // fragment manager, so repeated calls do nothing.
            resumeCall ?: return
            parentFragmentManager.beginTransaction().remove(this@ActivityResumeFragment).commit()
            resumeCall?.invoke(e)
            resumeCall = null
        }

        override fun onSaveInstanceState(outState: Bundle) {
            super.onSaveInstanceState(outState)
            resumeCall?.let { savedCalls[tag] = it }
        }

        override fun onResume() {
            super.onResume()
            // A callback left for this tag means the host has been away: this instance, perhaps
            // restored by a recreated host, takes it over and the user is back.
            savedCalls.remove(tag)?.let {
                resumeCall = it
                // Setting 1 makes this resume go straight to removal rather than launching the
                // intent again.
                resumeTime = 1
            }
            if (resumeTime >= 1) {
                removeFragment(null)
                return
            }
            resumeTime++
            var intent: Intent? = null
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent = arguments?.getParcelable("intent", Intent::class.java)
            } else {
               intent = arguments?.getParcelable("intent")
            }
            try {
                // A throw here ends the wait at once with that exception; on success the fragment
                // stays until the next onResume.
                startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
                removeFragment(e)
            }
        }
    }
}
