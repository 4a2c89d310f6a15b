// Stands in for EasyImage (pl.aprilapps.easyphotopicker): picks a picture through the system chooser and copies it into the configured folder.
package pl.aprilapps.easyphotopicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class EasyImage {

    public static final int REQ_PICK_PICTURE_FROM_GALLERY = 7458;

    public interface Callbacks {
        void onImagePicked(File imageFile, int type);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("easyimage", Context.MODE_PRIVATE);
    }

    public static Configuration configuration(Context context) {
        return new Configuration(prefs(context));
    }

    public static void openChooserWithGallery(Activity activity, String chooserTitle, int type) {
        prefs(activity).edit().putInt("type", type).apply();
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        activity.startActivityForResult(Intent.createChooser(pick, chooserTitle), REQ_PICK_PICTURE_FROM_GALLERY);
    }

    /**
     * Copies the picked picture into the configured folder and hands that file to the callbacks;
     * other results, a cancel or an unreadable picture hand nothing.
     */
    public static void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity, Callbacks callbacks) {
        // A cancel, another request code or a missing picture returns here with no callback,
        // unlike EasyImage, which reports a cancel through onCanceled.
        if (requestCode != REQ_PICK_PICTURE_FROM_GALLERY || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) return;
        SharedPreferences p = prefs(activity);
        File root = p.getBoolean("appExternalFilesDir", false) ? activity.getExternalFilesDir(null) : activity.getCacheDir();
        File dir = new File(root, p.getString("folderName", "EasyImage"));
        dir.mkdirs();
        File file = new File(dir, "picked-" + System.currentTimeMillis());
        try (InputStream in = activity.getContentResolver().openInputStream(data.getData());
             OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        } catch (IOException e) {
            // A failed copy only prints the trace, unlike EasyImage, which hands the error to
            // onImagePickerError.
            e.printStackTrace();
            return;
        }
        callbacks.onImagePicked(file, p.getInt("type", 0));
    }

    public static class Configuration {
        private final SharedPreferences prefs;

        Configuration(SharedPreferences prefs) {
            this.prefs = prefs;
        }

        public Configuration setImagesFolderName(String folderName) {
            prefs.edit().putString("folderName", folderName).apply();
            return this;
        }

        public Configuration saveInAppExternalFilesDir() {
            prefs.edit().putBoolean("appExternalFilesDir", true).apply();
            return this;
        }
    }
}
