package com.lanravio.sevenlover.utils.txt;

import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.util.Linkify;

import com.lanravio.sevenlover.emoticview.EmoticonInfo;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Editable chat text in which emoticon codes show as their pictures; codes that are typed,
 * inserted or broken later are followed too. EMOCTATION_FACORY gives an input field this kind of
 * text.
 */
public class FansTextBuilder extends SpannableStringBuilder {

    public static final Editable.Factory EMOCTATION_FACORY = new Editable.Factory() {
        @Override
        public Editable newEditable(CharSequence source) {
            return new FansTextBuilder(source.toString(), FansText.EMOTICON);
        }
    };

    private final int flags;

    /**
     * flags as in FansText.
     */
    public FansTextBuilder(String source, int flags) {
        super(source == null ? "" : source);
        this.flags = flags;
        markEmoticons(0, length());
        if ((flags & FansText.LINK) != 0) {
            Linkify.addLinks(this, Linkify.WEB_URLS);
        }
    }

    @Override
    public SpannableStringBuilder replace(int start, int end, CharSequence tb, int tbstart, int tbend) {
        super.replace(start, end, tb, tbstart, tbend);
        markEmoticons(start, start + tbend - tbstart);
        return this;
    }

    /**
     * Marks the codes again around a changed range [start, end): pictures of codes that the
     * change broke go, codes it made get theirs. flags is still 0 while the super constructor
     * runs, so nothing is marked then.
     */
    private void markEmoticons(int start, int end) {
        if ((flags & FansText.EMOTICON) == 0) {
            return;
        }
        int from = Math.max(0, start - EmoticonInfo.CODE_LENGTH + 1);
        int to = Math.min(length(), end + EmoticonInfo.CODE_LENGTH - 1);
        for (FansText.EmoticonSpan span : getSpans(from, to, FansText.EmoticonSpan.class)) {
            from = Math.min(from, getSpanStart(span));
            to = Math.max(to, getSpanEnd(span));
            removeSpan(span);
        }
        FansText.addEmoticonSpans(this, from, to);
    }

    /**
     * The text with each emoticon written as "[表情]", for places that show no pictures
     * (notifications, the conversation list).
     */
    public String toPlainText() {
        FansText.EmoticonSpan[] spans = getSpans(0, length(), FansText.EmoticonSpan.class);
        Arrays.sort(spans, new Comparator<FansText.EmoticonSpan>() {
            @Override
            public int compare(FansText.EmoticonSpan a, FansText.EmoticonSpan b) {
                return getSpanStart(a) - getSpanStart(b);
            }
        });
        StringBuilder builder = new StringBuilder();
        int last = 0;
        for (FansText.EmoticonSpan span : spans) {
            builder.append(this, last, getSpanStart(span)).append("[表情]");
            last = getSpanEnd(span);
        }
        builder.append(this, last, length());
        return builder.toString();
    }
}
