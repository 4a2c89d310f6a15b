/*
 * Tests three utilities with no screen flow. BillingHolder keeps billing processors, and the tests
 * check when it reuses or replaces one. Dimension.getScaledDimension fits a size into a boundary.
 * BitmapKungFu computes border and background sizes. Each test builds its own inputs and checks
 * the returned values.
 */
package com.alroza.traceartist.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;


import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    /**
     * A bare billing handler whose callbacks do nothing; it only gives BillingProcessor an
     * activity of the required type.
     */
    public static class ShopActivity extends Activity implements BillingProcessor.IBillingHandler {
        public void onProductPurchased(String productId, TransactionDetails details) {}
        public void onPurchaseHistoryRestored() {}
        public void onBillingError(int errorCode, Throwable error) {}
        public void onBillingInitialized() {}
    }

    /**
     * A second activity class, so the holder can be seen to tell activities apart.
     */
    public static class OtherShopActivity extends ShopActivity {}

    @Test
    public void billingHolderKeepsOneProcessorPerActivity() {
        BillingHolder holder = BillingHolder.getInstance();
        Activity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
        BillingProcessor first = holder.getBp(shop);
        assertSame(first, holder.getBp(shop));
        // A fresh processor in the test environment reports "pro" as not purchased.
        assertFalse(first.isPurchased("pro"));

        BillingProcessor other = holder.getBp(Robolectric.buildActivity(OtherShopActivity.class).setup().get());
        assertNotSame(first, other);
        // After the last processor is killed, asking again for the first activity creates a new
        // processor instead of returning an old one.
        holder.killLast();
        assertNotSame(other, holder.getBp(shop));
    }

    @Test
    public void scaledDimensionFitsTheBoundaryKeepingTheAspectRatio() {
        // Both sides are scaled by one factor, chosen so the larger side meets the boundary:
        // 800x600 into 400x400 gives factor 0.5 and so 400x300.
        Dimension larger = Dimension.getScaledDimension(new Dimension(800, 600), new Dimension(400, 400));
        assertEquals(400, larger.width);
        assertEquals(300, larger.height);
        // The result can also grow: 100x50 doubles to 400x200, and 50x100 doubles to 200x400
        // because its height is the larger side.
        Dimension smaller = Dimension.getScaledDimension(new Dimension(100, 50), new Dimension(400, 400));
        assertEquals(400, smaller.width);
        assertEquals(200, smaller.height);
        Dimension tall = Dimension.getScaledDimension(new Dimension(50, 100), new Dimension(400, 400));
        assertEquals(200, tall.width);
        assertEquals(400, tall.height);
    }

    @Test
    public void borderSizes() {
        BitmapKungFu kungFu = new BitmapKungFu(RuntimeEnvironment.getApplication());
        Bitmap framed = kungFu.addBorderToRoundedBitmap(Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888), 4, 5, Color.RED);
        // Each side grows by twice the last size argument, 5: 100 + 10 = 110 and 80 + 10 = 90.
        assertEquals(110, framed.getWidth());
        assertEquals(90, framed.getHeight());
        // For a 500x300 bitmap the result 701 is 500 * 1072 / 764 = 701.57, cut to a whole number.
        assertEquals(701, kungFu.getLenghtOfBackground(Bitmap.createBitmap(500, 300, Bitmap.Config.ARGB_8888)));
    }
}
