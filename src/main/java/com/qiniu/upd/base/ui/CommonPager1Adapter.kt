/*
 * Backs a ViewPager with fragments built by factory lambdas, one per position, with optional page
 * titles.
 */
package com.qiniu.upd.base.ui

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class CommonPager1Adapter(private val fragmentsList: List<() -> Fragment>, mFm: FragmentManager, var titles: List<String>? = null) :
    FragmentStatePagerAdapter(mFm) {
    override fun getCount(): Int {
        return fragmentsList.size
    }

    override fun getItem(position: Int): Fragment {
        // The factory runs on every call, so a fresh fragment is built whenever the adapter asks
        // for this position.
        return fragmentsList[position]()
    }

    override fun getItemPosition(`object`: Any): Int {
        // POSITION_NONE marks every page as changed, so notifyDataSetChanged rebuilds all pages.
        return POSITION_NONE
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // Null titles fall back to the superclass title; non-null titles need an entry for each
        // position.
        return titles?.get(position) ?: super.getPageTitle(position)
    }
}
