// Stand-in for androidx.core's ActivityCompat; the class comment says what it does.
package androidx.core.app;

import android.app.Activity;
import android.os.Build;

/**
 * Stand-in for androidx.core's ActivityCompat: runtime permission requests, handed on to
 * Activity.requestPermissions (before Android 6 permissions are granted at install).
 */
public class ActivityCompat {
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(permissions, requestCode);
        }
    }
}
