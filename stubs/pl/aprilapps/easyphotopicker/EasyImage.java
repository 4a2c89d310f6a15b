// Stand-in for the EasyImage photo picker library: its settings and the gallery chooser.
package pl.aprilapps.easyphotopicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class EasyImage {
    static final int REQ_PICK_PICTURE = 0x3474;
    static String sImagesFolderName;
    static boolean sInAppExternalFilesDir;

    public static Configuration configuration(Context context) {
        return new Configuration();
    }

    public static void openChooserWithGallery(Activity activity, String chooserTitle, int type) {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        activity.startActivityForResult(Intent.createChooser(pick, chooserTitle), REQ_PICK_PICTURE);
    }

    public static class Configuration {
        public Configuration setImagesFolderName(String folderName) {
            sImagesFolderName = folderName;
            return this;
        }

        public Configuration saveInAppExternalFilesDir() {
            sInAppExternalFilesDir = true;
            return this;
        }
    }
}
