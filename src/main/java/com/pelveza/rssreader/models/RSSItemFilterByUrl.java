package com.pelveza.rssreader.models;

import a.aj;
import a.b.b.f;

public final class RSSItemFilterByUrl extends RSSItemFilter {
    public RSSItemFilterByUrl(String title, boolean enabled, String url) {
        super(title, enabled);
        f.b(title, "title");
        f.b(url, "url");

        this.url = url;
        this.updateDescription();
    }

    public final String getUrl() {
        return this.url;
    }

    @Override
    public boolean reject(RSSItem item) {
        f.b(item, "item");
        boolean rejected;
        if(this.getEnabled()) {
            // Rejects items whose URL starts with the filter URL, matched case-sensitively.
            rejected = aj.b(item.getUrl(), this.url, false, 2);
        } else {
            rejected = false;
        }

        return rejected;
    }

    public final void setUrl(String url) {
        f.b(url, "<set-?>");
        this.url = url;
    }

    @Override
    public void updateDescription() {
        // The description is simply the URL itself.
        this.setDescription(this.url);
    }

    private String url;
}
