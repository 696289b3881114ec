/*
 * Exercises the in-clothes, wet diaper and kicked quilt screens under Robolectric, both live from
 * broadcast readings and from the cloud from readings stored on the test backend, along with their
 * alarms, buttons and baby switching. Each test first calls login, which sets the shared token and
 * baby fields that stored and warnings rely on. open waits for a screen's server replies, then
 * live or stored feeds it a reading. polled re-polls a cloud screen until a condition holds,
 * warnings counts the backend's warning records, and alarmAndStop checks the whole alarm cycle
 * once the hold has passed.
 */
package com.milavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.milavex.Accountandpassword.MainActivity;
import com.milavex.HTTPBEAN.CloudBean;
import com.milavex.HTTPBEAN.SUBHWBEAN;
import com.milavex.MainFunction.CloudInCloud;
import com.milavex.MainFunction.CloudJean;
import com.milavex.MainFunction.CloudQuilt;
import com.milavex.MainFunction.HowToUseInCloth;
import com.milavex.MainFunction.HowToUseJean;
import com.milavex.MainFunction.HowtoUseQuilt;
import com.milavex.MainFunction.InClothListener;
import com.milavex.MainFunction.JeanWarn;
import com.milavex.MainFunction.QuiltWarn;
import com.milavex.Utils.NotificationSinger;
import com.milavex.baby.Cloud;
import com.milavex.baby.Professional;
import com.milavex.baby.R;
import com.milavex.config.InClothWarn;
import com.milavex.config.Jean;
import com.milavex.config.Quilt;
import com.milavex.custom.SelfDialogjean;
import com.milavex.custom.SelfDialogquilt;
import com.milavex.record.RecordList;
import com.milavex.service.notifyService;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import pl.droidsonroids.gif.GifDrawable;

/** In-clothes, wet diaper and kicked quilt monitors, live (broadcast) and from the cloud (stored readings). */
@Config(instrumentedPackages = "com.milavex.MainFunction") // their System.currentTimeMillis follows the looper clock
public class ClothJeanQuiltTest extends AppTestBase {
    /**
     * Session token of the account from loggedIn, taken from index 2 of its result; stored, the
     * cloud-button check and the family join all send it.
     */
    private String token;
    /**
     * Id of the baby that warnings counts for; familyMembersBaby points it at another baby so that
     * baby's warnings are counted.
     */
    private int baby;

    /**
     * Must run before stored or warnings, since both read token and baby.
     */
    private void login() {
        token = loggedIn()[2];
        baby = addBaby(token, "Tom", "1");
    }

    /**
     * setup drives create, start and resume; the wait then holds until the named field, such as
     * "highhotincloth", is non-null and the baby spinner has an adapter, so both the thresholds
     * reply and the baby list reply have been applied.
     */
    private <T extends Activity> T open(ActivityController<T> c, String threshold) {
        T a = c.setup().get();
        Spinner list = a.findViewById(R.id.babylist);
        await(() -> field(a, threshold) != null && list.getAdapter() != null);
        return a;
    }

    /** The picture resource that the baby image shows. */
    private static int pic(Activity a) {
        // The shown drawable is cast to GifDrawable, and its private "frame" field is read, so the
        // check compares resource ids rather than image contents.
        Drawable gif = ((ImageView) a.findViewById(R.id.babyimg)).getDrawable();
        return shadowOf((Drawable) field((GifDrawable) gif, "frame")).getCreatedFromResId();
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Body temperature is fixed at 36.5; envTemp is the value the screens show in ℃, so live(50,
     * 32) shows "32.0℃" and "50.0%RH".
     */
    private void live(double humidity, double envTemp) {
        app().sendBroadcast(new Intent("com.milavex.hotandwit").putExtra("temperature", 36.5d).putExtra("humidity", humidity)
                .putExtra("envTemp", envTemp).putExtra("sendtime", System.currentTimeMillis()));
        // Idling the main looper runs the broadcast receivers, so callers can assert on the views
        // right after live returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Stores a reading as Mainlogin uploads it. */
    private void stored(double humidity, double envTemp) {
        // Sends the same body temperature as live, and the reading is stored for baby with the
        // current token.
        call("POST", "/ydy-data/temperatureHumidityHistoryMin/insertTemperatureHumidityHistoryMin", token,
                new SUBHWBEAN("", envTemp, humidity, "AA:BB", "", 36.5, null, baby));
    }

    /**
     * Lets the cloud screen poll again (leave and come back), as its one-minute timer does, until it shows
     * what is awaited: a reply to a poll sent before the change may still come in after the new one.
     */
    private void polled(ActivityController<?> c, BooleanSupplier shown) {
        // An array, so the lambda can move the next poll time; it starts at 0, so the first check
        // polls at once.
        long[] next = {0};
        await(() -> {
            // Once a second of clock has passed, pause and resume start a fresh poll, and this
            // check returns false so the condition is only read on a later pass.
            if (System.currentTimeMillis() > next[0]) {
                c.pause().resume();
                next[0] = System.currentTimeMillis() + 1000;
                return false;
            }
            return shown.getAsBoolean();
        });
    }

    /**
     * Counts the backend's warning records for baby with the given type; equals compares boxed
     * values, so a record matches only when its stored userId and type equal those Integers. The
     * tests use 5 for in-clothes, 2 for diaper and 3 for quilt.
     */
    private int warnings(int type) {
        int n = 0;
        for (Map<String, Object> w : backend.records("warnings")) {
            n += w.get("userId").equals(baby) && w.get("type").equals(type) ? 1 : 0;
        }
        return n;
    }

    private void idleFor(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    /**
     * Pops started services, skipping any not of notifyService, and returns the first
     * notifyService start, or null once the queue is empty.
     */
    private Intent alarmStarted() {
        Intent next = shadowOf(app()).getNextStartedService();
        if (next != null && !notifyService.class.getName().equals(next.getComponent().getClassName())) {
            return alarmStarted();
        }
        return next;
    }

    /**
     * The loop body is empty because the condition itself pops one started service each pass, so
     * the queue is emptied and later checks see only new starts.
     */
    private void drainAlarms() {
        while (shadowOf(app()).getNextStartedService() != null) {
        }
    }

    /** After the hold: the warning goes to the stand-in once, the dialog shows, the alarm repeats every 5 s until "确定". */
    private void alarmAndStop(Activity a, Class<? extends Dialog> dialogType, int type, int sound) {
        // Waits for exactly one warning of this type before looking at the dialog, so a second
        // upload would fail the wait.
        await(() -> warnings(type) == 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialogType.isInstance(dialog) && dialog.isShowing());
        // The alarm start carries the sound resource in its "mp3" extra, which must match the
        // screen's sound.
        assertEquals(sound, alarmStarted().getIntExtra("mp3", 0));
        Vibrator vibrator = (Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        // After the queue is emptied, a notifyService start within the next 5 s proves the alarm
        // repeats.
        drainAlarms();
        idleFor(Duration.ofSeconds(5));
        assertNotNull(alarmStarted());
        // Pressing the dialog's yes button must close it, stop a service and end the vibration.
        dialog.findViewById(R.id.selfdialog_yes).performClick();
        assertFalse(dialog.isShowing());
        assertNotNull(shadowOf(app()).getNextStoppedService());
        assertFalse(shadowOf(vibrator).isVibrating());
        // The queue is emptied again, and 15 s with no notifyService start proves the repetition
        // ended.
        drainAlarms();
        idleFor(Duration.ofSeconds(15));
        assertNull(alarmStarted());
    }

    @Test
    public void inClothesLive() {
        login();
        InClothListener a = open(Robolectric.buildActivity(InClothListener.class), "highhotincloth");
        live(50, 32); // thresholds of type 5: 31..35 ℃, 30..80 %RH
        assertEquals("32.0℃", text(a.getWindow().getDecorView(), R.id.hot));
        assertEquals("50.0%RH", text(a.getWindow().getDecorView(), R.id.wit));
        // The needle values asserted here fit 30° per ℃ around -14 at 32 ℃: 30.5 ℃ gives -59
        // below, and on the cloud screen 36 ℃ gives 106.
        assertEquals(-14f, a.findViewById(R.id.pointer).getRotation(), 0.01);
        assertEquals(15f, a.findViewById(R.id.pointer_wit).getRotation(), 0.01);
        assertEquals(R.mipmap.cloth_boy_normal, pic(a));
        // 34 ℃ falls in the smiling band; 32 ℃ showed the normal picture.
        live(50, 34);
        assertEquals(R.mipmap.cloth_boy_smile, pic(a));
        // Readings exactly on each bound, 80 %RH with 35 ℃ and 30 %RH with 31 ℃, must show no
        // out-of-range marker, so the bounds count as in range.
        live(80, 35);
        live(30, 31);
        assertFalse(shown(a, R.id.hottoohigh) || shown(a, R.id.hottoolow) || shown(a, R.id.wittoohigh) || shown(a, R.id.wittoolow));
        // 81 %RH and 35.5 ℃ are both above range, so both high markers and the crying picture
        // show, and one type 5 warning is uploaded.
        live(81, 35.5);
        assertTrue(shown(a, R.id.hottoohigh) && shown(a, R.id.wittoohigh));
        assertEquals(R.mipmap.cloth_boy_cry, pic(a));
        await(() -> warnings(5) == 1);
        // Both values go below range; the low markers replace the high ones and a second warning
        // is uploaded.
        live(29, 30.5);
        assertTrue(shown(a, R.id.hottoolow) && shown(a, R.id.wittoolow) && !shown(a, R.id.hottoohigh));
        await(() -> warnings(5) == 2);
        assertEquals(-59f, a.findViewById(R.id.pointer).getRotation(), 0.01);
    }

    /** With the server answering error pages, each request tells of the network error and a reading still shows. */
    @Test
    public void inClothesWhileTheServerAnswersErrorPages() throws Exception {
        login();
        // answering starts a local HTTP server that gives the 502 page to every request, and is
        // used while it runs.
        HttpServer down = answering(502, "<html><body>502 Bad Gateway</body></html>");
        try {
            InClothListener a = Robolectric.buildActivity(InClothListener.class).setup().get();
            await(() -> ShadowToast.shownToastCount() == 5); // thresholds and baby on create and resume, the reading once
            live(50, 32);
            assertEquals("32.0℃", text(a.getWindow().getDecorView(), R.id.hot));
        } finally {
            // Stopped in finally so the server is shut down even when an assertion fails.
            down.stop(0);
        }
    }

    @Test
    public void inClothesFromCloud() {
        login();
        ActivityController<CloudInCloud> c = Robolectric.buildActivity(CloudInCloud.class);
        CloudInCloud a = open(c, "highhotincloth");
        View root = a.getWindow().getDecorView();
        // Each stored reading is only seen after a poll, hence the polled waits after each one.
        stored(50, 32);
        polled(c, () -> text(root, R.id.hot).equals("32.0℃") && pic(a) == R.mipmap.cloth_boy_normal);
        assertEquals("50.0%RH", text(root, R.id.wit));
        assertEquals(-14f, a.findViewById(R.id.pointer).getRotation(), 0.01);
        assertFalse(shown(a, R.id.hottoohigh) || shown(a, R.id.wittoohigh));
        stored(50, 34);
        polled(c, () -> pic(a) == R.mipmap.cloth_boy_smile); // 33..35 ℃, as the live monitor shows it
        // 36 ℃ is above range while 50 %RH is not, so only the high temperature marker shows, and
        // the needle turns to 106.
        stored(50, 36);
        polled(c, () -> shown(a, R.id.hottoohigh) && pic(a) == R.mipmap.cloth_boy_cry);
        assertFalse(shown(a, R.id.wittoohigh));
        assertEquals(106f, a.findViewById(R.id.pointer).getRotation(), 0.01);
        await(() -> warnings(5) > 0);
        // 20 %RH and 30.5 ℃ are both below range, so both low markers show and the high ones go
        // away.
        stored(20, 30.5);
        polled(c, () -> shown(a, R.id.wittoolow) && shown(a, R.id.hottoolow));
        assertFalse(shown(a, R.id.hottoohigh) || shown(a, R.id.wittoohigh));
        c.destroy();
    }

    @Test
    public void wetDiaperLive() {
        login();
        JeanWarn a = open(Robolectric.buildActivity(JeanWarn.class), "highhwitinJean");
        // The first reading brings up the alert dialog about the 5-minute wait before data counts.
        live(50, 30);
        assertEquals("该功能已开启，5分钟后数据稳定", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals("50.0%RH", text(a.getWindow().getDecorView(), R.id.wit));
        assertEquals(R.mipmap.jean_boy_smile, pic(a));
        live(81, 30); // diaper threshold 80 %RH
        assertEquals(R.mipmap.jean_boy_cry, pic(a));
        // The diaper is wet, yet no alarm dialog opens while the hold runs.
        assertFalse(ShadowDialog.getLatestDialog() instanceof SelfDialogjean);
        // After 60 of the 300 seconds, the countdown shows a 3 or 4 minute value.
        idleFor(Duration.ofSeconds(60));
        assertTrue(text(a.getWindow().getDecorView(), R.id.time).matches("[34]:\\d\\d"));
        // 60 + 241 = 301 s, past the 5-minute hold, so the time view shows the monitoring text and
        // the wait view hides.
        idleFor(Duration.ofSeconds(241));
        assertEquals("开始监测中", text(a.getWindow().getDecorView(), R.id.time));
        assertFalse(shown(a, R.id.wait));
        // Only a wet reading after the hold raises the alarm.
        live(81, 30);
        alarmAndStop(a, SelfDialogjean.class, 2, R.raw.boy_jean);
        // A further wet reading after the dialog was dismissed does not reopen it, and no second
        // warning is uploaded.
        live(90, 30);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        live(80, 30);
        assertEquals(R.mipmap.jean_boy_smile, pic(a));
        assertEquals(1, warnings(2));
    }

    @Test
    public void wetDiaperFromCloud() {
        login();
        ActivityController<CloudJean> c = Robolectric.buildActivity(CloudJean.class);
        CloudJean a = open(c, "highhwitinJean");
        stored(81, 30);
        polled(c, () -> pic(a) == R.mipmap.jean_boy_cry && text(a.getWindow().getDecorView(), R.id.wit).equals("81.0%RH"));
        assertFalse(ShadowDialog.getLatestDialog() instanceof SelfDialogjean);
        // 301 s passes the hold; pause and resume then poll again, so the still-wet reading raises
        // the alarm.
        idleFor(Duration.ofSeconds(301));
        c.pause().resume();
        alarmAndStop(a, SelfDialogjean.class, 2, R.raw.boy_jean);
        stored(80, 30);
        polled(c, () -> pic(a) == R.mipmap.jean_boy_smile);
        assertEquals(1, warnings(2));
        c.destroy();
    }

    @Test
    public void kickedQuiltLive() {
        login();
        QuiltWarn a = open(Robolectric.buildActivity(QuiltWarn.class), "lowhotinQuiltWarn");
        // 25 ℃ is on the threshold and counts as covered; 24 ℃ shows the kicked-off picture and
        // turns the needle to 76.
        live(50, 25); // quilt threshold 25 ℃
        assertEquals("该功能已开启，5分钟后数据稳定", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals("25.0℃", text(a.getWindow().getDecorView(), R.id.hot));
        assertEquals(R.mipmap.quilt_boy_yes, pic(a));
        live(50, 24);
        assertEquals(R.mipmap.quilt_boy_no, pic(a));
        assertEquals(76f, a.findViewById(R.id.pointer).getRotation(), 0.01);
        assertFalse(ShadowDialog.getLatestDialog() instanceof SelfDialogquilt);
        // As on the diaper screen, the alarm waits out the 301 s hold before the next cold
        // reading.
        idleFor(Duration.ofSeconds(301));
        assertEquals("开始监测中", text(a.getWindow().getDecorView(), R.id.time));
        live(50, 24);
        alarmAndStop(a, SelfDialogquilt.class, 3, R.raw.boy_quilt);
        live(50, 26);
        assertEquals(R.mipmap.quilt_boy_yes, pic(a));
    }

    /** NotificationSinger's countdown counts on the screen, and for the time, that asks for it. */
    @Test
    public void countdownOnTheScreenThatAsks() {
        login();
        JeanWarn jean = Robolectric.buildActivity(JeanWarn.class).setup().get();
        QuiltWarn quilt = Robolectric.buildActivity(QuiltWarn.class).setup().get();
        // This timer is made for the diaper screen but never started; only the quilt's timer runs.
        NotificationSinger.getCountDownTimer(jean, 60000);
        NotificationSinger.getCountDownTimer(quilt, 120000).start();
        shadowOf(Looper.getMainLooper()).idle();
        // the quilt's two minutes, its first tick a millisecond late at most
        assertTrue(text(quilt.getWindow().getDecorView(), R.id.time).matches("2:00|1:59"));
    }

    @Test
    public void kickedQuiltFromCloud() {
        login();
        ActivityController<CloudQuilt> c = Robolectric.buildActivity(CloudQuilt.class);
        CloudQuilt a = open(c, "lowhotinQuiltWarn");
        stored(50, 24);
        // The condition waits for both the picture and the needle, since a stale reply could bring
        // either one alone.
        polled(c, () -> pic(a) == R.mipmap.quilt_boy_no && a.findViewById(R.id.pointer).getRotation() == 76f);
        idleFor(Duration.ofSeconds(301));
        c.pause().resume();
        alarmAndStop(a, SelfDialogquilt.class, 3, R.raw.boy_quilt);
        stored(50, 25);
        polled(c, () -> pic(a) == R.mipmap.quilt_boy_yes);
        // Back above the threshold, the baby's gif is animating again.
        assertTrue(((GifDrawable) ((ImageView) a.findViewById(R.id.babyimg)).getDrawable()).isRunning());
        assertEquals(1, warnings(3));
        c.destroy();
    }

    /** A cloud screen opened on a diaper already wet or a quilt already kicked off alarms at once. */
    @Test
    public void cloudScreenOpenedOnAnAlarmAlarmsAtOnce() {
        login();
        // One reading both trips the diaper (81 > 80 %RH) and the quilt (24 < 25 ℃), so each
        // screen opens on an alarm.
        stored(81, 24);
        idleFor(Duration.ofMinutes(10)); // a clock that has run a while, as a phone's has
        Object[][] screens = {{CloudJean.class, "highhwitinJean", 2, SelfDialogjean.class},
                {CloudQuilt.class, "lowhotinQuiltWarn", 3, SelfDialogquilt.class}};
        for (Object[] s : screens) {
            @SuppressWarnings("unchecked")
            ActivityController<Activity> c = Robolectric.buildActivity((Class<Activity>) s[0]);
            open(c, (String) s[1]);
            // Each screen must upload exactly one warning of its own type and show its own dialog
            // class, without any hold.
            await(() -> warnings((int) s[2]) == 1 && ((Class<?>) s[3]).isInstance(ShadowDialog.getLatestDialog()));
            // The screen is fully torn down before the next one opens.
            c.pause().stop().destroy();
        }
    }

    /** A cloud screen tells of an unreachable server, and closes for the login when the session has expired. */
    @Test
    @SuppressWarnings("unchecked")
    public void cloudScreensOnANetworkErrorAndAnExpiredSession() throws Exception {
        login();
        Class<? extends Activity>[] types = new Class[]{CloudInCloud.class, CloudJean.class, CloudQuilt.class};
        // A free port is taken and closed again at once by try-with-resources, so nothing listens
        // there when the screens connect.
        try (ServerSocket gone = new ServerSocket(0)) {
            System.setProperty("server", "http://127.0.0.1:" + gone.getLocalPort());
        }
        for (Class<? extends Activity> type : types) {
            // The reset ensures the latest toast belongs to the screen just opened.
            ShadowToast.reset();
            Robolectric.buildActivity(type).setup();
            await(() -> "网络错误，请稍候重试".equals(ShadowToast.getTextOfLatestToast()));
        }
        // Requests go back to the test backend, whose replies to the "expired" token lead each
        // screen to finish.
        System.setProperty("server", backend.origin());
        for (Class<? extends Activity> type : types) {
            prefs().edit().putString("token", "expired").commit();
            Activity a = Robolectric.buildActivity(type).setup().get();
            await(a::isFinishing);
            // Finishing on an expired session also starts the login activity.
            assertEquals(MainActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** The thresholds' reply to a cloud screen already left starts no polling. */
    @Test
    @SuppressWarnings("unchecked")
    public void cloudScreensLeftBeforeTheirRepliesStartNoPolling() {
        login();
        for (Class<? extends Activity> type : new Class[]{CloudInCloud.class, CloudJean.class, CloudQuilt.class}) {
            // The screen is destroyed before its server replies can come in.
            Activity a = Robolectric.buildActivity(type).create().start().resume().pause().stop().destroy().get();
            // One second of clock lets the late replies arrive; the timer field must still be null
            // afterwards.
            long end = System.currentTimeMillis() + 1000;
            await(() -> System.currentTimeMillis() > end);
            assertNull(field(a, "timer"));
        }
    }

    /** Settings, notes, how-to-use and cloud buttons, and the baby switcher, on each screen. */
    @Test
    public void buttonsAndBabySwitcher() {
        login();
        int second = addBaby(token, "Amy", "2");
        // Each row holds the screen, its threshold field, and the targets of config, how-to-use,
        // cloud and professional; null marks a button not checked on that screen.
        Object[][] screens = {
                {InClothListener.class, "highhotincloth", InClothWarn.class, HowToUseInCloth.class, CloudInCloud.class, Professional.class},
                {JeanWarn.class, "highhwitinJean", Jean.class, HowToUseJean.class, CloudJean.class, Professional.class},
                {QuiltWarn.class, "lowhotinQuiltWarn", Quilt.class, HowtoUseQuilt.class, CloudQuilt.class, Professional.class},
                {CloudInCloud.class, "highhotincloth", InClothWarn.class, null, Cloud.class, null},
                {CloudJean.class, "highhwitinJean", Jean.class, null, Cloud.class, Professional.class},
                {CloudQuilt.class, "lowhotinQuiltWarn", Quilt.class, null, Cloud.class, Professional.class}};
        for (Object[] s : screens) {
            // With the stored baby id set to Amy, the spinner lists Amy first.
            prefs().edit().putInt("babyid", second).commit();
            @SuppressWarnings("unchecked")
            Activity a = open(Robolectric.buildActivity((Class<Activity>) s[0]), (String) s[1]);
            int[] buttons = {R.id.config, R.id.notebook, R.id.howtouse, R.id.cloud, R.id.professional};
            Object[] targets = {s[2], RecordList.class, s[3], s[4], s[5]};
            for (int i = 0; i < buttons.length; i++) {
                if (targets[i] != null) {
                    click(a, buttons[i]);
                    Intent next = shadowOf(app()).getNextStartedActivity();
                    assertEquals(((Class<?>) targets[i]).getName(), next.getComponent().getClassName());
                    // The cloud picker is opened with the session token as its "token" extra.
                    if (targets[i] == Cloud.class) {
                        assertEquals(token, next.getStringExtra("token"));
                    }
                }
            }
            Spinner list = a.findViewById(R.id.babylist);
            assertEquals("Amy", list.getItemAtPosition(0));
            // The selection is preceded by a touch-down on the spinner, as a user's pick would be.
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            list.setSelection(1);
            // Picking Tom at position 1 stores his id and reloads the list with Tom first.
            await(() -> prefs().getInt("babyid", 0) == baby && "Tom".equals(list.getItemAtPosition(0)));
        }
        for (Class<? extends Activity> page : new Class[]{HowToUseInCloth.class, HowToUseJean.class, HowtoUseQuilt.class}) {
            // Each how-to-use page's title ends with the same usage-instructions suffix.
            assertTrue(text(start(page).getWindow().getDecorView(), R.id.howtouse_title).endsWith("监测使用说明"));
        }
    }

    /** A cloud screen switched to a baby with no stored reading clears the reading and needle of the baby before. */
    @Test
    public void cloudScreenSwitchedToABabyWithoutReadings() {
        login();
        int tom = baby;
        int amy = addBaby(token, "Amy", "2");
        // Each row holds the screen, its threshold field, the reading view, the text it shows for
        // the stored reading and the needle view.
        Object[][] screens = {{CloudJean.class, "highhwitinJean", R.id.wit, "81.0%RH", R.id.pointer_wit},
                {CloudQuilt.class, "lowhotinQuiltWarn", R.id.hot, "24.0", R.id.pointer}};
        for (Object[] s : screens) {
            prefs().edit().putInt("babyid", tom).commit();
            @SuppressWarnings("unchecked")
            ActivityController<Activity> c = Robolectric.buildActivity((Class<Activity>) s[0]);
            Activity a = open(c, (String) s[1]);
            stored(81, 24);
            polled(c, () -> text(a.getWindow().getDecorView(), (int) s[2]).equals(s[3]));
            // The needle is remembered so its move after the switch can be checked.
            float needle = a.findViewById((int) s[4]).getRotation();
            prefs().edit().putInt("babyid", amy).commit(); // as the baby switcher stores it
            // Amy has no stored reading, so the reading view falls back to "--.--".
            polled(c, () -> text(a.getWindow().getDecorView(), (int) s[2]).equals("--.--"));
            assertNotEquals(needle, a.findViewById((int) s[4]).getRotation(), 0.01);
            c.pause().stop().destroy();
        }
    }

    /** A cloud screen's cloud button opens the family picker, whose choice opens the live monitor for that baby. */
    @Test
    public void familyMembersBaby() {
        // The owner's account; index 0 is the user name used to join, and index 2 is the token.
        String[] owner = loggedIn();
        // Ann belongs to the owner's account, gets a family group and a stored reading of 34 ℃ at
        // 50 %RH.
        int ann = addBaby(owner[2], "Ann", "2");
        int family = call("POST", "/ydy-account/familyGroup", owner[2], Map.of("groupName", "g")).get("data").getAsInt();
        call("POST", "/ydy-data/temperatureHumidityHistoryMin/insertTemperatureHumidityHistoryMin", owner[2],
                new SUBHWBEAN("", 34.0, 50.0, "AA:BB", "", 36.5, null, ann));
        // A second account logs in, joins the owner's group by user name and stores the group id
        // as familyid.
        login();
        Map<String, Object> join = Map.of("username", owner[0]);
        call("POST", "/ydy-account/familyGroup/join", token, join);
        prefs().edit().putInt("familyid", family).commit();
        Object[][] ways = {{CloudQuilt.class, "lowhotinQuiltWarn", QuiltWarn.class, R.id.hot, "34.0℃"},
                {CloudJean.class, "highhwitinJean", JeanWarn.class, R.id.wit, "50.0%RH"},
                {CloudInCloud.class, "highhotincloth", InClothListener.class, R.id.hot, "34.0℃"}};
        Activity a = null;
        for (Object[] w : ways) {
            @SuppressWarnings("unchecked")
            Activity cloudScreen = open(Robolectric.buildActivity((Class<Activity>) w[0]), (String) w[1]);
            click(cloudScreen, R.id.cloud);
            Cloud picker = start(Cloud.class, shadowOf(app()).getNextStartedActivity());
            ListView list = picker.findViewById(R.id.listview);
            // The picker lists two babies; Ann's row is found by nick name, so the list order is
            // not relied on.
            await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
            int pos = "Ann".equals(((CloudBean.DataBean) list.getItemAtPosition(0)).getNickName()) ? 0 : 1;
            list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
            Intent next = shadowOf(app()).getNextStartedActivity();
            @SuppressWarnings("unchecked")
            Activity monitor = open(Robolectric.buildActivity((Class<Activity>) w[2], next), (String) w[1]);
            assertEquals("Ann", ((Spinner) monitor.findViewById(R.id.babylist)).getItemAtPosition(0));
            assertFalse(monitor.findViewById(R.id.cloud).isShown());
            await(() -> text(monitor.getWindow().getDecorView(), (int) w[3]).equals(w[4])); // Ann's stored reading
            a = monitor;
        }
        // The last monitor is the in-clothes one; 36 ℃ is above its range, so Ann's picture turns
        // to the crying girl.
        live(50, 36);
        assertEquals(R.mipmap.cloth_girl_cry, pic(a));
        int own = baby;
        // baby now points at Ann, so the warning counted is hers, while the stored baby id stays
        // the account's own.
        baby = ann;
        await(() -> warnings(5) == 1);
        assertEquals(own, prefs().getInt("babyid", 0));
    }
}
