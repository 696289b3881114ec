package com.milavex.baby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;

import androidx.core.content.FileProvider;
import com.milavex.AppTestBase;
import com.milavex.HTTPBEAN.AddNewUser;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

/** Steps the baby screens' tests share: dialogs, the picture apps, the stand-in's babies. */
abstract class BabySteps extends AppTestBase {

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses the dialog's positive button (its click goes through the main looper). */
    static void ok(AlertDialog d) {
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the row's text dialog, types and confirms. */
    void enter(Activity a, int row, String text) {
        click(a, row);
        AlertDialog d = dialog();
        ((EditText) shadowOf(d).getView()).setText(text);
        ok(d);
    }

    /** Picks an item of the row's list dialog, confirming choice lists. */
    void choose(Activity a, int row, int item, boolean confirm) {
        click(a, row);
        shadowOf(dialog()).clickOnItem(item);
        if (confirm) {
            ok(dialog());
        }
    }

    /** A real JPEG picture of one colour, as a camera or crop app leaves it. */
    static File jpeg(String path, int colour) throws IOException {
        File f = new File(path);
        f.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(f)) {
            jpeg(out, colour);
        }
        return f;
    }

    /** Plays the camera app: writes its picture through the content Uri the screen handed it. */
    static void jpeg(Activity a, Uri uri, int colour) throws IOException {
        try (OutputStream out = a.getContentResolver().openOutputStream(uri)) {
            jpeg(out, colour);
        }
    }

    private static void jpeg(OutputStream out, int colour) {
        Bitmap bm = Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888);
        bm.eraseColor(colour);
        bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
    }

    /** Plays the crop app: writes the cropped picture where the screen asked and answers OK. */
    static void crop(Activity a, int colour) throws IOException {
        ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        if (!"com.android.camera.action.CROP".equals(crop.intent.getAction())) {
            throw new AssertionError("no crop: " + crop.intent);
        }
        Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        jpeg(out.getPath(), colour);
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
    }

    /** Picks the camera for the head image before CAMERA is granted: nothing starts until the grant, then the camera once. */
    static ShadowActivity.IntentForResult cameraAfterGrant(Activity a) {
        // the app's FileProvider, as the system installs it when the app starts
        Robolectric.buildContentProvider(FileProvider.class).create(
                a.getPackageManager().resolveContentProvider("com.milavex.baby.teste.fileprovider", 0));
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        while (shadowOf(a).getNextStartedActivityForResult() != null) {
            // drop the screens started before
        }
        a.findViewById(R.id.head).performClick();
        shadowOf(dialog()).clickOnItem(1);
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(a).getNextStartedActivityForResult().intent.getAction());
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        return camera;
    }

    /** Waits until the screen's upload reply has been handled (the URL it keeps for the save). */
    void awaitHeadImg(Activity a) {
        await(() -> ((AddNewUser) field(a, "adds")).getHeadImg() != null);
    }

    /** Waits for the app to start that screen, passing over the picture apps started before. */
    Intent awaitStarted(Class<?> screen) {
        Intent next;
        do {
            next = awaitStarted();
        } while (next.getComponent() == null || !next.getComponent().getClassName().equals(screen.getName()));
        return next;
    }

    static Map<String, Object> baby(int id) {
        return backend.records("babies").stream().filter(b -> b.get("id").equals(id)).findFirst().orElse(null);
    }

    static String lastUpload() {
        java.util.List<Map<String, Object>> files = backend.records("files");
        return backend.origin() + "/files/" + files.get(files.size() - 1).get("name");
    }
}
