// Stand-in for androidx.core's ContextCompat; the class comment says what it does.
package androidx.core.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Process;

/**
 * Stand-in for androidx.core's ContextCompat (not served outside Google's repository):
 * the permission check and receiver registration the app calls, handed on to Context.
 */
public class ContextCompat {
    /** Same value as Context.RECEIVER_NOT_EXPORTED. */
    public static final int RECEIVER_NOT_EXPORTED = 0x4;

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    /**
     * Before Android 13 the system ignores RECEIVER_NOT_EXPORTED, so such a receiver then takes
     * only senders that hold the app's own signature permission, which the manifest declares.
     */
    public static Intent registerReceiver(Context context, BroadcastReceiver receiver,
                                          IntentFilter filter, int flags) {
        if (Build.VERSION.SDK_INT < 33 && (flags & RECEIVER_NOT_EXPORTED) != 0) {
            return context.registerReceiver(receiver, filter,
                    context.getPackageName() + ".permission.OWN_BROADCASTS", null);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return context.registerReceiver(receiver, filter, flags);
        }
        return context.registerReceiver(receiver, filter);
    }
}
