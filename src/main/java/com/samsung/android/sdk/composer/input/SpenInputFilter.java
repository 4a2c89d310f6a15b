/*
 * Caps the length of an edited text. As an InputFilter it accepts, trims or rejects each insertion
 * so dest stays within mLimit chars, and it shows a reused toast naming the limit when nothing
 * fits. A limit of -1 passes text through; after close() clears the context, every edit is
 * accepted unchanged.
 */
package com.samsung.android.sdk.composer.input;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Gravity;
import android.widget.Toast;

import com.samsung.android.sdk.composer.util.ComposerUtil;
import com.samsung.android.spen.R;

public class SpenInputFilter implements InputFilter {
    private final static int TOAST_MARGIN_BOTTOM = 64;
    private int mLimit;
	private Context mContext;
	private Toast mToastMessage;

	public SpenInputFilter(Context context, int limit) {
		this.mLimit = limit;
		this.mContext = context;
	}

	public void setLimitLength(int limit) {
		this.mLimit = limit;
	}

	public int getLimitLength() {
		return this.mLimit;
	}

	public void close() {
		this.mContext = null;
	}

	@Override
	public CharSequence filter(CharSequence source, int srcStart, int srcEnd,
							   Spanned dest, int dstart, int dend) {

		if (this.mContext == null)
			return null;

		if (mLimit == -1)
			return source.subSequence(srcStart, srcEnd);

		// Room left once the replaced range is gone: limit 10 and dest length 9 with one char
		// replaced give 10 - 8 = 2.
		int keep = mLimit - (dest.length() - (dend - dstart));

		if (keep <= 0) {
			showToast();
			return "";
		}

		if (keep >= srcEnd - srcStart) {
			return null;
		}

		int tempEnd = srcStart + keep;

		// Backs off one char instead of keeping half of a surrogate pair; if that leaves nothing,
		// the insertion is rejected as if dest were full.
		if (Character.isHighSurrogate(source.charAt(tempEnd - 1))) {
			--tempEnd;

			if (tempEnd == srcStart) {
				showToast();
				return "";
			}
		}

		return source.subSequence(srcStart, tempEnd);
	}

	private void showToast() {
		if(mContext == null)
			return;

		String msg = String.format(mContext.getResources().getString(R.string.pen_string_reached_maximum_input), mLimit);
		if (this.mToastMessage == null) {
			this.mToastMessage = Toast.makeText(this.mContext, msg, Toast.LENGTH_SHORT);
		} else {
			this.mToastMessage.setText(msg);
			this.mToastMessage.setDuration(Toast.LENGTH_SHORT);
		}

		float ratio = mContext.getApplicationContext().getResources().getDisplayMetrics().density;
		int height = ComposerUtil.getInputMethodWindowVisibleHeight(mContext);
		// Without a visible keyboard height the toast uses a fixed offset of 150 pixels; otherwise
		// it sits 64 dp above the keyboard.
		if (height <= 0) {
			this.mToastMessage.setGravity(Gravity.BOTTOM, 0, 150);
		} else {
			this.mToastMessage.setGravity(Gravity.BOTTOM, 0, height + (int) (TOAST_MARGIN_BOTTOM * ratio));
		}
		this.mToastMessage.show();
	}
}
