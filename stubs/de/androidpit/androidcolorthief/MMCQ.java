// Stands in for the Android color-thief's MMCQ: reads the bitmap's pixels and hands them to the served color-thief's MMCQ.
package de.androidpit.androidcolorthief;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.Arrays;
import java.util.List;

public class MMCQ {

    /** The dominant colours of the opaque pixels, each {r, g, b}, at most maxcolors of them. */
    public static List<int[]> compute(Bitmap image, int maxcolors) {
        int w = image.getWidth(), h = image.getHeight();
        int[] argb = new int[w * h];
        image.getPixels(argb, 0, w, 0, 0, w, h);
        int[][] pixels = new int[argb.length][];
        int n = 0;
        for (int c : argb)
            if (Color.alpha(c) >= 125) pixels[n++] = new int[]{Color.red(c), Color.green(c), Color.blue(c)};
        return Arrays.asList(de.androidpit.colorthief.MMCQ.quantize(Arrays.copyOf(pixels, n), maxcolors).palette());
    }
}
