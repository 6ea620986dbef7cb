// Stand-in for Share2's ShareUtils (gdut.bsx.share2.utils); no registry serves it.
package gdut.bsx.share2.utils;

import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareUtils {

    /** The temporary file of the last image share; the activity deletes it when the share ends. */
    public static File shareFilePath;

    /** Decodes base64 image data, with or without a "data:image/...;base64," prefix, into the file. */
    public static void writeBase64Image(String base64, File file) throws IOException {
        int comma = base64.indexOf("base64,");
        if (base64.startsWith("data:") && comma >= 0) {
            base64 = base64.substring(comma + "base64,".length());
        }
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }
}
