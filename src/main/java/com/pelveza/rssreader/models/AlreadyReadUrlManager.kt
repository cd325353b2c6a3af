package com.pelveza.rssreader.models

import android.content.Context
import android.util.Log
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.util.LinkedList

object AlreadyReadUrlManager {
    private const val FILE_NAME = "AlreadyReadUrlList.txt"
    private const val MAX_SIZE = 1000
    var urlList: MutableList<Int> = LinkedList()

    fun init(context: Context) {
        if (FILE_NAME !in context.fileList()) return

        val input = context
            .openFileInput(FILE_NAME)
            .let(::ObjectInputStream)
        @Suppress("UNCHECKED_CAST")
        urlList = input.readObject() as LinkedList<Int>
        input.close()
    }

    fun save(context: Context) {
        // Keep only the most recent MAX_SIZE entries
        if (urlList.size > MAX_SIZE) {
            urlList = urlList
                .size
                .let { it - MAX_SIZE .. it }
                .let { LinkedList(urlList.subList(it.start, it.endInclusive)) }
        }
        context
            .openFileOutput(FILE_NAME, Context.MODE_PRIVATE)
            .let(::ObjectOutputStream)
            .run {
                writeObject(urlList)
                close()
            }
    }

    fun getUnreadList(list: List<RSSItem>) = list.filter { it.url.hashCode() !in urlList }

    inline fun measureTime(tag: String, body: () -> Unit) {
        val before = System.currentTimeMillis()
        body()
        Log.i(tag, "${System.currentTimeMillis() - before}ms")
    }

    val TAG = "AlreadyReadUrlManager"
}
