/*
 * Launches the real main activity under Robolectric against a local feed server whose folder comes
 * from the feeds system property. It polls until the loading message is gone, then prints the
 * toolbar title, the row count and each row's fields. The server is started and installed as proxy
 * before the activity is built, because setup already begins the load that the loop waits on.
 */
package com.pelveza.rssreader

import android.os.Looper
import android.widget.ListView
import android.widget.TextView
import feedsite.FeedSiteServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * The start: runs the real MainActivity under Robolectric, its host, with the feed site's stand-in
 * serving a folder (-Dfeeds=DIR, the sample by default), waits for the load and prints the list.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val server = FeedSiteServer(File(System.getProperty("feeds") ?: "stubs/feedsite/sample"))
        server.useAsProxy()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val empty = activity.findViewById(android.R.id.empty) as TextView
        val loading = activity.getString(R.string.message_loading_rssitemlist)
        // At most 600 rounds of about 50 ms, roughly 30 seconds; each round runs the main looper's
        // queued tasks so results posted by the load reach the views.
        for (i in 0 until 600) {
            if (empty.text != loading) break
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        val list = activity.findViewById(android.R.id.list) as ListView
        println("== ${activity.supportActionBar?.title}: ${list.adapter.count} rows")
        for (position in 0 until list.adapter.count) {
            val row = list.adapter.getView(position, null, list)
            // Reads a view's text from the row the adapter built; the double bang fails at once if
            // the row layout lacks that id.
            val text = { id: Int -> row.findViewById<TextView>(id)!!.text }
            println("${text(R.id.title)}  ${text(R.id.bookmarkcount)}  [${text(R.id.category)}]  ${text(R.id.description)}")
        }
        // With no rows, the empty view's message tells which case it was, such as the empty or the
        // filtered text.
        if (list.adapter.count == 0) println(empty.text)
        server.stop()
    }
}
