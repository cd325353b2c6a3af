package com.pelveza.rssreader.models;

import a.ab;
import a.aj;
import a.b.b.f;
import a.i;
import a.s;

import java.util.Iterator;
import java.util.List;

public final class RSSItemFilterByTitle extends RSSItemFilter
{

    public enum WordMatchingType {

        OR,

        AND;

    }

    private WordMatchingType wordMatchingType;

    private List<? extends String> ngWordList;

    public final List<String> getNgWordList() {
        return (List<String>) this.ngWordList;
    }

    public final WordMatchingType getWordMatchingType() {
        return this.wordMatchingType;
    }

    @Override
    public boolean reject(RSSItem item) {
        f.b(item, "item");
        boolean rejected;
        if(this.getEnabled()) {
            switch(this.wordMatchingType) {
                case OR: {
                    // Rejected when the title contains any of the NG words.
                    Iterator iterator = ((Iterable)this.ngWordList).iterator();
                    rejected = false;
                    while(iterator.hasNext()) {
                        String ngWord = (String)iterator.next();
                        // The final arguments pass the default flag, so matching is
                        // case-sensitive.
                        if(aj.a(item.getTitle(), (CharSequence)ngWord, false, 2)) {
                            rejected = true;
                            break;
                        }
                    }
                    break;
                }
                case AND: {
                    // Rejected only when the title contains every NG word.
                    Iterator iterator = ((Iterable)this.ngWordList).iterator();
                    rejected = true;
                    while(iterator.hasNext()) {
                        String ngWord = (String)iterator.next();
                        if(!aj.a(item.getTitle(), (CharSequence)ngWord, false, 2)) {
                            rejected = false;
                            break;
                        }
                    }
                    break;
                }
                default:
                    throw new ab();
            }
        } else {
            rejected = false;
        }

        return rejected;
    }

    public final void setNgWordList(List<? extends String> ngWordList) {
        f.b(ngWordList, "<set-?>");
        this.ngWordList = ngWordList;
    }

    public final void setWordMatchingType(WordMatchingType wordMatchingType) {
        f.b(wordMatchingType, "<set-?>");
        this.wordMatchingType = wordMatchingType;
    }

    public RSSItemFilterByTitle(String title, boolean enabled, WordMatchingType wordMatchingType, List<? extends String> ngWordList) {
        super(title, enabled);
        f.b(title, "title");
        f.b(wordMatchingType, "wordMatchingType");
        f.b(ngWordList, "ngWordList");

        this.wordMatchingType = wordMatchingType;
        this.ngWordList = ngWordList;
        // The description is built once here; setting words or matching type later does not
        // rebuild it.
        this.updateDescription();
    }

    @Override
    public void updateDescription() {
        this.setDescription("");
        Iterator iterator = i.b((Iterable)this.ngWordList).iterator();

        while(iterator.hasNext()) {
            s indexedWord = (s)iterator.next();
            int index = indexedWord.a();
            String word = (String)indexedWord.b();
            String description = this.getDescription();
            String quotedWord = "「" + word + "」";
            this.setDescription(description + quotedWord);
            // Separates words with commas but not after the last one; ["a","b"] gives 「a」, 「b」.
            if(index != ngWordList.size() - 1) {
                this.setDescription(this.getDescription() + ", ");
            }
        }

        // The matching type is only mentioned with two or more words, since it makes no difference
        // for one.
        if(ngWordList.size() >= 2) {
            WordMatchingType matchingType = this.wordMatchingType;
            switch(matchingType) {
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
