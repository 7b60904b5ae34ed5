/*
 * Supplies ViewPager2 pages by calling one fragment factory per position, bound to the given
 * FragmentManager and Lifecycle.
 */
package com.qiniu.upd.base.ui

import android.util.Log
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

class CommonPagerAdapter(
    private val fragmentsList: List<() -> Fragment>,
    fragmentManager: FragmentManager,
    lifecycle: Lifecycle
) :
    FragmentStateAdapter(fragmentManager, lifecycle) {
    override fun getItemCount(): Int {
        return fragmentsList.size
    }

    override fun createFragment(position: Int): Fragment {
        // The factory runs each time a page is created, and the resulting instance is logged for
        // tracing page creation.
        return fragmentsList[position]().also {
            Log.d("CommonPagerAdapter", "createFragment $it")
        }
    }
}
