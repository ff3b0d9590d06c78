/*
 * Reads a whole asset file into a UTF-8 string, giving null instead of throwing when it cannot.
 */
package core.common.base.data.source.asset;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class AssetReader {
    private AssetReader() {
    }

    /** The asset's text, or null when the app ships no such asset. */
    public static String read(String path, Context context) {
        try (InputStream in = context.getAssets().open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop; each chunk is copied
            // up to the count actually read.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // The bytes are decoded as UTF-8 only once all of them are in, so a multi-byte
            // character split across two chunks still decodes whole.
            return out.toString(StandardCharsets.UTF_8.name());
        } catch (IOException e) {
            return null;
        }
    }
}
