/*
 * An EditText that rejects typed input containing a newline but lets pasted text through, by
 * having the paste handler set a flag that the input filter checks and clears. Pasting into
 * non-empty text inserts the first clipboard item at the cursor itself; pasting into empty text is
 * left to the platform.
 */
package jp.co.quabetor.QuabetorOfficialApp.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;

import java.util.Arrays;

/**
 * 改行だけ無視できるカスタムEditText
 */
public class CustomEditText extends AdaptableEditText {
	/**
	 * Lets exactly one following filter call skip the newline check, then resets.
	 */
	boolean pasting = false;

	public CustomEditText(Context context) {
		super(context);
		installInputFilter();
	}

	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		installInputFilter();
	}

	/**
	 * インプットフィルターを設定する
	 */
	private void installInputFilter() {
		InputFilter filter = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				// Any newline in the inserted range rejects all of it, e.g. typing "a\nb" adds
				// nothing; returning null keeps the input unchanged.
				if(!pasting) {
					for(int i = start; i < end; i++) {
						if(source.charAt(i) == '\n')
							return "";
					}
				} else {
					pasting = false;
				}
				return null;
			}
		};
		
		// Added after any filters set earlier, such as a length limit, which stay.
		InputFilter[] filters = Arrays.copyOf(getFilters(), getFilters().length + 1);
		filters[filters.length - 1] = filter;
		setFilters(filters);
	}

	/**
	 * 貼り付け時はクリップボードの先頭の内容をカーソル位置に挿入する
	 */
	@Override
	public boolean onTextContextMenuItem(int id) {
		if (id == android.R.id.paste) {
			ClipboardManager clipboard = (ClipboardManager) getContext()
					.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clipData = clipboard.getPrimaryClip();
			if (clipData != null) {
				int count = clipData.getItemCount();
				if (count > 0) {
					// Set before both the custom setText and the platform paste, so either
					// insertion passes the filter.
					pasting = true;
					// Let's just check the first clipboard item
					int start = getSelectionStart();
					
					String strEdit = getText().toString();
					// With empty text this branch is skipped and the platform paste below handles
					// it, still with the flag set.
					if(strEdit != null && strEdit.length() > 0) {
						// 新しい文字列を構成
						String strHead = strEdit.substring(0, start);
						// Split at the selection start, so selected text is kept, not replaced:
						// "abc" with the cursor at 1 and "X" pasted gives "aXbc", cursor at 2.
						String strTail = (start < strEdit.length()) ? strEdit.substring(start):"";

						{
							ClipData.Item item = clipData.getItemAt(0);
							CharSequence clipedText = item.getText();
							if (clipedText != null) {
								int length = clipedText.length();
								if (length > 0) {
									String strPaste = clipedText.toString();
									if(strPaste != null && strPaste.length() > 0) {
										setText(strHead + strPaste + strTail);
										// A length limit may have cut the pasted text.
										setSelection(Math.min(strHead.length() + strPaste.length(), length()));
										return true;
									}
								}
							}
						}
					}
					
					return super.onTextContextMenuItem(id);
				}
			}
			// An empty clipboard consumes the paste without changing the text.
			return true;
		}

		return super.onTextContextMenuItem(id);
	}
}
