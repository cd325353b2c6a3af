package com.pelveza.rssreader.models;

import a.b.b.f;
import a.i;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class RSSFeedParserKt {

    /**
     * Returns every item element in document order; an empty feed gives an empty list, and
     * malformed XML throws.
     */
    public static final List<RSSItem> parseFeed(InputStream inputStream, String encode) throws IOException, XmlPullParserException

    {
        f.b(inputStream, "inputStream");
        f.b(encode, "encode");
        List<RSSItem> items = (List<RSSItem>)i.b(new RSSItem[0]);
        XmlPullParser xmlPullParser = Xml.newPullParser();
        xmlPullParser.setInput(inputStream, encode);
        while (true) {
            // 1 = END_DOCUMENT, 2 = START_TAG
            if (xmlPullParser.next() == 1) {
                break;
            } else if (xmlPullParser.getEventType() != 2 || !f.a((Object)xmlPullParser.getName(), (Object)"item")) {
                continue;
            }
            f.a(xmlPullParser, "xmlPullParser");
            items.add(parseItem(xmlPullParser));
        }

        return items;
    }

    private static final RSSItem parseItem(XmlPullParser parser) throws IOException,
            XmlPullParserException {
        // Starts from a default item whose fields parseItem fills in as it meets child tags.
        RSSItem item = new RSSItem(null, null, null, null, 0, 31, null);
        // Reads child elements until the END_TAG (3) of the item.
        while(parser.next() != 3) {
            if(parser.getEventType() != 2) {
                continue;
            }

            if(f.a((Object)parser.getName(), (Object)"guid")) {
                int count = parser.getAttributeCount();
                count = count - 1;
                boolean isPermaLink = true;
                // Looks for isPermaLink="false" among the guid attributes, stopping at the last
                // index.
                if(0 <= count) {
                    int i = 0;
                    for(; ; ++i) {
                        String name = parser.getAttributeName(i);
                        String value = parser.getAttributeValue(i);
                        if(f.a((Object)name, (Object)"isPermaLink") && f.a((Object)value, (Object)"false")) {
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
                    // The text is still consumed so the parser moves past this guid's end tag.
                    parser.nextText();
                    continue;
                }
            }

            String text = parser.nextText();
            // After nextText the parser sits on the end tag, whose name matches the start tag.
            String tagName = parser.getName();
            if(tagName == null) {
                continue;
            }

            switch(tagName) {
                case "bookmarkcount":
                    // A non-numeric count makes parseInt throw, which stops the whole feed parse.
                    item.setBookmarkcount(Integer.parseInt(text));
                    break;
                case "subject":
                    f.a(text, "text");
                    item.getCategoryList().add(text);
                    break;
                case "description":
                    f.a(text, "text");
                    item.setDescription(text);
                    break;
                case "guid":
                // Whichever of guid or link comes later in the item sets the URL.
                case "link":
                    f.a(text, "text");
                    item.setUrl(text);
                    break;
                case "category":
                    f.a(text, "text");
                    item.getCategoryList().add(text);
                    break;
                case "title":
                    f.a(text, "text");
                    item.setTitle(text);
                    break;
                default:
                    break;
            }
        }
        return item;
    }
}
