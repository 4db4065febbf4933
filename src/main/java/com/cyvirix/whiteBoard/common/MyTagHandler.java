package com.cyvirix.whiteBoard.common;

import android.content.Context;
import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

/**
 * The tags of a stem that Html does not know itself: table rows and cells are laid out as lines
 * and spaces.
 */
public class MyTagHandler implements Html.TagHandler {
    public MyTagHandler(Context context) {
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (!opening && "tr".equalsIgnoreCase(tag)) {
            output.append('\n');
        } else if (!opening && ("td".equalsIgnoreCase(tag) || "th".equalsIgnoreCase(tag))) {
            output.append(' ');
        }
    }
}
