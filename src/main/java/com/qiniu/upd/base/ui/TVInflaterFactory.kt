/*
 * Every view a layout inflates passes through here. The tag is read from the view's attributes
 * first. Only when there is a tag and the device is a TV is the named class built by reflection
 * through its (Context, AttributeSet) constructor. The two-argument form forwards with no parent.
 */
package com.qiniu.upd.base.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AppCompatDelegate
import com.qiniu.droidutil.TVBoxUtil
import com.qiniu.upd.base.R

/**
 * The inflater factory of the screens that run on TV: a view whose layout sets
 * `app:tvComponentTag` (a class name, or a simple name in this package, e.g. "TVRecyclerView") is
 * created as that TV variant on a TV device; every other view goes to the AppCompat delegate, as
 * AppCompat's own factory would (null lets the inflater create it).
 */
class TVInflaterFactory(private val delegate: AppCompatDelegate) : LayoutInflater.Factory2 {

    override fun onCreateView(parent: View?, name: String, context: Context, attrs: AttributeSet): View? {
        val a = context.obtainStyledAttributes(attrs, R.styleable.QTVXmlTag)
        val tvName = a.getString(R.styleable.QTVXmlTag_tvComponentTag)
        a.recycle()
        if (!tvName.isNullOrEmpty() && TVBoxUtil.isTvApp(context)) {
            // A name containing a dot is taken as complete; otherwise this class's own package is
            // prepended, so TVRecyclerView becomes com.qiniu.upd.base.ui.TVRecyclerView. The class
            // must have that constructor and must be a View.
            val className = if (tvName.contains('.')) tvName else "${javaClass.`package`!!.name}.$tvName"
            return Class.forName(className)
                .getConstructor(Context::class.java, AttributeSet::class.java)
                .newInstance(context, attrs) as View
        }
        return delegate.createView(parent, name, context, attrs)
    }

    override fun onCreateView(name: String, context: Context, attrs: AttributeSet): View? {
        return onCreateView(null, name, context, attrs)
    }
}
