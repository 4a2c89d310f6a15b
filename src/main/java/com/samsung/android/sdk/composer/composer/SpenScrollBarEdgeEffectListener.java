package com.samsung.android.sdk.composer.composer;

/**
 * it is used for {@link SpenScrollBar}
 */
public class SpenScrollBarEdgeEffectListener {
  /**
   * Called when the bottom glow begins; the default does nothing, so subclasses override it.
   */
  public void onBottomEdgeEffectStarted() {
  }
}
