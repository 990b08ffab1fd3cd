/*
 * An edit text that enforces the XML android:maxLength with its own input filter. The filter cuts
 * over-long input the way the platform length filter does and calls an optional MaxLengthNotifier
 * when an edit is refused entirely.
 */
package com.zalmevik.videoconference.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class MaxLengthEditText extends AppCompatEditText {
    MaxLengthNotifier mNotifier;

    public MaxLengthEditText(Context context) {
        super(context);
    }

    public MaxLengthEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public MaxLengthEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLength(attrs);
    }

    private void initLength(AttributeSet attrs) {
        // setFilters replaces every filter on the view, including the one the platform built from
        // the same attribute. With the Context-only constructor, no limit is set.
        int maxLen = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android",
                "maxLength", -1);
        if (maxLen > -1)
            setFilters(new InputFilter[]{new MyLengthFilter(maxLen)});
    }

    public void setMaxLengthNotifier(MaxLengthNotifier notifier) {
        mNotifier = notifier;
    }

    public static interface MaxLengthNotifier {
        public void overMaxLengthNotify();
    }

    class MyLengthFilter implements InputFilter {
        private final int mMax;

        public MyLengthFilter(int max) {
            mMax = max;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                   int dstart, int dend) {

            // keep is the room left once the replaced range is removed. With mMax 10, a text
            // length of 8 and a 2-char range replaced, keep is 10 - 6 = 4, so a 6-char paste is
            // cut to 4 chars, and a 3-char one passes unchanged by returning null.
            int keep = mMax - (dest.length() - (dend - dstart));
            if (keep <= 0) {
                if (mNotifier != null)
                    mNotifier.overMaxLengthNotify();
                return ""; // can't add any more
            } else if (keep >= end - start) {
                return null;
            } else {
                // If the last kept char is a high surrogate, one fewer char is kept so that a
                // surrogate pair is never split.
                if (Character.isHighSurrogate(source.charAt(keep + start - 1))) {
                    --keep;
                    if (keep == start) {
                        return "";
                    }
                }
                return source.subSequence(start, start + keep);
            }
        }

        public int getMax() {
            return mMax;
        }
    }

}
