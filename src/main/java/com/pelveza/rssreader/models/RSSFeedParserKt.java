/*
 * Parses an RSS document with a pull parser into a list of RSSItem. parseFeed walks the whole
 * stream and hands the parser to parseItem at each item start tag. parseItem consumes that item's
 * child elements one at a time, copying the title, description, URL, bookmark count and categories
 * into a new RSSItem, and returns with the parser positioned on the item's end tag. Parse and I/O
 * errors propagate to the caller.
 */
package com.pelveza.rssreader.models;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class RSSFeedParserKt {

    /**
     * encode is passed to the parser as the character set for the stream. The result is a new
     * mutable list, empty when the feed has no item elements.
     */
    public static final List<RSSItem> parseFeed(InputStream inputStream, String encode) throws IOException, XmlPullParserException

    {
        Intrinsics.checkParameterIsNotNull(inputStream, "inputStream");
        Intrinsics.checkParameterIsNotNull(encode, "encode");
        List<RSSItem> items = CollectionsKt.mutableListOf(new RSSItem[0]);
        XmlPullParser xmlPullParser = Xml.newPullParser();
        xmlPullParser.setInput(inputStream, encode);
        while (true) {
            if (xmlPullParser.next() == XmlPullParser.END_DOCUMENT) {
                break;
            } else if (xmlPullParser.getEventType() != XmlPullParser.START_TAG || !Intrinsics.areEqual(xmlPullParser.getName(), "item")) {
                continue;
            }
            Intrinsics.checkExpressionValueIsNotNull(xmlPullParser, "xmlPullParser");
            // parseItem leaves the parser on this item's end tag, so the next call to next()
            // continues after the item.
            items.add(parseItem(xmlPullParser));
        }

        return items;
    }

    private static final RSSItem parseItem(XmlPullParser parser) throws IOException,
            XmlPullParserException {
        RSSItem item = new RSSItem();
        // Reads child elements until the END_TAG of the item.
        while(parser.next() != XmlPullParser.END_TAG) {
            if(parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            // Checks every attribute, from index 0 up to count, looking for isPermaLink="false";
            // with no attributes, count is -1 and the loop is skipped, so isPermaLink stays true.
            if(Intrinsics.areEqual(parser.getName(), "guid")) {
                int count = parser.getAttributeCount();
                count = count - 1;
                boolean isPermaLink = true;
                if(0 <= count) {
                    int i = 0;
                    for(; ; ++i) {
                        String name = parser.getAttributeName(i);
                        String value = parser.getAttributeValue(i);
                        if(Intrinsics.areEqual(name, "isPermaLink") && Intrinsics.areEqual(value, "false")) {
                            isPermaLink = false;
                            break;
                        }

                        if(i == count) {
                            break;
                        }
                    }
                }

                // A guid that is not a permalink is not used as the item's URL.
                if(!isPermaLink) {
                    // Reads past the guid's text to its end tag, so the next loop pass starts at
                    // the following sibling.
                    parser.nextText();
                    continue;
                }
            }

            String text = parser.nextText();
            // After nextText, the parser sits on the element's end tag, whose name matches its
            // start tag.
            String tagName = parser.getName();
            if(tagName == null) {
                continue;
            }

            switch(tagName) {
                case "bookmarkcount":
                    // Non-numeric text, including surrounding whitespace, makes parseInt throw
                    // NumberFormatException.
                    item.setBookmarkcount(Integer.parseInt(text));
                    break;
                // Both subject and category append to the same list, in document order.
                case "subject":
                    Intrinsics.checkExpressionValueIsNotNull(text, "text");
                    item.getCategoryList().add(text);
                    break;
                case "description":
                    Intrinsics.checkExpressionValueIsNotNull(text, "text");
                    item.setDescription(text);
                    break;
                // guid and link both set the URL, so whichever appears later in the item wins; for
                // example, a link followed by a permalink guid leaves the guid's text.
                case "guid":
                case "link":
                    Intrinsics.checkExpressionValueIsNotNull(text, "text");
                    item.setUrl(text);
                    break;
                case "category":
                    Intrinsics.checkExpressionValueIsNotNull(text, "text");
                    item.getCategoryList().add(text);
                    break;
                case "title":
                    Intrinsics.checkExpressionValueIsNotNull(text, "text");
                    item.setTitle(text);
                    break;
                default:
                    break;
            }
        }
        return item;
    }
}
