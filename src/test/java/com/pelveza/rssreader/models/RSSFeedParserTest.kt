/*
 * Runs a three-item RSS 2.0 document through parseFeed and pins down item fields: a non-permalink
 * guid leaves the link as URL, categories join category and dc:subject, and hatena supplies the
 * bookmark count.
 */
package com.pelveza.rssreader.models

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RSSFeedParserTest {
    @Test
    fun itemRules() {
        val xml = """<?xml version="1.0" encoding="UTF-8"?>
<rss version="2.0" xmlns:dc="http://purl.org/dc/elements/1.1/" xmlns:hatena="http://www.hatena.ne.jp/info/xmlns#"><channel>
<title>channel</title>
<item><title>one</title><link>http://a.example.com/link</link><guid isPermaLink="false">id-1</guid>
<category>c1</category><dc:subject>s1</dc:subject><hatena:bookmarkcount>12</hatena:bookmarkcount><description>d</description></item>
<item><link>http://a.example.com/link</link><guid>http://a.example.com/guid</guid></item>
<item><guid>http://a.example.com/guid</guid><link>http://a.example.com/link</link></item>
</channel></rss>"""
        val items = RSSFeedParserKt.parseFeed(xml.byteInputStream(), "UTF-8")

        assertEquals(3, items.size)
        assertEquals(RSSItem("one", "http://a.example.com/link", "d", mutableListOf("c1", "s1"), 12), items[0])
        // Item two has link then permalink guid and expects the guid; item three reverses them and
        // expects the link, so the later element is expected to win.
        assertEquals("http://a.example.com/guid", items[1].url)
        assertEquals("http://a.example.com/link", items[2].url)
        // Item three has no bookmarkcount element, so the expected count is 0.
        assertEquals(0, items[2].bookmarkcount)
    }
}
