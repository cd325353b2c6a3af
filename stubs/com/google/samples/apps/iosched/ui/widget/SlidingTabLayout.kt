// Stand-in for the SlidingTabLayout sample widget, which no package registry serves: one tab per
// ViewPager page, titled by the adapter; a tab click selects its page and page changes move the
// selection; with distributeEvenly the tabs share the width.
package com.google.samples.apps.iosched.ui.widget

import android.content.Context
import android.graphics.Color
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

/**
 * This stub lays the tabs out in a plain row, while the sample widget is a HorizontalScrollView
 * whose tabs scroll.
 */
class SlidingTabLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private var distributeEvenly = false

    fun setDistributeEvenly(distributeEvenly: Boolean) {
        this.distributeEvenly = distributeEvenly
    }

    fun setViewPager(viewPager: ViewPager?) {
        removeAllViews()
        val adapter = viewPager?.adapter ?: return
        for (position in 0 until adapter.count) {
            val tab = TextView(context)
            tab.text = adapter.getPageTitle(position)
            tab.gravity = Gravity.CENTER
            tab.setPadding(24, 24, 24, 24)
            tab.setOnClickListener { viewPager.currentItem = position }
            val width = if (distributeEvenly) 0 else LayoutParams.WRAP_CONTENT
            addView(tab, LayoutParams(width, LayoutParams.WRAP_CONTENT, if (distributeEvenly) 1f else 0f))
        }
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = select(position)
        })
        select(viewPager.currentItem)
    }

    private fun select(position: Int) {
        for (i in 0 until childCount) {
            val tab = getChildAt(i) as TextView
            tab.isSelected = i == position
            tab.setBackgroundColor(if (tab.isSelected) Color.rgb(0x00, 0xA4, 0xDE) else Color.rgb(0xEE, 0xEE, 0xEE))
            tab.setTextColor(if (tab.isSelected) Color.WHITE else Color.DKGRAY)
        }
    }
}
