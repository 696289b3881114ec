/*
 * Covers AddUser, the screen that registers a baby: fill sets every row through the BabySteps
 * helpers, and each test submits the form and then reads the created record back from the
 * backend's babies collection. The tests check the text shown for each choice, the stored values,
 * the preferences set after saving, and the move to Loading and then to Mainlogin. They also check
 * that bad input is refused without saving anything, and follow the head image from gallery pick
 * through crop to upload.
 */
package com.milavex.baby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

public class AddBabyTest extends BabySteps {

    /** Fills every row through its dialog, as a user would: a girl born 2024-03-05, 72 cm, 9 kg. */
    private void fill(AddUser add, String phone) {
        enter(add, R.id.lbabyname, "小米");
        enter(add, R.id.lphone, phone);
        click(add, R.id.lbirthday);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based, so 2 is March; the screen shows 2024年3月5日 and the record stores
        // 2024-03-05.
        picker.updateDate(2024, 2, 5);
        ok(picker);
        // The indices chosen here map to stored values: sex index 1 is saved as 2, lifill index 0
        // as isJingjue 1, and lifillg index 1 as isInheritJingjue 0.
        choose(add, R.id.lsex, 1, true);
        choose(add, R.id.lhight, 72, false);
        choose(add, R.id.lwight, 9, false);
        choose(add, R.id.lifill, 0, true);
        choose(add, R.id.lifillg, 1, true);
    }

    private Map<String, Object> babyOf(String accountNo) {
        // Returns the first record for the account, or null when there is none, in which case the
        // later get calls throw.
        return backend.records("babies").stream().filter(b -> accountNo.equals(b.get("accountNo")))
                .findFirst().orElse(null);
    }

    @Test
    public void addsABabyThenGoesOnToTheDashboard() {
        String[] account = loggedIn();
        AddUser add = start(AddUser.class);
        assertFalse(add.findViewById(R.id.back).isShown());
        fill(add, "13912345678");
        View screen = add.getWindow().getDecorView();
        assertEquals("2024年3月5日", text(screen, R.id.bdata));
        assertEquals("女", text(screen, R.id.babysex));
        assertEquals("72cm", text(screen, R.id.thight));
        assertEquals("9 kg", text(screen, R.id.tweight));
        click(add, R.id.OK);
        // Saving starts Loading and finishes AddUser; Loading in turn starts the dashboard.
        Intent loading = awaitStarted();
        assertEquals(Loading.class.getName(), loading.getComponent().getClassName());
        Map<String, Object> baby = babyOf(account[3]);
        assertEquals("小米", baby.get("nickName"));
        assertEquals(2, baby.get("sex"));
        assertEquals("2024-03-05", baby.get("birth"));
        assertEquals(72.0, baby.get("height"));
        assertEquals(9.0, baby.get("weight"));
        assertEquals("13912345678", baby.get("contact"));
        assertEquals(1, baby.get("isJingjue"));
        assertEquals(0, baby.get("isInheritJingjue"));
        // usernum counts one baby, and babyid holds the new record's id.
        assertEquals(1, prefs().getInt("usernum", 0));
        assertEquals(baby.get("id"), prefs().getInt("babyid", 0));
        assertTrue(add.isFinishing());
        start(Loading.class, loading);
        assertEquals(Mainlogin.class.getName(), awaitStarted().getComponent().getClassName());
    }

    @Test
    public void refusesEmptyOrWrongInput() {
        String[] account = loggedIn();
        AddUser add = start(AddUser.class);
        // An empty form shows one toast per missing field; the latest of them is 请填写名称.
        click(add, R.id.OK);
        assertTrue(ShadowToast.showedToast("宝宝名字不能为空"));
        assertTrue(ShadowToast.showedToast("请输入正确的11位电话号码"));
        assertEquals("请填写名称", ShadowToast.getTextOfLatestToast());
        enter(add, R.id.lbabyname, "小米");
        enter(add, R.id.lphone, "13912345678");
        // With the name and phone filled in, the next refusal concerns the weight.
        click(add, R.id.OK);
        assertEquals("请填写体重", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // A ten-digit phone number is refused even when every other row is filled in.
        fill(add, "2391234567");
        click(add, R.id.OK);
        assertTrue(ShadowToast.showedToast("请输入正确的11位电话号码"));
        enter(add, R.id.lphone, "13912345678");
        click(add, R.id.OK);
        awaitStarted(Loading.class);
        // Only the last submit was saved: there is one record for the account, and it holds the
        // corrected phone.
        assertEquals(1, backend.records("babies").stream().filter(b -> account[3].equals(b.get("accountNo"))).count());
        assertEquals("13912345678", babyOf(account[3]).get("contact"));
    }

    @Test
    public void cameraOpensOnceAfterItsPermissionIsGranted() {
        loggedIn();
        cameraAfterGrant(start(AddUser.class));
    }

    @Test
    public void headImageFromTheGalleryIsCroppedUploadedAndSaved() throws Exception {
        String[] account = loggedIn();
        AddUser add = start(AddUser.class);
        click(add, R.id.head);
        // Item 0 of the head dialog picks from the gallery, which first requires read access to
        // storage.
        shadowOf(dialog()).clickOnItem(0);
        ShadowActivity.PermissionsRequest asked = shadowOf(add).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        add.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // After the grant, the screen starts ACTION_PICK on external images.
        ShadowActivity.IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        // jpeg writes a photo of a single colour, and crop is given that same colour.
        File photo = jpeg(Environment.getExternalStorageDirectory() + "/DCIM/baby.jpg", 0xff3366cc);
        shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        crop(add, 0xff3366cc);
        awaitHeadImg(add);
        // The newest file record is the upload; its size must equal that of temp.jpg in external
        // storage.
        Map<String, Object> file = backend.records("files").get(backend.records("files").size() - 1);
        assertEquals("image/png", file.get("contentType"));
        File sent = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
        assertEquals((long) Files.size(sent.toPath()), ((Number) file.get("size")).longValue());
        // The uploaded url becomes the baby's headImg once the form is submitted.
        String url = lastUpload();
        fill(add, "13912345678");
        click(add, R.id.OK);
        awaitStarted(Loading.class);
        assertEquals(url, babyOf(account[3]).get("headImg"));
    }
}
