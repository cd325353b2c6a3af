/*
 * Changes every kind of kept state, shuts the activity down and empties the process-wide objects
 * as a new process would start. It then starts again to check that the filters, a category
 * threshold, the read URLs and the show-all choice come back.
 */
package com.pelveza.rssreader

import android.support.v7.widget.Toolbar
import com.pelveza.rssreader.models.AlreadyReadUrlManager
import com.pelveza.rssreader.models.HatenaCategorySettingManager
import com.pelveza.rssreader.models.RSSItemFilterByUrl
import com.pelveza.rssreader.models.RSSItemFilterManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.LinkedList

class KeptStateTest : AppTestBase() {
    private val toolbar get() = activity.findViewById(R.id.toolbar) as Toolbar

    @Test
    fun stateSurvivesARestart() {
        feed(IT, item("Read one", "http://a.example.com/1000", "テクノロジー", 120))
        startApp()
        val titleFilter = RSSItemFilterManager.titleFilterList.single()
        titleFilter.ngWordList = listOf("kept")
        // The description is derived from the words, so it is rebuilt after they change.
        titleFilter.updateDescription()
        titleFilter.enabled = true
        RSSItemFilterManager.urlFilterList.clear()
        RSSItemFilterManager.urlFilterList.add(RSSItemFilterByUrl("Ads", false, "http://ads.example.com/"))
        HatenaCategorySettingManager.INSTANCE.get("it")!!.bookmarkCountThreshhold = 100
        (0..1000).forEach { AlreadyReadUrlManager.urlList.add("http://a.example.com/$it".hashCode()) }
        toolbar.menu.performIdentifierAction(R.id.showallrssitem, 0)
        // Shutting the activity down is what saves the state read back below.
        controller.pause().stop().destroy()

        // A new process: the objects start empty and read what was saved.
        RSSItemFilterManager.titleFilterList = mutableListOf()
        RSSItemFilterManager.urlFilterList = mutableListOf()
        AlreadyReadUrlManager.urlList = LinkedList()
        startApp()

        val title = RSSItemFilterManager.titleFilterList.single()
        assertEquals(listOf("PR", "「kept」を含む", "true", "[kept]"), listOf(title.title, title.description, title.enabled.toString(), title.ngWordList.toString()))
        val url = RSSItemFilterManager.urlFilterList.single()
        assertEquals(listOf("Ads", "http://ads.example.com/", "false"), listOf(url.title, url.url, url.enabled.toString()))
        assertEquals(100, HatenaCategorySettingManager.INSTANCE.get("it")!!.bookmarkCountThreshhold)
        assertEquals(1000, AlreadyReadUrlManager.urlList.size)
        assertFalse("http://a.example.com/0".hashCode() in AlreadyReadUrlManager.urlList)
        assertTrue("http://a.example.com/1000".hashCode() in AlreadyReadUrlManager.urlList)
        assertTrue(toolbar.menu.findItem(R.id.showallrssitem).isChecked)
        // Read one is marked read, yet it shows because show-all came back checked; its 120 marks
        // also pass the threshold of 100.
        assertEquals(listOf("Read one"), titles())
    }
}
