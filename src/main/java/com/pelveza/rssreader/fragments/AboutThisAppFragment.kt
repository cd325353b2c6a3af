package com.pelveza.rssreader.fragments

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.pelveza.rssreader.MainActivity
import com.pelveza.rssreader.R

/**
 * Each time this screen resumes it locks the drawer and puts its own title on the toolbar. Each
 * time it pauses it puts back the title captured in onActivityCreated.
 */
class AboutThisAppFragment: Fragment() {
    private var toolbar: Toolbar? = null
    private var title: CharSequence? = null

    companion object {
        val TAG = "AboutThisAppFragment"
        val tag: String
            get() = TAG
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        val appVersion = getString(R.string.app_version)
        val view = inflater?.inflate(R.layout.fragment_about_this_app, container, false)

        if (view != null) {
            val versionText = view.findViewById<View>(R.id.aboutthisapp_title) as TextView
            versionText.text = getString(R.string.app_name_with_version, appVersion)
        }

        return view
    }

    override fun onResume() {
        super.onResume()
        (activity as MainActivity).lockDrawer()
        toolbar?.setTitle(R.string.menu_setting_about_this_app_title)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The cast assumes the host activity is always MainActivity. The title showing at this
        // point is kept so onPause can restore it.
        toolbar = (activity as MainActivity).toolbar
        title = toolbar?.title
    }

    override fun onPause() {
        super.onPause()
        title?.let { toolbar?.title = title }
    }

    override fun onStop() {
        super.onStop()
    }
}
