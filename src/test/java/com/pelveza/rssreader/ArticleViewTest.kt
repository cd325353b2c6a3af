/*
 * Walks the article screen. Tapping a row opens the article fragment with a web view and marks the
 * URL read. It also puts the page title and URL in the toolbar with the drawer locked. Back then
 * steps through web history before closing the fragment and restoring the list's toolbar.
 * pressBackOnWebView sends back through the key listener the app sets on the web view.
 */
package com.pelveza.rssreader

import android.content.Intent
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.Toolbar
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.pelveza.rssreader.fragments.RSSItemViewFragment
import com.pelveza.rssreader.models.AlreadyReadUrlManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ArticleViewTest : AppTestBase() {
    private val toolbar get() = activity.findViewById(R.id.toolbar) as Toolbar
    private val drawer get() = activity.findViewById(R.id.drawer_layout) as DrawerLayout
    private val webView get() = activity.findViewById(R.id.webView) as WebView

    @Test
    fun tapOpensTheArticleMarksItReadAndBackReturns() {
        feed(IT, item("Build tools", "http://a.example.com/1", "テクノロジー", 120))
        startApp()
        // The click starts fragment work on the main looper; idling, a short sleep and idling
        // again let it run through.
        list.performItemClick(null, 0, 0)
        idle()
        Thread.sleep(50)
        idle()

        val fragment = activity.supportFragmentManager.findFragmentByTag(RSSItemViewFragment.tag)!!
        assertEquals(R.id.fragment_container, fragment.id)
        assertFalse(list.isShown)
        assertEquals("http://a.example.com/1", shadowOf(webView).lastLoadedUrl)
        // Read URLs are kept as their string hash codes, not as strings.
        assertTrue("http://a.example.com/1".hashCode() in AlreadyReadUrlManager.urlList)
        val row = list.adapter.getView(0, null, list)
        assertEquals(activity.getColor(R.color.text_alreadyread), row.findViewById<TextView>(R.id.title)!!.currentTextColor)

        // The article's toolbar: page title and URL, drawer locked behind a back arrow.
        assertEquals("Build tools", toolbar.title)
        assertEquals("http://a.example.com/1", toolbar.subtitle)
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START))
        // The host's WebView keeps the history of the pages it loads.
        shadowOf(webView).pushEntryToHistory("http://a.example.com/1")
        webView.loadUrl("http://a.example.com/2")
        shadowOf(webView).pushEntryToHistory("http://a.example.com/2")
        // Calling the chrome client's title callback is how the new page title reaches the
        // toolbar.
        shadowOf(webView).webChromeClient.onReceivedTitle(webView, "Second page")
        assertEquals("Second page", toolbar.title)
        assertEquals("http://a.example.com/2", toolbar.subtitle)

        // Back steps through the page history first; the menu goes forward, reloads and shares.
        assertTrue(pressBackOnWebView())
        assertEquals("http://a.example.com/1", webView.url)
        // The menu's enabled states are set when it is rebuilt, so it is invalidated and the queue
        // run before Forward is read.
        activity.invalidateOptionsMenu()
        idle()
        assertTrue(toolbar.menu.findItem(R.id.menuForward).isEnabled)
        shadowOf(activity).clickMenuItem(R.id.menuForward)
        assertEquals("http://a.example.com/2", webView.url)
        shadowOf(activity).clickMenuItem(R.id.menuRefresh)
        assertEquals(1, shadowOf(webView).reloadInvocations)
        shadowOf(activity).clickMenuItem(R.id.menuShare)
        val share = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("text/plain", share.type)
        assertEquals("http://a.example.com/2", share.getStringExtra(Intent.EXTRA_TEXT))

        // Going back to the first page leaves no history, so the listener returns false and back
        // falls through to the activity, which removes the fragment.
        webView.goBack()
        assertFalse(pressBackOnWebView())
        activity.onBackPressed()
        idle()
        assertNull(activity.supportFragmentManager.findFragmentByTag(RSSItemViewFragment.tag))
        assertTrue(list.isShown)
        assertEquals(activity.getString(R.string.app_name), toolbar.title)
        assertNull(toolbar.subtitle)
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.START))
    }

    /** The host's WebView hands a key to its OnKeyListener while it has focus; Robolectric's does not. */
    private fun pressBackOnWebView(): Boolean {
        // Reads View's private listener record and then its key listener field by reflection; both
        // names must match the platform's View fields.
        val info = View::class.java.getDeclaredField("mListenerInfo").apply { isAccessible = true }.get(webView)
        val listener = info.javaClass.getDeclaredField("mOnKeyListener").apply { isAccessible = true }.get(info)
        return (listener as View.OnKeyListener).onKey(webView, KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
    }
}
