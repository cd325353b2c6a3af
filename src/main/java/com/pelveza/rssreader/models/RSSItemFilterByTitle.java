/*
 * Filters items by words in the title. In OR mode, an item is rejected if its title contains any
 * listed word; in AND mode, only if it contains all of them. Matching is case-sensitive substring
 * search. The description lists the words in corner brackets and ends with a suffix chosen by the
 * mode and the word count.
 */
package com.pelveza.rssreader.models;

import kotlin.NoWhenBranchMatchedException;
import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IndexedValue;

import java.util.Iterator;
import java.util.List;

public final class RSSItemFilterByTitle extends RSSItemFilter
{

    public enum WordMatchingType {

        OR,

        AND;

    }

    private WordMatchingType wordMatchingType;

    /**
     * Changing this list through setNgWordList leaves the description stale until
     * updateDescription is called.
     */
    private List<? extends String> ngWordList;

    public final List<String> getNgWordList() {
        return (List<String>) this.ngWordList;
    }

    public final WordMatchingType getWordMatchingType() {
        return this.wordMatchingType;
    }

    @Override
    public boolean reject(RSSItem item) {
        Intrinsics.checkParameterIsNotNull(item, "item");
        boolean rejected;
        if(this.getEnabled()) {
            switch(this.wordMatchingType) {
                case OR: {
                    // Rejected when the title contains any of the NG words.
                    Iterator iterator = this.ngWordList.iterator();
                    rejected = false;
                    while(iterator.hasNext()) {
                        String ngWord = (String)iterator.next();
                        // The false argument makes the substring match case-sensitive, so "Ab"
                        // does not match "ab".
                        if(StringsKt.contains(item.getTitle(), ngWord, false)) {
                            rejected = true;
                            break;
                        }
                    }
                    break;
                }
                case AND: {
                    // Rejected only when the title contains every NG word.
                    Iterator iterator = this.ngWordList.iterator();
                    rejected = true;
                    while(iterator.hasNext()) {
                        String ngWord = (String)iterator.next();
                        if(!StringsKt.contains(item.getTitle(), ngWord, false)) {
                            rejected = false;
                            break;
                        }
                    }
                    break;
                }
                default:
                    // Only reachable if a new enum constant is added without a matching branch.
                    throw new NoWhenBranchMatchedException();
            }
        } else {
            rejected = false;
        }

        return rejected;
    }

    public final void setNgWordList(List<? extends String> ngWordList) {
        Intrinsics.checkParameterIsNotNull(ngWordList, "<set-?>");
        this.ngWordList = ngWordList;
    }

    public final void setWordMatchingType(WordMatchingType wordMatchingType) {
        Intrinsics.checkParameterIsNotNull(wordMatchingType, "<set-?>");
        this.wordMatchingType = wordMatchingType;
    }

    /**
     * The fields must be set before updateDescription runs, because it reads both of them.
     */
    public RSSItemFilterByTitle(String title, boolean enabled, WordMatchingType wordMatchingType, List<? extends String> ngWordList) {
        super(title, enabled);
        Intrinsics.checkParameterIsNotNull(title, "title");
        Intrinsics.checkParameterIsNotNull(wordMatchingType, "wordMatchingType");
        Intrinsics.checkParameterIsNotNull(ngWordList, "ngWordList");

        this.wordMatchingType = wordMatchingType;
        this.ngWordList = ngWordList;
        this.updateDescription();
    }

    @Override
    public void updateDescription() {
        // Reset first, because each step below appends to the current description.
        this.setDescription("");
        Iterator iterator = CollectionsKt.withIndex(this.ngWordList).iterator();

        while(iterator.hasNext()) {
            IndexedValue indexedWord = (IndexedValue)iterator.next();
            int index = indexedWord.getIndex();
            String word = (String)indexedWord.getValue();
            this.setDescription(this.getDescription() + "「" + word + "」");
            // Adds a comma after every word except the last; for example, ["a", "b"] becomes 「a」,
            // 「b」.
            if(index != ngWordList.size() - 1) {
                this.setDescription(this.getDescription() + ", ");
            }
        }

        // Two or more words get the suffix for the current mode. One word, or none, gets the plain
        // suffix, so an empty list yields the suffix alone.
        if(ngWordList.size() >= 2) {
            switch(this.wordMatchingType) {
                case AND:
                    this.setDescription(this.getDescription() + "を全て含む");
                    break;
                case OR:
                    this.setDescription(this.getDescription() + "のいずれかを含む");
                    break;
                default:
                    break;
            }
        } else {
            this.setDescription(this.getDescription() + "を含む");
        }
    }
}
