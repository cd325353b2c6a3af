/*
 * Keeps one process-wide list of category settings in a static field and exposes it through the
 * INSTANCE singleton. init must run first: it builds nine fixed items and loads each threshold
 * from the default shared preferences. get looks up an item by specifier, and save writes every
 * threshold back under the same keys. Until init runs, the list is null, getHatenaCategoryList
 * returns null and get returns null.
 */
package com.pelveza.rssreader.models;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pelveza.rssreader.R;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class HatenaCategorySettingManager {




    /**
     * Static and shared by every caller; null until init assigns it, and replaced whole on each
     * init.
     */
    private static List<HatenaCategorySettingItem> HatenaCategoryList;

    /**
     * Assigned only by the private constructor, which the static block runs once when the class
     * loads.
     */
    public static HatenaCategorySettingManager INSTANCE;

    static {
        // Construction assigns INSTANCE, so it is set once the class is loaded.
        new HatenaCategorySettingManager();
    }

    /**
     * Private, so the static initializer is the one place an instance is created.
     */
    private HatenaCategorySettingManager() {

        INSTANCE = this;
    }

    private void setHatenaCategoryList(List<HatenaCategorySettingItem> hatenaCategoryList) {
        HatenaCategoryList = hatenaCategoryList;
    }

    /**
     * A linear scan using equals, which returns the first match. It returns null when nothing
     * matches or init has not run. If specifiers repeat, the earlier item wins.
     */
    public HatenaCategorySettingItem get(String categorySpecifier) {
        Intrinsics.checkParameterIsNotNull(categorySpecifier, "categorySpecifier");
        List<HatenaCategorySettingItem> categoryItems = HatenaCategoryList;
        // A null list becomes an empty iterator, so the loop ends at once with a null result.
        Iterator iterator = categoryItems != null ? categoryItems.iterator() : Collections.emptyIterator();

        HatenaCategorySettingItem result;
        while(true) {
            if(!iterator.hasNext()) {
                result = null;
                break;
            }

            HatenaCategorySettingItem item = (HatenaCategorySettingItem)iterator.next();
            if(Intrinsics.areEqual(item.getCategorySpecifier(), categorySpecifier)) {
                result = item;
                break;
            }
        }

        return result;
    }

    public List<HatenaCategorySettingItem> getHatenaCategoryList() {
        return HatenaCategoryList;
    }

    /**
     * Each category follows the same pattern: a localized title, a specifier that doubles as the
     * preference key, a stored threshold and an icon. Calling init again rebuilds every item from
     * preferences, so threshold changes made on the old items but not saved are lost.
     */
    public void init(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        String categoryTitle = context.getString(R.string.hatena_category_social);
        // When no value is stored under "social", the threshold is 50; every category uses the
        // same default.
        int bookmarkCountThreshhold = sharedPref.getInt("social", 50);
        int iconResourceId = R.drawable.ic_category_social;
        HatenaCategorySettingItem socialCategorySettingItem = new HatenaCategorySettingItem(categoryTitle, "social", bookmarkCountThreshhold, iconResourceId);

        categoryTitle = context.getString(R.string.hatena_category_economics);
        bookmarkCountThreshhold = sharedPref.getInt("economics", 50);
        iconResourceId = R.drawable.ic_category_economics;
        HatenaCategorySettingItem economicsCategorySettingItem = new HatenaCategorySettingItem(categoryTitle, "economics", bookmarkCountThreshhold, iconResourceId);

        categoryTitle = context.getString(R.string.hatena_category_life);
        bookmarkCountThreshhold = sharedPref.getInt("life", 50);
        iconResourceId = R.drawable.ic_category_life;
        HatenaCategorySettingItem lifeCategorySettingItem = new HatenaCategorySettingItem(categoryTitle, "life", bookmarkCountThreshhold, iconResourceId);

        categoryTitle = context.getString(R.string.hatena_category_knowledge);
        bookmarkCountThreshhold = sharedPref.getInt("knowledge", 50);
        iconResourceId = R.drawable.ic_category_knowledge;
        HatenaCategorySettingItem knowledgeCategorySettingItem = new HatenaCategorySettingItem(categoryTitle, "knowledge", bookmarkCountThreshhold, iconResourceId);

        categoryTitle = context.getString(R.string.hatena_category_it);
        bookmarkCountThreshhold = sharedPref.getInt("it", 50);
        iconResourceId = R.drawable.ic_category_it;
        HatenaCategorySettingItem itCategorySettingItem = new HatenaCategorySettingItem(categoryTitle, "it", bookmarkCountThreshhold, iconResourceId);

        categoryTitle = context.getString(R.string.hatena_category_entertainment);
        bookmarkCountThreshhold = sharedPref.getInt("entertainment", 50);
        iconResourceId = R.drawable.ic_category_entertainment;
        HatenaCategorySettingItem entertainmentCategorySettingItem = new HatenaCategorySettingItem(categoryTitle, "entertainment", bookmarkCountThreshhold, iconResourceId);

        categoryTitle = context.getString(R.string.hatena_category_game);
        bookmarkCountThreshhold = sharedPref.getInt("game", 50);
        iconResourceId = R.drawable.ic_category_game;
        HatenaCategorySettingItem gameCategorySettingItem = new HatenaCategorySettingItem(categoryTitle, "game", bookmarkCountThreshhold, iconResourceId);

        categoryTitle = context.getString(R.string.hatena_category_fun);
        bookmarkCountThreshhold = sharedPref.getInt("fun", 50);
        iconResourceId = R.drawable.ic_category_fun;
        HatenaCategorySettingItem funCategorySettingItem = new HatenaCategorySettingItem(categoryTitle, "fun", bookmarkCountThreshhold, iconResourceId);

        categoryTitle = context.getString(R.string.hatena_category_video);
        bookmarkCountThreshhold = sharedPref.getInt("video", 50);
        iconResourceId = R.drawable.ic_category_video;
        HatenaCategorySettingItem videoCategorySettingItem = new HatenaCategorySettingItem(categoryTitle, "video", bookmarkCountThreshhold, iconResourceId);

        // This order is the order get scans in and the order getHatenaCategoryList returns.
        this.setHatenaCategoryList(CollectionsKt.listOf(new HatenaCategorySettingItem[]{socialCategorySettingItem, economicsCategorySettingItem, lifeCategorySettingItem, knowledgeCategorySettingItem, itCategorySettingItem, entertainmentCategorySettingItem, gameCategorySettingItem, funCategorySettingItem, videoCategorySettingItem}));
    }

    /**
     * Writes each item's threshold under its specifier, the same key init reads, so values survive
     * between runs. If init has not run, it applies an empty edit.
     */
    public void save(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor sharedPrefEditor = sharedPref.edit();
        List<HatenaCategorySettingItem> categoryItems = HatenaCategoryList;
        if(categoryItems != null) {
            Iterator itemIterator = categoryItems.iterator();
            if(itemIterator != null) {
                while(itemIterator.hasNext()) {
                    HatenaCategorySettingItem item = (HatenaCategorySettingItem)itemIterator.next();
                    sharedPrefEditor.putInt(item.getCategorySpecifier(), item.getBookmarkCountThreshhold());
                }
            }
        }

        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        sharedPrefEditor.apply();
    }
}
