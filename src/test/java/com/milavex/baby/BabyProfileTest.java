/*
 * Tests the baby list, the profile screen UserInfo and deletion against the backend. twoBabies
 * logs in, adds two babies and points the first one's head image at a file the backend serves.
 * open starts BabyList, waits for its rows, clicks one, and starts UserInfo with the intent the
 * list launched, so UserInfo gets the list's extras. The tests cover the list rows and their Glide
 * images, the expired-session return to MainActivity, and editing with a camera head image through
 * BabySteps' permission, camera and crop steps. They also cover an upload answered by an error
 * page and deletion refused for the last baby.
 */
package com.milavex.baby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.milavex.Accountandpassword.MainActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

public class BabyProfileTest extends BabySteps {
    /**
     * Set by twoBabies: the token is index 2 of loggedIn's result, and first and second are the
     * ids addBaby returns.
     */
    private String token;
    private int first;
    private int second;

    /** An account with two babies; the first has a head image that the stand-in serves. */
    private void twoBabies() {
        token = loggedIn()[2];
        first = addBaby(token, "大宝", "1");
        second = addBaby(token, "二宝", "2");
        // Sets headImg of the first baby to banner1.png under the backend's origin, so the first
        // row has a picture to load.
        call("PUT", "/ydy-account/userInfo/" + first, token,
                Collections.singletonMap("headImg", backend.origin() + "/files/banner1.png"));
    }

    private ListView awaitList(BabyList list, int babies) {
        await(() -> {
            // The list fills from a reply, so the row count is polled until it matches the number
            // of babies expected.
            ListView lv = list.findViewById(R.id.babylistview);
            return lv.getAdapter() != null && lv.getAdapter().getCount() == babies;
        });
        ListView lv = list.findViewById(R.id.babylistview);
        // Robolectric's populateItems builds the row views, so getChildAt and performItemClick
        // work without a real layout pass.
        shadowOf(lv).populateItems();
        return lv;
    }

    private UserInfo open(int position, int babies) {
        BabyList list = start(BabyList.class);
        shadowOf(awaitList(list, babies)).performItemClick(position);
        // awaitStarted(UserInfo.class) passes over other started intents; start builds UserInfo
        // with that same intent, so the token and body extras are the ones the list sent.
        return start(UserInfo.class, awaitStarted(UserInfo.class));
    }

    @Test
    public void listShowsTheBabiesAndOpensOrAddsOne() {
        twoBabies();
        BabyList list = start(BabyList.class);
        ListView lv = awaitList(list, 2);
        assertEquals("大宝", text(lv.getChildAt(0), R.id.name));
        assertEquals("二宝", text(lv.getChildAt(1), R.id.name));
        ImageView head = lv.getChildAt(0).findViewById(R.id.head);
        await(() -> head.getDrawable() instanceof GlideDrawable);
        assertEquals(View.VISIBLE, list.findViewById(R.id.addnewbaby).getVisibility());
        shadowOf(lv).performItemClick(1);
        Intent info = awaitStarted(UserInfo.class);
        assertEquals(token, info.getStringExtra("token"));
        // Row 1 is the second baby, so the body JSON the list passes must carry its nickName.
        assertTrue(info.getStringExtra("body").contains("\"nickName\":\"二宝\""));
        click(list, R.id.addnewbaby);
        assertEquals(AddUser.class.getName(), awaitStarted().getComponent().getClassName());
    }

    @Test
    public void listClosesWhenTheServerSaysTheSessionExpired() throws Exception {
        loggedIn();
        // The reply carries code 2002 with HTTP status 200; finally stops this server even when an
        // assertion fails.
        HttpServer expired = answering(200, "{\"code\":\"2002\",\"message\":\"登录已过期\"}");
        try {
            BabyList list = start(BabyList.class);
            assertEquals(MainActivity.class.getName(), awaitStarted().getComponent().getClassName());
            // On that code the list finishes, MainActivity is started and the token preference is
            // gone.
            assertTrue(list.isFinishing());
            assertFalse(prefs().contains("token"));
        } finally {
            expired.stop(0);
        }
    }

    @Test
    public void showsEditsAndSavesABabyWithACameraHeadImage() throws Exception {
        twoBabies();
        prefs().edit().putString("birthday", "2023-06-07").commit(); // the date last picked, for another baby
        UserInfo info = open(1, 2);
        View screen = info.getWindow().getDecorView();
        assertEquals("二宝", text(screen, R.id.babyname));
        assertEquals("女", text(screen, R.id.babysex));
        // The baby's own birth date shows, not the 2023-06-07 stored under birthday.
        assertEquals("2024-01-15", text(screen, R.id.birthday));
        assertEquals("70.0 cm", text(screen, R.id.hight));
        assertEquals("8.0 kg", text(screen, R.id.wight));
        assertEquals("13800000000", text(screen, R.id.phone));
        assertEquals("否", text(screen, R.id.ifill));
        // Before useredit is pressed, the sex row is disabled and OK, the delete button used in
        // the last test, is invisible.
        assertFalse(info.findViewById(R.id.lsex).isEnabled());
        assertEquals(View.INVISIBLE, info.findViewById(R.id.OK).getVisibility());
        click(info, R.id.useredit);
        assertEquals("保存", text(screen, R.id.useredit));
        assertTrue(info.findViewById(R.id.lsex).isEnabled());

        // cameraAfterGrant returns the camera request; the test writes a JPEG through its
        // EXTRA_OUTPUT Uri, answers RESULT_OK, then answers the crop request the same way.
        ShadowActivity.IntentForResult camera = cameraAfterGrant(info);
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        jpeg(info, photo, 0xff66aa33);
        shadowOf(info).receiveResult(camera.intent, Activity.RESULT_OK, null);
        crop(info, 0xff66aa33);
        awaitHeadImg(info);
        // Read after awaitHeadImg, so the newest file on the backend is this head image; its URL
        // is what the save must store.
        String url = lastUpload();

        enter(info, R.id.lbabyname, "二丫");
        // Picks position 75 of the height list with no confirm button; 75.0 is expected as the
        // saved height.
        choose(info, R.id.lhight, 75, false);
        // "12345" has five digits, so the save shows the 11-digit toast and the phone keeps
        // 13800000000, while the other edits are still saved.
        enter(info, R.id.lphone, "12345");
        click(info, R.id.useredit);
        assertEquals("编辑", text(screen, R.id.useredit));
        assertEquals("请输入正确的11位电话号码", ShadowToast.getTextOfLatestToast());
        assertEquals("13800000000", text(screen, R.id.phone));
        // The save is asynchronous, so the name is polled on the backend before the other fields
        // are checked.
        await(() -> "二丫".equals(baby(second).get("nickName")));
        assertEquals(75.0, baby(second).get("height"));
        assertEquals(url, baby(second).get("headImg"));
        assertEquals("13800000000", baby(second).get("contact"));
        // The birth date is unchanged, even though the birthday preference holds another date.
        assertEquals("2024-01-15", baby(second).get("birth"));

        // Reopening the second baby loads the uploaded URL into the head view through Glide.
        ImageView head = open(1, 2).findViewById(R.id.head);
        await(() -> head.getDrawable() instanceof GlideDrawable);
    }

    @Test
    public void headImageUploadRefusedWithATextPageShowsTheError() throws Exception {
        String token = loggedIn()[2];
        int id = addBaby(token, "大宝", "1");
        String body = call("GET", "/ydy-account/userInfo/" + id, token, null).toString();
        System.setProperty("server", backend.origin() + "/gone"); // the stand-in answers 404 with a text page
        // Same extras as the list passes: the token and the baby's JSON from a GET.
        UserInfo info = start(UserInfo.class, new Intent(app(), UserInfo.class).putExtra("token", token).putExtra("body", body));
        // SubImage is called directly with a file, skipping the camera and crop steps; the toast
        // is awaited because the error reply is handled asynchronously.
        info.SubImage(jpeg(app().getCacheDir() + "/head.jpg", 0xff66aa33));
        assertEquals("网络错误，请稍候重试", awaitToast());
    }

    @Test
    public void deletingABabyCountsItOutButNeverTheLastOne() {
        twoBabies();
        UserInfo info = open(1, 2);
        click(info, R.id.useredit);
        // With two babies, OK finishes the screen, the backend drops the record, and usernum
        // becomes 1.
        click(info, R.id.OK);
        assertTrue(info.isFinishing());
        await(() -> baby(second) == null);
        assertEquals(1, prefs().getInt("usernum", 0));
        // The list now has one row, so position 0 opens the remaining baby, whose deletion is
        // refused while the screen stays open.
        info = open(0, 1);
        click(info, R.id.useredit);
        click(info, R.id.OK);
        assertEquals("仅剩余一个宝宝时不可删除", ShadowToast.getTextOfLatestToast());
        assertFalse(info.isFinishing());
        assertNotNull(baby(first));
    }
}
