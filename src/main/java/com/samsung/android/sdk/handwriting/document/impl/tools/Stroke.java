/*
 * Keeps one pen stroke as parallel per-point arrays that live only in Java. addXY must come first,
 * because the time, pressure and tilt setters check their length against x. Each setter stores the
 * array reference it is given.
 */
package com.samsung.android.sdk.handwriting.document.impl.tools;

public class Stroke {
  private float[] x;
  private float[] y;
  private long[] t;
  private float[] p;
  private float[] tilt;

  public Stroke() {
    x = null;
    y = null;
    t = null;
    p = null;
    tilt = null;
  }

  public void addXY(float[] coordinatesX, float[] coordinatesY) {
    // Both arrays must be non-null and equal in length; x of length 3 with y of length 4 is
    // rejected.
    if (coordinatesX == null || coordinatesY == null || coordinatesX.length != coordinatesY.length) {
      throw new IllegalArgumentException("Coordinate arrays are invalid!");
    }
    x = coordinatesX;
    y = coordinatesY;
  }

  public void addTimeStamp(long[] timeStamp) {
    // Fails when no coordinates are set yet, or when lengths differ, such as 5 points with 4
    // stamps.
    if (x == null || x.length != timeStamp.length) {
      throw new IllegalArgumentException("Time stamp should be clarified with coordinate trace!");
    }
    t = timeStamp;
  }

  public void addPressure(float[] pressure) {
    if (x == null || x.length != pressure.length) {
      throw new IllegalArgumentException("Pressure array should be clarified with coordinate trace!");
    }
    p = pressure;
  }

  public void addTilt(float[] tiltAngle) {
    if (x == null || x.length != tiltAngle.length) {
      throw new IllegalArgumentException("Pressure array should be clarified with coordinate trace!");
    }
    tilt = tiltAngle;
  }

  public int size() {
    if (x == null) {
      return 0;
    }
    // The point count comes from x alone, and addXY keeps x and y the same length.
    return x.length;
  }

  public boolean isEmpty() {
    // Only coordinates matter here; optional arrays set earlier do not make a stroke non-empty
    // once x and y are null.
    return x == null && y == null;
  }

  public void clear() {
    x = null;
    y = null;
    t = null;
    p = null;
    tilt = null;
  }

}
