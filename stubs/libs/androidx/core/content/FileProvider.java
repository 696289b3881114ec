// Stand-in for androidx.core's FileProvider; the class comment says what it does.
package androidx.core.content;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * Stand-in for androidx.core's FileProvider: builds the content:// Uri that names a file
 * under the given authority (content://authority/absolute/path). No provider is registered.
 */
public class FileProvider {
    public static Uri getUriForFile(Context context, String authority, File file) {
        return new Uri.Builder().scheme("content").authority(authority)
                .encodedPath(Uri.encode(file.getAbsolutePath(), "/")).build();
    }
}
