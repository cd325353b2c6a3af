package com.pelveza.rssreader.models;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

/**
 * The base type for serializable item filters: it stores a title, an enabled flag and a display
 * description. Subclasses decide rejection and build the description text from their own fields.
 */
public abstract class RSSItemFilter implements Serializable {
    /**
     * The description starts empty; subclasses call updateDescription after setting their own
     * fields.
     */
    public RSSItemFilter(String title, boolean enabled) {
        Intrinsics.checkParameterIsNotNull(title, "title");

        this.title = title;
        this.enabled = enabled;
        this.description = "";
    }

    public final String getDescription() {
        return this.description;
    }

    public final boolean getEnabled() {
        return this.enabled;
    }

    public final String getTitle() {
        return this.title;
    }

    /**
     * Returning true drops the item; every subclass shown returns false while the filter is
     * disabled.
     */
    public abstract boolean reject(RSSItem item);

    public final void setDescription(String description) {
        Intrinsics.checkParameterIsNotNull(description, "<set-?>");
        this.description = description;
    }

    /**
     * Changing the title or the enabled flag does not refresh the description.
     */
    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final void setTitle(String title) {
        Intrinsics.checkParameterIsNotNull(title, "<set-?>");
        this.title = title;
    }

    /**
     * Each subclass rebuilds the description text from its own fields here.
     */
    public abstract void updateDescription();


    private String description;

    private boolean enabled;

    private String title;
}
