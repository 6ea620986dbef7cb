// Stand-in for the Share2 library's system share (gdut.bsx.share2.Share2); no registry serves it.
package gdut.bsx.share2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.File;

import gdut.bsx.share2.utils.ShareUtils;

/**
 * Builder gathers the activity, MIME type, text, chooser title and request code so that
 * shareBySystem() can send that text through a chooser for a result; shareImage() instead writes
 * the image to a cache file, records it in ShareUtils and shares its file URI.
 */
public class Share2 {

    private static final String TAG = "Share2";

    private final Builder builder;

    private Share2(Builder builder) {
        this.builder = builder;
    }

    /** Starts the system chooser with the text for a result. */
    public void shareBySystem() {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType(builder.contentType);
        send.putExtra(Intent.EXTRA_TEXT, builder.textContent);
        builder.activity.startActivityForResult(Intent.createChooser(send, builder.title), builder.requestCode);
    }

    /**
     * Writes the image to a temporary file under the app's (external) cache, keeps it in
     * ShareUtils.shareFilePath and starts the system chooser with it for a result.
     */
    public static void shareImage(Activity activity, String base64, String title, int requestCode) {
        try {
            File dir = activity.getExternalCacheDir();
            if (dir == null) {
                dir = activity.getCacheDir();
            }
            File file = new File(dir, "share_" + System.currentTimeMillis() + ".png");
            ShareUtils.writeBase64Image(base64, file);
            ShareUtils.shareFilePath = file;

            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("image/*");
            send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            activity.startActivityForResult(Intent.createChooser(send, title), requestCode);
        } catch (Exception e) {
            Log.e(TAG, "shareImage failed: " + e);
        }
    }

    public static class Builder {

        private final Activity activity;
        private String contentType;
        private String textContent;
        private String title;
        private int requestCode;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder setTextContent(String textContent) {
            this.textContent = textContent;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setOnActivityResult(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public Share2 build() {
            return new Share2(this);
        }
    }
}
