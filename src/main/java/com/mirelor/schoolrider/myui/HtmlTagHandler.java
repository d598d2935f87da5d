package com.mirelor.schoolrider.myui;

import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import org.xml.sax.XMLReader;

/**
 * Colours the text inside a custom tag for Html.fromHtml, for example
 * {@code <myfont>3</myfont>}, in the highlight orange.
 */
public class HtmlTagHandler implements Html.TagHandler {

    private static final int COLOR = 0xFFFF7F27;

    private final String tagName;

    public HtmlTagHandler(String tagName) {
        this.tagName = tagName;
    }

    /**
     * Marks where the tag opens, then colours everything up to where it closes.
     */
    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (!tag.equalsIgnoreCase(tagName)) {
            return;
        }
        if (opening) {
            output.setSpan(new Mark(), output.length(), output.length(), Spanned.SPAN_MARK_MARK);
        } else {
            Mark[] marks = output.getSpans(0, output.length(), Mark.class);
            Mark mark = marks[marks.length - 1];
            int start = output.getSpanStart(mark);
            output.removeSpan(mark);
            output.setSpan(new ForegroundColorSpan(COLOR), start, output.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Zero-width span marking where an open tag started.
     */
    private static class Mark {
    }
}
