package com.samsung.android.sdk.composer.document;

import android.graphics.RectF;

import com.samsung.android.sdk.pen.document.SpenAlreadyClosedException;
import com.samsung.android.sdk.pen.util.SpenError;

/**
 * Drawing content, type TYPE_DRAWING. Unlike the PDF class, the constructor never calls
 * ContentDrawing_init().
 */
public class SpenContentDrawing extends SpenContentBase {

    /**
     * Same mapping as the base class, but the message names SpenContentDrawing.
     */
    private void throwUncheckedException(int errValue) {
        // 19: the native resource is already closed
        if (errValue == 19) {
            throw new SpenAlreadyClosedException("SpenContentDrawing(" + this + ") is already closed");
        }
        SpenError.ThrowUncheckedException(errValue);
    }

    /**
     *  Constructor of SpenContentDrawing
     */
    public SpenContentDrawing() {
        // Only the type is recorded. The native init method is not called here.
        super(SpenContentBase.TYPE_DRAWING);
    }

    private native          boolean                                 ContentDrawing_init();

    /**
     *  Sets the object rectangle in this content.
     *  @param rect Object rectangle
     */
    public          void                                    setObjectRect(RectF rect) {
        if (ContentDrawing_setObjectRect(rect) == false) {
            throwUncheckedException(SpenError.getError());
        }

        return;
    }

    private native          boolean                                 ContentDrawing_setObjectRect(RectF rect);

    /**
     *  Gets the object rectangle in this content.
     *
     * @return Object rectangle
     */
    public          RectF                                   getObjectRect() {
        return ContentDrawing_getObjectRect();
    }

    private native          RectF                                   ContentDrawing_getObjectRect();

    /**
     *  Attaches a SPD file.
     *
     *  @param path Path of the SPD file
     */
    public          void                                    attachFile(String path) {
        // Attaches the SPD file at the given path. A false return raises an exception through the
        // local error mapping.
        if (ContentDrawing_attachFile(path) == false) {
            throwUncheckedException(SpenError.getError());
        }

        return;
    }

    private native          boolean                                 ContentDrawing_attachFile(String path);

    /**
     *  Copies the specified content.
     *
     *  @param src {@link SpenContentBase} content
     */
    public          void                                    copy(SpenContentBase src) {
        // 7: illegal method parameter
        if (src == null || src.getType() != SpenContentBase.TYPE_DRAWING) {
            SpenError.ThrowUncheckedException(7);
        }

        // Reached only for a valid source, because ThrowUncheckedException(7) is expected to
        // throw.
        if (ContentDrawing_copy(src) == false) {
            throwUncheckedException(SpenError.getError());
        }

        return;
    }

    private native          boolean                                 ContentDrawing_copy(SpenContentBase srcContent);

    /**
     * A false return from native code turns into an unchecked exception.
     */
    public          void                                    setRatio(float ratio) {
        if (ContentDrawing_setRatio(ratio) == false) {
            throwUncheckedException(SpenError.getError());
        }
        return;
    }

    private native          boolean                                 ContentDrawing_setRatio(float ratio);

    public          float                                   getRatio() {
        return ContentDrawing_getRatio();
    }

    private native          float                                   ContentDrawing_getRatio();

    /**
     *  Gets the path of the SPD file.
     *
     * @return Path of the SPD file
     */
    public          String                                  getAttachedFile() {
        return ContentDrawing_getAttachedFile();
    }

    private native          String                                  ContentDrawing_getAttachedFile();
}
