/*
 * Holds one news category's settings: a display title, a specifier string, a bookmark-count
 * threshold and an icon resource. getUrl maps the specifier to a feed address. The title and
 * specifier are fixed; the threshold and icon can be changed later.
 */
package com.pelveza.rssreader.models;

import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;

public final class HatenaCategorySettingItem {

    /**
     * This field is mutable so a settings screen can change it; HatenaCategorySettingManager.save
     * writes it back.
     */
    private int bookmarkCountThreshhold;

    private final String categoryTitle;

    private final String categorySpecifier;

    private int iconResourceId;

    public HatenaCategorySettingItem(String categoryTitle, String categorySpecifier, int bookmarkCountThreshhold, int iconResourceId) {
        this.categoryTitle = categoryTitle;
        this.categorySpecifier = categorySpecifier;
        this.bookmarkCountThreshhold = bookmarkCountThreshhold;
        this.iconResourceId = iconResourceId;
    }



    public int getBookmarkCountThreshhold() {
        return this.bookmarkCountThreshhold;
    }

    public String getCategoryTitle() {
        return this.categoryTitle;
    }

    public String getCategorySpecifier() {
        return this.categorySpecifier;
    }

    public int getIconResourceId() {
        return this.iconResourceId;
    }

    /**
     * A blank specifier (empty or whitespace only) selects the overall hot-entry feed, and "video"
     * has its own feed. Any other value is inserted into the path, so "it" yields the hotentry
     * path ending in "it.rss".
     */
    public String getUrl() {
        if (StringsKt.isBlank(this.categorySpecifier)) {
            return "http://b.hatena.ne.jp/hotentry.rss";
        } else if (Intrinsics.areEqual(this.categorySpecifier, "video")) {
            return "http://feeds.feedburner.com/hatena/b/video";
        } else {
            return "http://b.hatena.ne.jp/hotentry/" + this.categorySpecifier + ".rss";
        }
    }

    public void setBookmarkCountThreshhold(int bookmarkCountThreshhold) {
        this.bookmarkCountThreshhold = bookmarkCountThreshhold;
    }

    public void setIconResourceId(int iconResourceId) {
        this.iconResourceId = iconResourceId;
    }
}
