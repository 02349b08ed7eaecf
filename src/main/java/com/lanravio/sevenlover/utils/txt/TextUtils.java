package com.lanravio.sevenlover.utils.txt;

import android.text.Editable;
import android.widget.EditText;

/**
 * Editing helpers for chat inputs that hold emoticon codes.
 */
public class TextUtils {

    /**
     * Deletes like the backspace key: the selection if there is one, else the emoticon or the
     * character just before the cursor.
     */
    public static void backspace(EditText input) {
        Editable text = input.getEditableText();
        int start = input.getSelectionStart();
        int end = input.getSelectionEnd();
        if (start < 0 || end < 0) {
            start = end = text.length();
        }
        if (start != end) {
            text.delete(Math.min(start, end), Math.max(start, end));
            return;
        }
        if (end == 0) {
            return;
        }
        for (FansText.EmoticonSpan span : text.getSpans(end, end, FansText.EmoticonSpan.class)) {
            if (text.getSpanEnd(span) == end) {
                text.delete(text.getSpanStart(span), end);
                return;
            }
        }
        int from = end - 1;
        if (from > 0 && Character.isLowSurrogate(text.charAt(from)) && Character.isHighSurrogate(text.charAt(from - 1))) {
            from--;
        }
        text.delete(from, end);
    }
}
