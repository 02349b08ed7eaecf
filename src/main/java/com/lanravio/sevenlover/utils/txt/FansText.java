package com.lanravio.sevenlover.utils.txt;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.text.util.Linkify;

import com.lanravio.sevenlover.DateApplication;
import com.lanravio.sevenlover.emoticview.EmoticonInfo;

/**
 * Read-only chat text in which emoticon codes show as their pictures (flag EMOTICON) and web
 * addresses as links (flag LINK).
 */
public class FansText extends SpannableString {

    public static final int EMOTICON = 1;
    public static final int LINK = 2;

    public FansText(String source, int flags) {
        super(source);
        if ((flags & EMOTICON) != 0) {
            addEmoticonSpans(this, 0, length());
        }
        if ((flags & LINK) != 0) {
            Linkify.addLinks(this, Linkify.WEB_URLS);
        }
    }

    /**
     * Marks every emoticon code lying wholly in [start, end) with an EmoticonSpan.
     */
    static void addEmoticonSpans(Spannable text, int start, int end) {
        Context context = DateApplication.getInstance();
        int size = (int) (22 * context.getResources().getDisplayMetrics().density);
        int i = start;
        while (i <= end - EmoticonInfo.CODE_LENGTH) {
            EmoticonInfo info = EmoticonInfo.find(text, i);
            if (info != null) {
                Drawable drawable = info.getDrawable(context);
                drawable.setBounds(0, 0, size, size);
                text.setSpan(new EmoticonSpan(drawable), i, i + EmoticonInfo.CODE_LENGTH,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                i += EmoticonInfo.CODE_LENGTH;
            } else {
                i++;
            }
        }
    }

    /**
     * The picture standing for one emoticon code.
     */
    public static class EmoticonSpan extends ImageSpan {

        public EmoticonSpan(Drawable drawable) {
            super(drawable, ImageSpan.ALIGN_BOTTOM);
        }
    }
}
