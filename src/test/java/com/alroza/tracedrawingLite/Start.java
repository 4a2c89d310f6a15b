/*
 * Starts the app as a user would and leaves a record of what it showed. It resolves the launcher
 * activity from the manifest and adds the pro flag when the proMode system property is true. Then
 * it lays the window out at 1080x1920, renders it to a PNG, and prints the activity's name, each
 * visible text and the latest toast. It makes no assertions, so it fails only when startup or
 * rendering throws.
 */
package com.alroza.tracedrawingLite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

/**
 * Starts the app: launches the manifest's launcher activity under Robolectric, writes the screen to
 * target/screen.png and prints the texts it shows. Run with: mvn -q test -Dtest=Start (-DproMode=true for pro mode)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Boolean.getBoolean reads a JVM system property, so -DproMode=true on the command line
        // switches this on.
        if (Boolean.getBoolean("proMode")) launch.putExtra("proMode", true);
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        ShadowLooper.idleMainLooper();

        View root = activity.getWindow().getDecorView();
        // An exact measure and layout at phone size are needed before drawing, or the views would
        // draw at whatever size the test window gave them.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap screen = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // A relative path, so the file is written under the working directory's target folder,
        // which must exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + launcher.getSimpleName() + " (" + activity.getTitle() + "), screen in target/screen.png");
        printTexts(root);
        if (ShadowToast.getTextOfLatestToast() != null)
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
    }

    private static void printTexts(View view) {
        // Depth-first walk over the view tree; only shown TextViews with non-empty text are
        // printed, which skips hidden views and blank labels.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
    }
}
