/*
 * Checks the warning-settings screens against the test backend. Each threshold screen loads its
 * stored values, lets sliders change them and saves on OK. The result is then read back through
 * the same query the monitor uses, keyed by a type number from 1 to 5. Other tests cover an empty
 * reply, Quilt's separate loader, an expired token and the repeat interval kept in preferences.
 * The two settings hubs are also covered: Config for an account without a family and HasFamily for
 * one with a family. The hub tests walk every entry, check that a resumed hub refreshes the name
 * in place, and end by logging out.
 */
package com.milavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.SeekBar;

import com.google.gson.JsonObject;
import com.milavex.Accountandpassword.MainActivity;
import com.milavex.Accountandpassword.UserNameChange;
import com.milavex.Accountandpassword.changepassowrd;
import com.milavex.base.WebActivity;
import com.milavex.baby.R;
import com.milavex.config.EnvironmentWarn;
import com.milavex.config.InClothWarn;
import com.milavex.config.Jean;
import com.milavex.config.Quilt;
import com.milavex.config.WarnRoundTime;
import com.milavex.config.WitAndHotWarn;
import com.milavex.family.AddFamily;
import com.milavex.family.Config;
import com.milavex.family.CreateFamily;
import com.milavex.family.FamilyInfo;
import com.milavex.family.HasFamily;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Thresholds per kind of warning, the repeat interval, the two settings hubs. */
public class WarnSettingsTest extends AppTestBase {

    /** The thresholds of one kind as the monitor screens ask for them. */
    private JsonObject stored(String[] acc, int type) {
        // Reads from the backend rather than from the screen, so a value counts only once it has
        // been saved; only the first element of data for the given type is checked.
        return call("POST", "/ydy-data/warnTemperatureHumidity/getTemperatureHumidity", acc[2],
                Map.of("accountNo", acc[3], "type", type)).getAsJsonArray("data").get(0).getAsJsonObject();
    }

    /** Waits for the stored values, moves the sliders to the given progress, and presses OK. */
    private Activity slideAndSave(Class<? extends Activity> screen, int readyText, String ready, int... seekAndProgress) {
        Activity a = start(screen);
        // Waits until readyText shows the expected loaded value, so the sliders move only after
        // the screen has filled them from the server.
        await(() -> ready.equals(text(a.getWindow().getDecorView(), readyText)));
        // The arguments come in pairs of slider id and progress; an odd count would index past the
        // end.
        for (int i = 0; i < seekAndProgress.length; i += 2) {
            ((SeekBar) a.findViewById(seekAndProgress[i])).setProgress(seekAndProgress[i + 1]);
        }
        // Clears earlier toasts so that the toast checked next is the one the save shows.
        ShadowToast.reset();
        click(a, R.id.OK);
        assertEquals("设置成功", awaitToast());
        return a;
    }

    private void assertStored(JsonObject t, float high, float down, float highHum, float downHum) {
        // Each threshold is compared within 0.01, which is enough for the two-decimal values the
        // screens show.
        assertEquals(high, t.get("highTemperatureWarn").getAsFloat(), 0.01);
        assertEquals(down, t.get("downTemperatureWarn").getAsFloat(), 0.01);
        assertEquals(highHum, t.get("highHumidityWarn").getAsFloat(), 0.01);
        assertEquals(downHum, t.get("downHumidityWarn").getAsFloat(), 0.01);
    }

    @Test
    public void feverAndHumidityThresholds() {
        String[] acc = loggedIn();
        // Progress 43 on SeekBar1 shows 37.44℃ and progress 5 on SeekBar3 shows 25.0%; the
        // untouched values, 34 and the loaded 80, are saved as they stood.
        Activity a = slideAndSave(WitAndHotWarn.class, R.id.hightwit, "80.0%", R.id.SeekBar1, 43, R.id.SeekBar3, 5);
        assertEquals("37.44℃", text(a.getWindow().getDecorView(), R.id.hot));
        assertEquals("25.0%", text(a.getWindow().getDecorView(), R.id.lowwit));
        assertStored(stored(acc, 1), 37.44f, 34f, 80f, 25f);
        Activity again = start(WitAndHotWarn.class); // reopened, the slider stands on the saved value
        // Waits for the reload, which puts the slider back at 43.
        await(() -> ((SeekBar) again.findViewById(R.id.SeekBar1)).getProgress() == 43);
        assertEquals("37.44℃", text(again.getWindow().getDecorView(), R.id.hot));
    }

    @Test
    public void diaperThreshold() {
        String[] acc = loggedIn();
        // On this screen, SeekBar2 at 70 saves a high humidity of 90 under type 2, while the
        // temperatures stay at 37.5 and 34.
        slideAndSave(Jean.class, R.id.hightwit, "80.0%", R.id.SeekBar2, 70);
        assertStored(stored(acc, 2), 37.5f, 34f, 90f, 30f);
    }

    @Test
    public void quiltThresholdGoesThroughTheSameService() {
        String[] acc = loggedIn();
        // Ready once lowhot shows 25.00℃; progress 30 on SeekBar2 changes it to 20.00℃, and this
        // screen also finishes after saving.
        Activity a = slideAndSave(Quilt.class, R.id.lowhot, "25.00℃", R.id.SeekBar2, 30);
        assertEquals("20.00℃", text(a.getWindow().getDecorView(), R.id.lowhot));
        assertTrue(a.isFinishing());
        assertStored(stored(acc, 3), 37.5f, 20f, 80f, 30f);
    }

    @Test
    public void roomThresholds() {
        String[] acc = loggedIn();
        // The four sliders change all four values, which are stored as 30, 18, 75 and 35 under
        // type 4.
        slideAndSave(EnvironmentWarn.class, R.id.lowhot, "18.00℃",
                R.id.SeekBar1, 80, R.id.SeekBar2, 20, R.id.SeekBar3, 55, R.id.SeekBar4, 15);
        assertStored(stored(acc, 4), 30f, 18f, 75f, 35f);
    }

    @Test
    public void inClothesThresholds() {
        String[] acc = loggedIn();
        // Progress 75 and 25 save 36 and 32 as the high and low in-clothes temperatures under type
        // 5.
        slideAndSave(InClothWarn.class, R.id.lowhot, "31.04℃", R.id.SeekBar1, 75, R.id.SeekBar2, 25);
        assertStored(stored(acc, 5), 36f, 32f, 80f, 30f);
    }

    /** A success reply that holds no thresholds leaves each screen as it stands. */
    @Test
    public void emptyThresholdReplyKeepsTheScreen() {
        loggedIn();
        for (Class<? extends Activity> screen : List.of(WitAndHotWarn.class, Jean.class, Quilt.class, EnvironmentWarn.class, InClothWarn.class)) {
            // The reply is posted straight to the screen's handler with what 0, bypassing the
            // network; code 1000 with an empty data array must leave each screen open.
            Activity a = start(screen);
            ((Handler) field(a, "handler")).obtainMessage(0, "{\"code\":\"1000\",\"data\":[]}").sendToTarget();
            await(() -> true);
            assertFalse(a.isFinishing());
        }
    }

    /** Quilt's own loader hands the reply to the same handler. */
    @Test
    public void quiltLoadsThroughItsOwnClient() {
        loggedIn();
        Quilt q = start(Quilt.class);
        // Waits for the normal load first, then clears lowhot so the text from the second load can
        // be told apart.
        await(() -> "25.00℃".equals(text(q.getWindow().getDecorView(), R.id.lowhot)));
        type(q, R.id.lowhot, "");
        // Called directly with type 3; this path shows lowhot with one decimal, 25.0℃, where the
        // normal load shows 25.00℃.
        q.HttpGetCONFIG(prefs().getString("accountNo", null), 3);
        await(() -> "25.0℃".equals(text(q.getWindow().getDecorView(), R.id.lowhot)));
    }

    @Test
    public void expiredTokenOnAThresholdScreenLogsOut() {
        loggedIn();
        // With a token the backend refuses, opening a threshold screen sends the user back to
        // MainActivity.
        prefs().edit().putString("token", "expired").commit();
        start(Jean.class);
        assertEquals(MainActivity.class.getName(), awaitStarted().getComponent().getClassName());
        assertEquals("登录已过期，请重新登录", awaitToast());
        // Logging out clears the account data but keeps the version preference.
        assertNull(prefs().getString("accountNo", null));
        assertEquals("1.0", prefs().getString("version", null));
    }

    @Test
    public void repeatIntervalIsStoredAndShown() {
        loggedIn();
        WarnRoundTime a = start(WarnRoundTime.class);
        assertEquals(View.VISIBLE, a.findViewById(R.id.fivep).getVisibility());
        // Choosing one hour moves the visible marker from fivep to onehourp and stores 3600000 ms
        // (60 x 60 x 1000) straight away, before OK is pressed.
        click(a, R.id.onehour);
        assertEquals(View.VISIBLE, a.findViewById(R.id.onehourp).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.fivep).getVisibility());
        assertEquals(3600000L, prefs().getLong("warntime", 0));
        click(a, R.id.OK);
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        // A fresh screen reads warntime back and shows the same marker.
        WarnRoundTime again = start(WarnRoundTime.class);
        assertEquals(View.VISIBLE, again.findViewById(R.id.onehourp).getVisibility());
        assertEquals(View.INVISIBLE, again.findViewById(R.id.fivep).getVisibility());
    }

    private void opens(Activity hub, int entry, Class<?> screen) {
        click(hub, entry);
        // Checks the next started activity, so entries are checked in the order they are clicked.
        assertEquals(screen.getName(), awaitStarted().getComponent().getClassName());
    }

    /** Opens a page entry and checks that the stand-in serves the page it names. */
    private void opensPage(Activity hub, int entry, String title, String page) throws Exception {
        click(hub, entry);
        Intent web = awaitStarted();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(title, web.getStringExtra("title"));
        // The url is the backend's origin plus the page path; fetching it with a plain OkHttp
        // client proves the page is served, and try-with-resources closes the response.
        assertEquals(backend.origin() + page, web.getStringExtra("url"));
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(web.getStringExtra("url")).build()).execute()) {
            assertEquals(200, r.code());
        }
    }

    /** Back from a child screen (e.g. the name change), the hub shows the stored name without rebuilding itself. */
    private void resumeShowsTheNewNameOnTheSameViews(ActivityController<? extends Activity> c) {
        // Keeps this view object so the check below can tell it apart from a rebuilt one.
        View shown = c.get().findViewById(R.id.username);
        prefs().edit().putString("username", "小明爸爸").commit();
        // Pausing and then resuming drives onResume without recreating the activity.
        c.pause().resume();
        assertSame(shown, c.get().findViewById(R.id.username));
        assertEquals("小明爸爸", text(c.get().getWindow().getDecorView(), R.id.username));
    }

    private void logsOut(Activity hub) {
        click(hub, R.id.backto);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(MainActivity.class.getName(), awaitStarted().getComponent().getClassName());
        // After logout only version is left in preferences, and it holds 1.0.
        assertEquals(1, prefs().getAll().size());
        assertEquals("1.0", prefs().getString("version", null));
    }

    @Test
    public void hubWithoutFamily() throws Exception {
        String[] acc = loggedIn();
        // The hubs read the phone number from phoneString.
        prefs().edit().putString("phoneString", acc[0]).commit();
        ActivityController<Config> c = Robolectric.buildActivity(Config.class).setup();
        Config hub = c.get();
        View root = hub.getWindow().getDecorView();
        assertEquals(acc[0], text(root, R.id.accountNo));
        // With no name set, the hub shows "user" followed by acc[0] from index 7 onward.
        assertEquals("user" + acc[0].substring(7), text(root, R.id.username));
        assertEquals("1.0", text(root, R.id.currentversion));
        resumeShowsTheNewNameOnTheSameViews(c);
        opens(hub, R.id.Iusername, UserNameChange.class);
        // The name-change entry records ifhas 0 here and 1 in the family hub.
        assertEquals(0, prefs().getInt("ifhas", -1));
        opens(hub, R.id.changepassword, changepassowrd.class);
        opens(hub, R.id.warnroundtime, WarnRoundTime.class);
        opens(hub, R.id.createfamily, CreateFamily.class);
        opens(hub, R.id.addfamily, AddFamily.class);
        opensPage(hub, R.id.userfile, "服务协议", "/fwxy.html");
        opensPage(hub, R.id.privacyfile, "隐私政策", "/ysxy.html");
        logsOut(hub);
    }

    @Test
    public void hubWithFamily() throws Exception {
        String[] acc = loggedIn();
        // Creates a family group named 家 through the backend; its id and hasfamily 1 are then put
        // in preferences for the hub to read.
        int id = call("POST", "/ydy-account/familyGroup", acc[2], Map.of("groupName", "家")).get("data").getAsInt();
        prefs().edit().putString("phoneString", acc[0]).putInt("familyid", id).putInt("hasfamily", 1).commit();
        ActivityController<HasFamily> c = Robolectric.buildActivity(HasFamily.class).setup();
        HasFamily hub = c.get();
        View root = hub.getWindow().getDecorView();
        String name = "user" + acc[0].substring(7);
        // The group name comes from the server, so the test waits for it: the user's display name
        // followed by 的家庭组.
        await(() -> (name + "的家庭组").equals(text(root, R.id.groupName)));
        assertEquals(acc[0], text(root, R.id.accountNo));
        assertEquals(name, text(root, R.id.username));
        resumeShowsTheNewNameOnTheSameViews(c);
        opens(hub, R.id.susername, UserNameChange.class);
        assertEquals(1, prefs().getInt("ifhas", -1));
        opens(hub, R.id.changepassword, changepassowrd.class);
        opens(hub, R.id.warnroundtime, WarnRoundTime.class);
        opens(hub, R.id.familylist, FamilyInfo.class);
        opensPage(hub, R.id.userfile, "服务协议", "/fwxy.html");
        opensPage(hub, R.id.privacyfile, "隐私政策", "/ysxy.html");
        opens(hub, R.id.addfamily, AddFamily.class);
        logsOut(hub);
    }
}
