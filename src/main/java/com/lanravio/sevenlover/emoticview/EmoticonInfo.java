package com.lanravio.sevenlover.emoticview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.widget.EditText;

import com.lanravio.sevenlover.R;

/**
 * One emoticon: the text code that travels in the message body and the picture shown for it.
 */
public class EmoticonInfo {

    /**
     * The emoticon set, in panel order. Every code has the same length, see CODE_LENGTH.
     */
    public static final EmoticonInfo[] EMOTICONS = {
            new EmoticonInfo("/:01", R.drawable.emo_01),
            new EmoticonInfo("/:02", R.drawable.emo_02),
            new EmoticonInfo("/:03", R.drawable.emo_03),
            new EmoticonInfo("/:04", R.drawable.emo_04),
            new EmoticonInfo("/:05", R.drawable.emo_05),
            new EmoticonInfo("/:06", R.drawable.emo_06),
            new EmoticonInfo("/:07", R.drawable.emo_07),
            new EmoticonInfo("/:08", R.drawable.emo_08),
    };

    public static final int CODE_LENGTH = 4;

    private final String code;
    private final int drawableRes;

    public EmoticonInfo(String code, int drawableRes) {
        this.code = code;
        this.drawableRes = drawableRes;
    }

    /**
     * The emoticon whose code starts at index in text, or null.
     */
    public static EmoticonInfo find(CharSequence text, int index) {
        if (index + CODE_LENGTH > text.length()) {
            return null;
        }
        String part = text.subSequence(index, index + CODE_LENGTH).toString();
        for (EmoticonInfo info : EMOTICONS) {
            if (info.code.equals(part)) {
                return info;
            }
        }
        return null;
    }

    public String getCode() {
        return code;
    }

    public Drawable getDrawable(Context context) {
        return context.getResources().getDrawable(drawableRes);
    }

    /**
     * Puts the code in place of the input's selection (or at its cursor). The input's editable
     * (FansTextBuilder) shows it as the picture.
     */
    public void send(Context context, EditText input) {
        Editable editable = input.getEditableText();
        int start = Math.max(input.getSelectionStart(), 0);
        int end = Math.max(input.getSelectionEnd(), 0);
        editable.replace(Math.min(start, end), Math.max(start, end), code);
    }
}
