// Stand-in for the hootsuite Nachos library, which no registry serves: only the members the app calls.
package com.hootsuite.nachos;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.util.AttributeSet;
import android.widget.MultiAutoCompleteTextView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A text field of chips: each chip is a run of text shown on a grey background, followed by a space.
 * Typing a chip terminator turns the text typed since the last chip into a chip.
 */
public class NachoTextView extends MultiAutoCompleteTextView {
    private static final int CHIP_COLOR = 0xFFE0E0E0;
    private final Set<Character> chipTerminators = new HashSet<>();

    public NachoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                for (int i = 0; i < s.length(); i++) {
                    if (!chipTerminators.contains(s.charAt(i))) continue;
                    int start = 0;
                    for (BackgroundColorSpan chip : s.getSpans(0, i, BackgroundColorSpan.class)) {
                        start = Math.max(start, s.getSpanEnd(chip));
                    }
                    s.replace(i, i + 1, " ");
                    while (start < i && s.charAt(start) == ' ') start++;
                    if (start < i) s.setSpan(new BackgroundColorSpan(CHIP_COLOR), start, i, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        });
    }

    /** Replaces the content with one chip per value. */
    public void setText(List<String> chipValues) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        for (String value : chipValues) {
            int start = text.length();
            text.append(value);
            text.setSpan(new BackgroundColorSpan(CHIP_COLOR), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.append(' ');
        }
        setText(text);
    }

    /**
     * Makes the character end a chip. Only the "chipify" handling is supported, so the behaviour
     * argument (a nachos ChipTerminatorHandler.BEHAVIOR_* value; the app passes 0) is not used.
     */
    public void addChipTerminator(char character, int behavior) {
        chipTerminators.add(character);
    }
}
