/*
 * Installs a single InputFilter that rebuilds each insertion without the code points isEmoji
 * flags; setFilters replaces the whole filter array, so any filter set up by the superclass
 * constructor does not remain.
 */
package com.drarovik.main.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText that drops emoji from what is typed or pasted.
 */
public class ContainsEmojiEditText extends EditText {

	public ContainsEmojiEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFilters(new InputFilter[] { new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				// sb stays null until the first flagged code point, then holds the kept text
				// before it; e.g. inserting 'a', a flagged code point, 'b' gives "ab", and an
				// insertion made only of flagged code points gives an empty builder, so nothing is
				// inserted.
				StringBuilder sb = null;
				for (int i = start; i < end; ) {
					int cp = Character.codePointAt(source, i);
					int n = Character.charCount(cp);
					if (isEmoji(cp)) {
						if (sb == null)
							sb = new StringBuilder(source.subSequence(start, i));
					} else if (sb != null) {
						sb.appendCodePoint(cp);
					}
					// Stepping by charCount treats a surrogate pair as one code point, so both
					// halves are kept or dropped together.
					i += n;
				}
				return sb; // null keeps the source as it is
			}
		} });
	}

	private static boolean isEmoji(int cp) {
		return cp >= 0x1F000 || (cp >= 0x2600 && cp <= 0x27BF) || (cp >= 0xFE00 && cp <= 0xFE0F) || cp == 0x200D;
	}
}
