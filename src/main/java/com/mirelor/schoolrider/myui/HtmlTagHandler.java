package com.mirelor.schoolrider.myui;

import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import org.xml.sax.XMLReader;

import java.lang.reflect.Field;

/**
 * Colours the text inside a custom tag for Html.fromHtml, for example
 * {@code <myfont color="#FF7F27">3</myfont>}. The colour comes from the tag's color attribute;
 * when it is missing or can't be read, the highlight orange is used.
 */
public class HtmlTagHandler implements Html.TagHandler {

    /**
     * Colour used when the tag carries no readable color attribute.
     */
    private static final int DEFAULT_COLOR = 0xFFFF7F27;

    private final String tagName;

    public HtmlTagHandler(String tagName) {
        this.tagName = tagName;
    }

    /**
     * Marks where the tag opens, then colours everything up to where it closes.
     */
    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (tag == null || !tag.equalsIgnoreCase(tagName)) {
            return;
        }
        if (opening) {
            int start = output.length();
            output.setSpan(new Mark(readColor(xmlReader)), start, start, Spanned.SPAN_MARK_MARK);
        } else {
            Mark[] marks = output.getSpans(0, output.length(), Mark.class);
            if (marks.length == 0) {
                return;
            }
            Mark mark = marks[marks.length - 1];
            int start = output.getSpanStart(mark);
            output.removeSpan(mark);
            int end = output.length();
            if (start >= 0 && start < end) {
                output.setSpan(new ForegroundColorSpan(mark.color), start, end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * Reads the color attribute of the element being opened. Html's parser (TagSoup) hands
     * custom tags over without their attributes, so they are read from its current element.
     */
    private static int readColor(XMLReader xmlReader) {
        try {
            Object element = field(xmlReader, "theNewElement");
            Object atts = field(element, "theAtts");
            String[] data = (String[]) field(atts, "data");
            int length = (Integer) field(atts, "length");
            // AttributesImpl keeps five strings per attribute: uri, local name, qName, type, value.
            for (int i = 0; i < length; i++) {
                if ("color".equalsIgnoreCase(data[i * 5 + 1])) {
                    return Color.parseColor(data[i * 5 + 4].trim());
                }
            }
        } catch (Exception e) {
            // No readable attribute: fall back to the default colour.
        }
        return DEFAULT_COLOR;
    }

    /**
     * Reads a declared field of the object's class or one of its superclasses.
     */
    private static Object field(Object target, String name) throws ReflectiveOperationException {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
                // Look in the superclass.
            }
        }
        throw new NoSuchFieldException(name);
    }

    /**
     * Zero-width span remembering where an open tag started and its colour.
     */
    private static class Mark {
        final int color;

        Mark(int color) {
            this.color = color;
        }
    }
}
