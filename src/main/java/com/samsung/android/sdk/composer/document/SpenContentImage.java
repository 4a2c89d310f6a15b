package com.samsung.android.sdk.composer.document;

import com.samsung.android.sdk.pen.document.SpenAlreadyClosedException;
import com.samsung.android.sdk.pen.util.SpenError;

/**
 * Image content, type TYPE_IMAGE. It stores a paragraph index and a width zoom ratio.
 */
public class SpenContentImage extends SpenContentBase {

	/**
	 * Error 19 produces a message that names SpenContentImage.
	 */
	private void throwUncheckedException(int errValue) {
		// 19: the native resource is already closed
		if (errValue == 19) {
			throw new SpenAlreadyClosedException("SpenContentImage(" + this + ") is already closed");
		}
		SpenError.ThrowUncheckedException(errValue);
	}

	/**
	 *  Constructor of SpenContentImage
	 */
	public SpenContentImage() {
		// Only the type is recorded. ContentImage_init() is not called.
		super(SpenContentBase.TYPE_IMAGE);
	}

	private native          boolean					ContentImage_init();

	/**
	 *  Sets the target paragraph index to insert an image in.
	 *  @param paragraphNumber Target paragraph index to insert object in.
	 */
	public          void             setParagraphNumber(int paragraphNumber) {
		// The index is zero-based per the Javadoc, and Java does not check it.
		if (ContentImage_setParagraphNumber(paragraphNumber) == false) {
			throwUncheckedException(SpenError.getError());
		}

		return;
	}

	private native          boolean                 ContentImage_setParagraphNumber(int paragraphNumber);

	/**
	 *  Gets the target paragraph index to insert an image in.
	 *
	 * @return This value is target paragraph index to insert object in.
	 */
	public          int             getParagraphNumber() {
		return ContentImage_getParagraphNumber();
	}

	private native          int                     ContentImage_getParagraphNumber();

	/**
	 *  Copies the specified content.
	 *
	 * @param src {@link SpenContentBase} content
	 */
	public          void                    copy(SpenContentBase src) {
		// 7: illegal method parameter
		if (src == null || src.getType() != SpenContentBase.TYPE_IMAGE) {
			SpenError.ThrowUncheckedException(7);
		}

		if (ContentImage_copy(src) == false) {
			throwUncheckedException(SpenError.getError());
		}

		return;
	}

	private native          boolean                 ContentImage_copy(SpenContentBase srcContent);

	/**
	 *  Sets the zoom ratio of the content's width.
	 *  @param ratio zoom ratio to be set
	 */
	public          void                    setRatio(float ratio) {
		// The ratio scales the content width, so 0.5 means half width. Java does not validate it.
		if (ContentImage_setRatio(ratio) == false) {
			throwUncheckedException(SpenError.getError());
		}

		return;
	}

	private native          boolean                 ContentImage_setRatio(float ratio);

	/**
	 *  Gets the zoom ratio of the content's width.
	 *
	 * @return Zoom ratio of the content's width
	 */
	public          float                   getRatio() {
		return ContentImage_getRatio();
	}

	private native          float                   ContentImage_getRatio();
}
