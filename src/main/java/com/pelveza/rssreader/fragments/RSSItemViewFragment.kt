/*
 * Shows one article URL in a WebView inside MainActivity. newInstance stores the URL and title as
 * arguments, onCreate reads them, and onCreateView loads the URL. The toolbar title and subtitle
 * are captured in onActivityCreated, swapped for the page title and URL in onResume, and restored
 * in onPause. isResumed decides whether page title updates may reach the toolbar. The options menu
 * goes forward, reloads, or shares the current URL.
 */
package com.pelveza.rssreader.fragments

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import com.pelveza.rssreader.MainActivity
import com.pelveza.rssreader.R

class RSSItemViewFragment : Fragment() {

    private var toolbar: Toolbar? = null
    private var title: CharSequence? = null
    private var subtitle: CharSequence? = null
    /**
     * This is true only between onResume and onPause. onReceivedTitle checks it before writing to
     * the toolbar.
     */
    private var isResumed = false

    private var webView: WebView? = null
    /**
     * Starts empty and is set from the arguments in onCreate, then from the WebView each time a
     * page title arrives. Share and onResume use whatever value it holds last.
     */
    private var url: String = ""
    private var pageTitle: String = ""

    companion object {
        val TAG = "RSSItemViewFragment"
        val tag: String
            get() = TAG

        val ARG_KEY_URL = "ARG_KEY_URL"
        val ARG_KEY_TITLE = "ARG_KEY_TITLE"

        /**
         * The values are stored as arguments, not fields, so the fragment framework keeps them
         * when it recreates the fragment.
         */
        fun newInstance(url: String, title: String): RSSItemViewFragment {
            val fragment = RSSItemViewFragment()
            val args = Bundle()
            args.putString(RSSItemViewFragment.getArgKeyUrl(), url)
            args.putString(RSSItemViewFragment.getArgKeyTitle(), title)
            fragment.arguments = args
            return fragment
        }

        fun getArgKeyUrl(): String {
            return ARG_KEY_URL
        }

        fun getArgKeyTitle(): String {
            return ARG_KEY_TITLE
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater?.inflate(R.layout.fragment_rss_item, container, false)
        val progressBar = view?.findViewById<View>(R.id.progressBarWebView) as ProgressBar
        val webview = view?.findViewById<View>(R.id.webView) as WebView

        webview.settings.builtInZoomControls = true
        webview.settings.useWideViewPort = true
        webview.settings.setDisplayZoomControls(false)
        webview.settings.javaScriptEnabled = true

        webview.webChromeClient = object : WebChromeClient() {
            // Progress runs from 0 to 100. At 100 the bar fades to alpha 0 over 1000 ms. Any lower
            // value makes it fully opaque again, so a new page load shows the bar again after a
            // fade.
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                progressBar.progress = newProgress
                if (newProgress == 100)
                    progressBar.animate().setDuration(1000).alpha(0f)
                else
                    progressBar.alpha = 1f
            }

            override fun onReceivedTitle(view: WebView?, title: String?) {
                // The page title and URL reach the toolbar only while this fragment is resumed.
                // While it is paused, the title restored in onPause is left in place.
                if (isResumed) {
                    pageTitle = title ?: ""
                    // The URL is taken from the WebView, so after the reader follows a link, share
                    // and the subtitle use the new page, not the URL this fragment was opened
                    // with.
                    url = webview.url ?: ""
                    toolbar?.title = title
                    toolbar?.subtitle = url
                }
            }
        }

        webview.isFocusableInTouchMode = true
        webview.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                // A Back key press is taken only on key down and only when the WebView has
                // history. It then goes back one page and consumes the event. Otherwise false lets
                // the activity handle Back.
                if (event!!.action == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack() == true) {
                    webview.goBack()
                    return true
                }
                return false
            }
        })

        // An empty WebViewClient makes links open inside this WebView instead of being handed to
        // another app.
        webview.webViewClient = object : WebViewClient() {}

        // url was already read from the arguments, because onCreate runs before onCreateView. With
        // no arguments it is still empty.
        webview.loadUrl(url)

        this.webView = webview

        return view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (arguments != null) {
            url = arguments.getString(RSSItemViewFragment.getArgKeyUrl()) ?: ""
            pageTitle = arguments.getString(RSSItemViewFragment.getArgKeyTitle()) ?: ""
        }

        setHasOptionsMenu(true)
    }

    override fun onPrepareOptionsMenu(menu: Menu?) {
        if (menu != null) {
            val forwardMenu = menu.findItem(R.id.menuForward)
            // Forward is enabled only when the WebView has a page ahead. A null WebView also gives
            // false, so the item stays disabled.
            forwardMenu?.isEnabled = webView?.canGoForward() == true
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)

        inflater?.inflate(R.menu.menu_rss_item, menu)

        val className = menu?.javaClass?.simpleName
        // Only when the menu's class is named MenuBuilder, its setOptionalIconsVisible method is
        // called with true through reflection. Any failure is only logged, and the menu still
        // shows.
        if (className.equals("MenuBuilder") && menu != null) {
            try {
                val clazz = menu.javaClass
                val m = clazz.getDeclaredMethod("setOptionalIconsVisible", java.lang.Boolean.TYPE)
                if (m != null) {
                    m.isAccessible = true
                    m.invoke(menu, true)
                }
            } catch (e: NoSuchMethodException) {
                Log.e(TAG, e.toString())
            } catch (e: Exception) {
                Log.e(TAG, e.toString())
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        val id = item?.itemId
        when(id) {
            R.id.menuForward -> webView?.goForward()
            R.id.menuRefresh -> webView?.reload()
            R.id.menuShare -> {
                // Shares the current page URL as plain text through the system chooser. The page
                // title is not included.
                val sharing = Intent(Intent.ACTION_SEND)
                sharing.type = "text/plain"
                sharing.putExtra(Intent.EXTRA_TEXT, url)
                startActivity(sharing)
            }
            else -> return super.onOptionsItemSelected(item)
        }

        return true
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The subtitle is kept as well as the title, because this screen sets both and onPause
        // must restore both.
        toolbar = (activity as MainActivity).toolbar
        title = toolbar?.title
        subtitle = toolbar?.subtitle
    }

    override fun onResume() {
        super.onResume()
        (activity as MainActivity).lockDrawer()
        // While resumed, the toolbar shows the page title and URL. Setting isResumed lets
        // onReceivedTitle keep them current.
        toolbar?.setTitle(pageTitle)
        toolbar?.setSubtitle(url)
        isResumed = true
    }

    /**
     * Restores the title and subtitle captured in onActivityCreated. Clearing isResumed stops
     * onReceivedTitle from overwriting them.
     */
    override fun onPause() {
        super.onPause()
        toolbar?.setTitle(title)
        toolbar?.setSubtitle(subtitle)
        isResumed = false
    }

    override fun onStop() {
        super.onStop()
    }
}
