// Stand-in for Share2's ImageDisposeUtils (gdut.bsx.share2.utils); no registry serves it.
package gdut.bsx.share2.utils;

import android.app.Activity;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public class ImageDisposeUtils {

    private static final String TAG = "ImageDisposeUtils";

    /** Saves the image as Pictures/dirName/timestamp.png and lets the media scanner know of it. */
    public static void saveImageToLocal(Activity activity, String base64, String dirName) {
        try {
            File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), dirName);
            dir.mkdirs();
            File file = new File(dir, System.currentTimeMillis() + ".png");
            ShareUtils.writeBase64Image(base64, file);
            MediaScannerConnection.scanFile(activity, new String[]{file.getAbsolutePath()}, null, null);
            Log.e(TAG, "saveImageToLocal: " + file.getAbsolutePath());
        } catch (Exception e) {
            Log.e(TAG, "saveImageToLocal failed: " + e);
        }
    }
}
