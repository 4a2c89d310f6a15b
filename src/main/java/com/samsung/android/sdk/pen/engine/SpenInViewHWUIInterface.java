/*
 * Extends SpenInViewInterface with action link control and listener, a maximum height setting,
 * external texture get, set and reset per layer, and a canvas cache file path looked up by page
 * index.
 */
package com.samsung.android.sdk.pen.engine;

import com.samsung.android.sdk.pen.util.SpenTextureInfo;

/**
 * SpenInView library list.
 * @hide
 */
interface SpenInViewHWUIInterface extends SpenInViewInterface {

    void onAttachedToWindow();

    void onDetachedFromWindow();

    boolean isActionLinkEnabled();

    boolean setActionLinkEnabled(boolean enable);

    void setActionLinkListener(SpenActionLinkListener listener);

    void setMaxHeight(int maxHeight);

    int getMaxHeight();

    SpenTextureInfo[] getCurrentTexture(int index);

    void resetExternalTexture(int layerIndex);

    String getCanvasCacheFilePath(int pageIndex);

    boolean setExternalTexture(int layerIndex, SpenTextureInfo[] info);
}
