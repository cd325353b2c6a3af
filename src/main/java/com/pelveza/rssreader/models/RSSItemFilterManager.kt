/*
 * Keeps the title and URL filter lists in one process-wide object. It reads them from a private
 * file and writes them back as two serialized objects. It keeps only the items that no filter
 * rejects. init must read in the same order save writes: the title list first, then the URL list.
 */
package com.pelveza.rssreader.models

import android.content.Context
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

object RSSItemFilterManager {
    private const val FILE_NAME = "RSSItemFilterList.dat"
    var titleFilterList: MutableList<RSSItemFilterByTitle> = mutableListOf()
    var urlFilterList: MutableList<RSSItemFilterByUrl> = mutableListOf()

    fun init(context: Context) {
        // With no saved file yet the lists stay as they are, so a first launch keeps whatever is
        // already in them.
        if (FILE_NAME !in context.fileList()) return

        val input = context
            .openFileInput(FILE_NAME)
            .let(::ObjectInputStream)
        @Suppress("UNCHECKED_CAST")
        titleFilterList = input.readObject() as MutableList<RSSItemFilterByTitle>
        @Suppress("UNCHECKED_CAST")
        urlFilterList = input.readObject() as MutableList<RSSItemFilterByUrl>
        input.close()
    }

    fun save(context: Context) {
        context
            .openFileOutput(FILE_NAME, Context.MODE_PRIVATE)
            .let(::ObjectOutputStream)
            .run {
                writeObject(titleFilterList)
                writeObject(urlFilterList)
                close()
            }
    }

    /**
     * First-launch examples, one of each kind; they start disabled so nothing is hidden unasked.
     */
    fun createDefaultFilters() {
        titleFilterList.add(RSSItemFilterByTitle("PR", false, RSSItemFilterByTitle.WordMatchingType.OR, listOf("PR", "広告")))
        urlFilterList.add(RSSItemFilterByUrl("example.com", false, "http://example.com/"))
    }

    /**
     * An item survives only when no title filter and no URL filter rejects it; with both lists
     * empty every item is kept.
     */
    fun getFilteredList(list: List<RSSItem>) =
        list.filter { item -> titleFilterList.none { it.reject(item) } && urlFilterList.none { it.reject(item) } }
}
