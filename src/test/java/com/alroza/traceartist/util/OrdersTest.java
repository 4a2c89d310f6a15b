package com.alroza.traceartist.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alroza.tracedrawingLite.MainActivity;
import com.alroza.tracedrawingLite.R;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.UploadTask;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrdersTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    Application app = RuntimeEnvironment.getApplication();
    BasePaths paths = new BasePaths();
    /**
     * Recreated for every test under the TemporaryFolder rule, so no order or picture carries over
     * between tests.
     */
    File db, bucket;

    @Before
    public void cloud() throws Exception {
        // Each test reads db.json back and plants pictures under bucket/files, so the app's reads
        // and writes must land in these two paths.
        db = tmp.newFile("db.json");
        bucket = tmp.newFolder("bucket");
        System.setProperty("firebase.db", db.getPath());
        System.setProperty("firebase.storage", bucket.getPath());
        // Year is 2019 + i, so o1, o2 and o3 are dated 2020, 2021 and 2022, and o3 is the newest,
        // which puts it in row 0 of a full list.
        for (int i = 1; i <= 3; i++)
            paths.getNodePath(paths.PrintJobs, "o" + i).setValue(order("o" + i, 2019 + i));
    }

    @After
    public void noCloud() {
        // Cleared so a later test class does not inherit paths to folders that TemporaryFolder has
        // already deleted.
        System.clearProperty("firebase.db");
        System.clearProperty("firebase.storage");
    }

    /**
     * Every text field embeds the id, so an assertion on any shown text tells which order it came
     * from; only the year passed in differs in time.
     */
    static PrintOrder order(String id, int year) {
        PrintOrder po = new PrintOrder();
        po.id = id;
        po.status = "Placed " + id;
        po.trackingNumber = "T-" + id;
        po.postTime.set(year, 0, 1);
        po.street = "1 Main St " + id;
        po.localFilePath = "/none/" + id + ".png";
        po.imageOnCloudID = "pic-" + id;
        return po;
    }

    MainActivity start() {
        return start(false);
    }

    MainActivity start(boolean pro) {
        Intent launch = new Intent(app, MainActivity.class);
        if (pro) launch.putExtra("proMode", true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Running the queued main-looper work lets the order loading that startup posts finish
        // before the caller looks at the list.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static View row(ListView list, int position) {
        // Asks the adapter for a fresh row with no view to recycle, so the row reflects the
        // adapter's current data.
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls for up to 1000 rounds, each advancing the main looper by 50 ms and sleeping 10 ms
        // of real time so background threads can progress; the final assert fails if the condition
        // never held.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    void putPicture(String id, int width, int height, int color) throws Exception {
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        // Pictures are stored under files/<id>, the id that orders keep in imageOnCloudID and that
        // Dicasso is given.
        File file = new File(bucket, "files/" + id);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void startListsTheUsersOrdersNewestFirstAndATapShowsTheStatus() {
        // ann lists o1, o2 and a missing id but not o3, so the expected count of 2 shows both that
        // the list is filtered by user and that the dangling id is skipped.
        User ann = new User("ann");
        ann.orderIDs.put("k1", "o1");
        ann.orderIDs.put("k2", "o2");
        // An order deleted on the server leaves the others listed
        ann.orderIDs.put("k3", "gone");
        paths.getNodePath(paths.Users, "ann").setValue(ann);
        // An unknown extra field on o1 must not stop that order from being read and listed.
        paths.getNodePath(paths.PrintJobs, "o1", "field from a newer app").setValue(true);
        // The stored user name chooses whose orders the list shows.
        new TinyDB(app).putString("myUserName", "ann");

        ListView list = start().findViewById(R.id.ordersList);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Placed o1", text(row(list, 1), R.id.question_text));
        View newest = row(list, 0);
        assertEquals("Placed o2", text(newest, R.id.question_text));

        list.performItemClick(newest, 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("o2", text(dialog.getWindow().getDecorView(), R.id.order_id_textview));
        assertEquals("Placed o2", text(dialog.getWindow().getDecorView(), R.id.order_status_textview));
        assertEquals("T-o2", text(dialog.getWindow().getDecorView(), R.id.order_tracking_number_textview));
    }

    @Test
    public void offlineOrWithoutAUserNameTheStartShowsItsToastAndNoList() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // The current network is kept so it can be restored for the second start, which checks the
        // empty-user-name case alone.
        shadowOf(cm).setActiveNetworkInfo(null);
        new TinyDB(app).putString("myUserName", "ann");
        ListView list = start().findViewById(R.id.ordersList);
        assertEquals("Check your internet connection and try again", ShadowToast.getTextOfLatestToast());
        assertNull(list.getAdapter());

        shadowOf(cm).setActiveNetworkInfo(network);
        new TinyDB(app).putString("myUserName", "");
        list = start().findViewById(R.id.ordersList);
        assertEquals("Drawings you've sent to Print on a Canvas will show here", ShadowToast.getTextOfLatestToast());
        assertNull(list.getAdapter());
    }

    @Test
    public void proModeListsEveryOrderSavesTheEditedStatusAndShowsTheAddress() throws Exception {
        // In pro mode no user name is set, yet all three seeded orders appear.
        MainActivity activity = start(true);
        ListView list = activity.findViewById(R.id.ordersList);
        assertEquals(3, list.getAdapter().getCount());

        list.performItemClick(row(list, 0), 0, 0);
        Gson gson = new Gson();
        // Snapshot of o3 taken before the edits, so comparing the whole object later proves that
        // only status and trackingNumber were changed.
        JsonObject expected = gson.fromJson(new FileReader(db), JsonObject.class).getAsJsonObject("PrintJobs").getAsJsonObject("o3");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.order_status_textview)).setText("Shipped");
        ((EditText) dialog.findViewById(R.id.order_tracking_number_textview)).setText("TRK-9");
        dialog.findViewById(R.id.show_adress_btn).performClick();
        assertEquals("1 Main St o3", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.adress_field));

        // Dismissing the dialog is what saves the edits; idling lets the write reach db.json
        // before it is read.
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        expected.addProperty("status", "Shipped");
        expected.addProperty("trackingNumber", "TRK-9");
        JsonElement stored = gson.fromJson(new FileReader(db), JsonObject.class).getAsJsonObject("PrintJobs").get("o3");
        assertEquals(expected, stored);
        assertEquals("Shipped", text(row(list, 0), R.id.question_text));
    }

    @Test
    public void shareDownloadsTheOrdersPictureStylesItAndOpensTheChooser() throws Exception {
        putPicture("pic-o3", 100, 60, Color.RED);
        MainActivity activity = start(true);
        ListView list = activity.findViewById(R.id.ordersList);
        // Row 0 is o3, whose imageOnCloudID pic-o3 matches the picture planted above.
        list.performItemClick(row(list, 0), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.share_image_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        Bitmap styled = BitmapFactory.decodeFile(shared.getPath());
        // 100 wide, two borders make 130, squared on black to 130 * 1072 / 764
        assertEquals(182, styled.getWidth());
        assertEquals(182, styled.getHeight());
        // (2, 2) lies in the black margin outside the framed picture, while (91, 91) is the centre
        // of the 182-pixel square, inside the red picture.
        assertEquals(Color.BLACK, styled.getPixel(2, 2));
        assertEquals(Color.RED, styled.getPixel(91, 91));

        // an order whose picture is not stored
        list.performItemClick(row(list, 1), 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.share_image_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("image download failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dicassoPutsAPictureByIdSkipsARetaggedViewAndEvicts() throws Exception {
        putPicture("d1", 40, 40, Color.BLUE);
        Dicasso dicasso = Dicasso.getInstance(new TinyDB(app), app);
        ImageView view = new ImageView(app);
        ImageView moved = new ImageView(app);
        view.layout(0, 0, 40, 40);
        moved.layout(0, 0, 40, 40);
        dicasso.setImageOntoDcCenterCrop("d1", view);
        dicasso.setImageOntoDcCenterCrop("d1", moved);
        // The tag is changed before the looper runs, so when d1 arrives the loader finds that this
        // view now wants d2 and leaves it empty.
        moved.setTag(dicasso.imageDriveIdTag, "d2");
        waitFor(() -> view.getDrawable() != null);
        assertNull(moved.getDrawable());

        // Built only to learn the local file path the cache uses for d1.
        final Dicasso.Dimage dimage = dicasso.new Dimage("d1", view);
        waitFor(() -> dicasso.imagesHashMap.containsKey("d1"));
        assertTrue(new File(dimage.localPath).exists());
        // Eviction must drop both the in-memory entry and the cached file.
        dicasso.evictImage("d1");
        assertFalse(dicasso.imagesHashMap.containsKey("d1"));
        assertFalse(new File(dimage.localPath).exists());
    }

    @Test
    public void fileDriverUploadsUpdatesAndDownloads() throws Exception {
        File drawing = tmp.newFile("drawing.png");
        File sketch = tmp.newFile("s.png");
        Files.write(drawing.toPath(), "drawing".getBytes());
        Files.write(sketch.toPath(), "sk".getBytes());
        FileDriverC driver = new FileDriverC("ann");
        final ArrayList<Long> sent = new ArrayList<>();
        OnProgressListener<UploadTask.TaskSnapshot> progress = s -> sent.add(s.getBytesTransferred());
        driver.uploadFiles(new ArrayList<>(Arrays.asList(drawing.getPath(), sketch.getPath())), progress);
        shadowOf(Looper.getMainLooper()).idle();
        // Progress reports the transferred byte counts, which match the 7-byte and 2-byte contents
        // written above.
        assertEquals(Arrays.asList(7L, 2L), sent);
        String[] names = new File(bucket, "files").list();
        // Stored names carry an 11-character prefix ("ann-", six characters, "-"), so sorting on
        // the rest orders them by their source name.
        Arrays.sort(names, Comparator.comparing(name -> name.substring(11)));
        assertTrue(names[0].matches("ann-[0-9a-f-]{6}-drawing"));
        assertTrue(names[1].matches("ann-[0-9a-f-]{6}-s.png"));

        // The sketch is stored under the fixed name "named", so downloading that name must return
        // its "sk" bytes.
        driver.updateFile(sketch.getPath(), "named", null);
        File local = new File(tmp.getRoot(), "local");
        final boolean[] done = {false};
        driver.downloadFile(local.getPath(), "named").addOnSuccessListener(s -> done[0] = true);
        // The success listener is delivered through the main looper, so it fires only after this
        // idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done[0]);
        assertEquals("sk", new String(Files.readAllBytes(local.toPath())));
    }
}
