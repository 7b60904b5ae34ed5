/*
 * Suspends a coroutine until an activity started for a result returns. It does this by adding a
 * headless fragment that launches the intent from onCreate and hands the ActivityResult back
 * through resultCall. The fragment removes itself before invoking the callback and then clears it,
 * so the result is delivered at most once. If the host is recreated while the launched activity is
 * open, the callback is parked under the fragment tag in savedCalls when state is saved. The
 * restored instance picks it up instead of launching again. A missing intent or a failed launch
 * comes back as result code -100, which the suspend function turns into an exception.
 */
package com.qiniu.qpermission

import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

object ActivityResultUtil {

    /**
     * Resumes with the ActivityResult, or throws when the result code is -100, the value the
     * fragment reports when it had no intent or the launch threw.
     */
    suspend fun startForActivityResult(activity: FragmentActivity, intent: Intent): ActivityResult {
        return suspendCoroutine { c ->
            val fragment = ActivityResultFragment.newInstance(intent)
            fragment.resultCall = {
                if (it.resultCode == -100) {
                    c.resumeWithException(Exception(" resultCode" + it.resultCode))
                } else {
                    c.resume(it)
                }
            }
            // Putting the current time in the tag keeps it distinct between calls, and that tag is
            // the key savedCalls uses for this fragment.
            activity.supportFragmentManager.beginTransaction().add(fragment, "permissionFragment@${System.currentTimeMillis()}").commit()
        }
    }

    internal class ActivityResultFragment : Fragment() {

        private lateinit var launcher: ActivityResultLauncher<Intent>
        var resultCall: ((ret: ActivityResult) -> Unit)? = null

        /**
         * Detaches the fragment, drops any callback parked for its tag, then delivers the result
         * and clears resultCall, so a second call delivers nothing.
         */
        private fun removeFragment(ret: ActivityResult) {
            parentFragmentManager.beginTransaction().remove(this@ActivityResultFragment).commit()
            savedCalls.remove(tag)
            resultCall?.invoke(ret)
            resultCall = null
        }

        companion object {
            /**
             * Callbacks by fragment tag, left when the host saves its state, for the instance that a
             * recreated host restores.
             */
            private val savedCalls = HashMap<String?, (ret: ActivityResult) -> Unit>()

            fun newInstance(intent: Intent): ActivityResultFragment {
                val bundle = Bundle()
                bundle.putParcelable("intent", intent)
                val fragment = ActivityResultFragment()
                fragment.arguments = bundle
                return fragment
            }
        }

        override fun onSaveInstanceState(outState: Bundle) {
            super.onSaveInstanceState(outState)
            // Only a fragment still waiting for its result parks its callback, keyed by its tag.
            resultCall?.let { savedCalls[tag] = it }
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // Registering here in onCreate comes before the fragment starts, which the activity
            // result API needs, and also gives a restored instance a launcher for the pending
            // result.
            launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                removeFragment(it)
            }
            // Restored by a recreated host while the launched activity is open: its result comes to
            // the launcher, for the caller that the earlier instance left.
            savedCalls.remove(tag)?.let {
                resultCall = it
                return
            }
            var intent: Intent? = null
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent = arguments?.getParcelable("intent", Intent::class.java)
            } else {
                intent = arguments?.getParcelable("intent")
            }
            // With no intent in the arguments, nothing is launched and the caller gets result code
            // -100 at once.
            intent ?: run {
                removeFragment(ActivityResult(-100, null))
                return
            }
            try {
                launcher.launch(intent)
            } catch (e: Exception) {
                e.printStackTrace()
                removeFragment(ActivityResult(-100, null))
            }
        }
    }
}
