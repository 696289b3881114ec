package com.milavex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.milavex.baby.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Starts the app as a first install would: the launcher activity under Robolectric against the
 * backend stand-in, agrees to the privacy dialog, and prints the screen it reaches, e.g.
 * "Load -> UseBanner". Not a test (run it with -Dtest=Launch; see the README).
 */
public class Launch extends AppTestBase {

    @Test
    public void launcher() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        ResolveInfo launcher = app().getPackageManager().resolveActivity(main, 0);
        main.setClassName(app(), launcher.activityInfo.name);
        Activity first = start(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main);
        String name = first.getClass().getSimpleName();
        System.out.println("Started " + name + " against the stand-in at " + backend.origin());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println(name + ": privacy dialog shown; agreeing");
            dialog.findViewById(R.id.agreeTv).performClick();
        }
        Intent[] next = new Intent[1];
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return (next[0] = shadowOf(app()).getNextStartedActivity()) != null;
        });
        String reached = next[0].getComponent().getShortClassName();
        System.out.println(name + " -> " + reached.substring(reached.lastIndexOf('.') + 1));
    }
}
