/*
 * Gives each app test a fresh temporary folder served by a local feed site set as proxy, plus
 * helpers that write RSS 1.0 feeds into that folder. Other helpers start the activity, wait until
 * loading ends, read the list rows and pull to refresh. Before each test the filter and read-URL
 * objects are emptied and the server is started; after it the server stops. A test writes its
 * feeds first and then calls startApp, because the load runs while the activity is set up.
 */
package com.pelveza.rssreader

import android.os.Looper
import android.support.v4.widget.SwipeRefreshLayout
import android.widget.ListView
import android.widget.TextView
import com.pelveza.rssreader.models.AlreadyReadUrlManager
import com.pelveza.rssreader.models.RSSItem
import com.pelveza.rssreader.models.RSSItemFilterManager
import feedsite.FeedSiteServer
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.util.LinkedList

/**
 * Feed paths below the server root; feed writes a file at exactly this path.
 */
const val IT = "b.hatena.ne.jp/hotentry/it.rss"
const val LIFE = "b.hatena.ne.jp/hotentry/life.rss"
const val VIDEO = "feeds.feedburner.com/hatena/b/video"

/** Runs MainActivity under Robolectric with the feed site's stand-in serving the feeds a test writes. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    @get:Rule
    val folder = TemporaryFolder()
    private lateinit var server: FeedSiteServer
    lateinit var controller: ActivityController<MainActivity>
    val activity: MainActivity get() = controller.get()
    val list: ListView get() = activity.findViewById(android.R.id.list) as ListView
    val emptyText: CharSequence get() = (activity.findViewById(android.R.id.empty) as TextView).text

    @Before
    fun startFeedSite() {
        // The managers are objects: a new process would start them empty.
        RSSItemFilterManager.titleFilterList = mutableListOf()
        RSSItemFilterManager.urlFilterList = mutableListOf()
        AlreadyReadUrlManager.urlList = LinkedList()
        server = FeedSiteServer(folder.root)
        server.useAsProxy()
    }

    @After
    fun stopFeedSite() = server.stop()

    fun feed(path: String, vararg items: String) {
        val file = File(folder.root, path)
        file.parentFile.mkdirs()
        // One RDF document whose channel is followed by the given item fragments, one per line.
        file.writeText("""<?xml version="1.0" encoding="UTF-8"?>
<rdf:RDF xmlns="http://purl.org/rss/1.0/" xmlns:rdf="http://www.w3.org/1999/02/22-rdf-syntax-ns#"
 xmlns:dc="http://purl.org/dc/elements/1.1/" xmlns:hatena="http://www.hatena.ne.jp/info/xmlns#">
<channel rdf:about="http://b.hatena.ne.jp/"><title>feed</title></channel>
${items.joinToString("\n")}
</rdf:RDF>""")
    }

    /**
     * Values go into the XML as given, so the count lands directly in the bookmark count element.
     */
    fun item(title: String, url: String, category: String, count: Int) =
        """<item rdf:about="$url"><title>$title</title><link>$url</link><description>about $title</description>
<dc:subject>$category</dc:subject><hatena:bookmarkcount>$count</hatena:bookmarkcount></item>"""

    fun startApp(): MainActivity {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        waitForLoad()
        return activity
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun waitForLoad() {
        val loading = activity.getString(R.string.message_loading_rssitemlist)
        // Polls for at most 30 seconds while the empty view still shows the loading text; the
        // final idle runs whatever the load posted last.
        val deadline = System.currentTimeMillis() + 30000
        while (emptyText == loading && System.currentTimeMillis() < deadline) {
            idle()
            Thread.sleep(20)
        }
        idle()
    }

    fun rows(): List<RSSItem> = (0 until list.adapter.count).map { list.adapter.getItem(it) as RSSItem }

    fun titles() = rows().map { it.title }

    fun pullToRefresh() {
        val swipe = activity.findViewById(R.id.container) as SwipeRefreshLayout
        // Reads the layout's private listener field by reflection and calls it directly, as a pull
        // gesture would.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener")
        listener.isAccessible = true
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        waitForLoad()
    }
}
