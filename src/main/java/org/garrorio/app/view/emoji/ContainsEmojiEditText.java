/*
 * An EditText whose input filter strips emoji-range characters from every insertion. It can also
 * cap the length and keep a counter view showing typed length over the maximum. Both constructors
 * install the emoji filter. setInputLimit replaces the filter array, so it lists the emoji filter
 * again before the length filter.
 */
package org.garrorio.app.view.emoji;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 不接受表情输入的输入框, 可限制最大长度
 */
public class ContainsEmojiEditText extends EditText {
    // 去掉输入中的表情字符, 其余照收
    private InputFilter emojiFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            StringBuilder builder = new StringBuilder();
            boolean found = false;
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                if (isEmojiCharacter(c)) {
                    found = true;
                } else {
                    builder.append(c);
                }
            }
            // Returning null keeps the source as typed. Only when something was removed is the
            // stripped text returned, as a plain String without the source's spans.
            return found ? builder.toString() : null;
        }
    };

    public ContainsEmojiEditText(Context context) {
        super(context);
        setFilters(new InputFilter[]{emojiFilter});
    }

    public ContainsEmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFilters(new InputFilter[]{emojiFilter});
    }

    /**
     * @param counter 显示 "已输入/最大长度", 可为null
     */
    public void setInputLimit(final TextView counter, final int maxLength) {
        // Filters run in array order, so the length cap counts the text after emoji removal.
        setFilters(new InputFilter[]{emojiFilter, new InputFilter.LengthFilter(maxLength)});
        if (counter != null) {
            // Shows the current length at once, and afterTextChanged keeps it current. Each call
            // to this method adds another watcher.
            counter.setText(length() + "/" + maxLength);
            addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    counter.setText(s.length() + "/" + maxLength);
                }
            });
        }
    }

    /**
     * Surrogate halves (emoji outside the basic plane) and the symbol, dingbat and joiner ranges
     * used by emoji.
     */
    private static boolean isEmojiCharacter(char c) {
        // Each UTF-16 half of a supplementary character is a surrogate, so every character outside
        // the basic plane is removed, emoji or not. The other checks cover the listed basic-plane
        // blocks, the zero-width joiner, the keycap combiner and variation selector 16.
        return Character.isSurrogate(c)
                || (c >= 0x2300 && c <= 0x23FF)
                || (c >= 0x2600 && c <= 0x27BF)
                || (c >= 0x2B00 && c <= 0x2BFF)
                || c == 0x200D || c == 0x20E3 || c == 0xFE0F;
    }
}
