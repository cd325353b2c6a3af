package com.pelveza.rssreader.models

import java.io.Serializable

data class RSSItem(
    var title: String = "",
    var url: String = "",
    var description: String = "",
    var categoryList: MutableList<String> = mutableListOf(),
    var bookmarkcount: Int = 0
): Serializable
