/*
 * Rejects items whose URL begins with a configured prefix, using a case-sensitive comparison, for
 * as long as the filter is enabled. The description is simply the prefix itself.
 */
package com.pelveza.rssreader.models;

import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;

public final class RSSItemFilterByUrl extends RSSItemFilter {
    public RSSItemFilterByUrl(String title, boolean enabled, String url) {
        super(title, enabled);
        Intrinsics.checkParameterIsNotNull(title, "title");
        Intrinsics.checkParameterIsNotNull(url, "url");

        this.url = url;
        this.updateDescription();
    }

    public final String getUrl() {
        return this.url;
    }

    @Override
    public boolean reject(RSSItem item) {
        Intrinsics.checkParameterIsNotNull(item, "item");
        boolean rejected;
        if(this.getEnabled()) {
            // A prefix test, so the prefix "a/b" rejects "a/b/c"; an empty prefix rejects every
            // item.
            rejected = StringsKt.startsWith(item.getUrl(), this.url, false);
        } else {
            rejected = false;
        }

        return rejected;
    }

    /**
     * Does not refresh the description; call updateDescription afterward.
     */
    public final void setUrl(String url) {
        Intrinsics.checkParameterIsNotNull(url, "<set-?>");
        this.url = url;
    }

    @Override
    public void updateDescription() {
        this.setDescription(this.url);
    }

    private String url;
}
