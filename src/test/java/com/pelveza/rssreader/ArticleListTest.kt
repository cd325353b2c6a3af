/*
 * Checks that a start fills the list from several feeds in category order, with thresholds,
 * duplicates and broken feeds handled. It also checks that the empty and filtered messages differ
 * and that a pull reloads changed files.
 */
package com.pelveza.rssreader

import android.widget.TextView
import com.pelveza.rssreader.fragments.RSSItemListFragment
import com.pelveza.rssreader.models.RSSItemFilterByTitle
import com.pelveza.rssreader.models.RSSItemFilterManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File

class ArticleListTest : AppTestBase() {
    @Test
    fun startLoadsFeedsIntoTheList() {
        feed(IT, item("Build tools", "http://a.example.com/1", "テクノロジー", 120),
            item("Few marks", "http://a.example.com/2", "テクノロジー", 50),
            item("Shared", "http://c.example.com/s", "テクノロジー", 300))
        feed(LIFE, item("Warm rooms", "http://b.example.com/1", "暮らし", 51),
            item("Shared", "http://c.example.com/s", "暮らし", 300))
        feed(VIDEO, item("Cat piano", "http://v.example.com/1", "エンタメ", 90))
        File(folder.root, "b.hatena.ne.jp/hotentry/social.rss").writeText("<html><body>maintenance<br></body></html>")
        // social's page is no feed; economics and the other categories answer 404; all are skipped.
        startApp()

        assertTrue(activity.supportFragmentManager.findFragmentByTag(RSSItemListFragment.tag)!!.isVisible)
        // Category order (life before it), threshold 50 is strict, the repeated URL keeps its first.
        assertEquals(listOf("Warm rooms", "Shared", "Build tools", "Cat piano"), titles())
        assertEquals("暮らし", rows()[1].categoryList[0])
        assertEquals("動画（エンタメ）", rows()[3].categoryList[0])

        val row = list.adapter.getView(3, null, list)
        val text = { id: Int -> row.findViewById<TextView>(id)!! }
        // Row 3 is Cat piano: its count shows with a star prefix, its title has the unread color
        // and its category has the video color as background.
        assertEquals("★90", text(R.id.bookmarkcount).text.toString())
        assertEquals("about Cat piano", text(R.id.description).text.toString())
        assertEquals(activity.getColor(R.color.text_unread), text(R.id.title).currentTextColor)
        assertEquals(activity.getColor(R.color.categoryvideo),
            (text(R.id.category).background as android.graphics.drawable.ColorDrawable).color)
    }

    @Test
    fun emptyAndFilteredResultsShowTheirMessages() {
        // No feed file exists, so every request fails and the list is empty with the empty
        // message.
        startApp()
        assertEquals(0, list.adapter.count)
        assertEquals(activity.getString(R.string.message_empty_rssitemlist), emptyText)

        RSSItemFilterManager.titleFilterList.add(
            RSSItemFilterByTitle("all", true, RSSItemFilterByTitle.WordMatchingType.OR, listOf("Build")))
        feed(IT, item("Build tools", "http://a.example.com/1", "テクノロジー", 120))
        // The only item contains the enabled filter's word, so the list is empty for a different
        // reason and shows the filtered message.
        pullToRefresh()
        assertEquals(0, list.adapter.count)
        assertEquals(activity.getString(R.string.message_filtered_rssitemlist), emptyText)
    }

    @Test
    fun pullingDownReloadsChangedFeeds() {
        feed(IT, item("Build tools", "http://a.example.com/1", "テクノロジー", 120))
        startApp()
        assertEquals(listOf("Build tools"), titles())

        // Rewriting the file changes what the server returns on the next pull.
        feed(IT, item("New post", "http://a.example.com/9", "テクノロジー", 70))
        pullToRefresh()
        assertEquals(listOf("New post"), titles())
    }
}
