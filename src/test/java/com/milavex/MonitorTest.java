/*
 * Tests the fever-and-humidity and room-temperature monitors. The live screens get readings from
 * the "com.milavex.hotandwit" broadcast that send() fires, and the cloud screens poll readings
 * that store() saves on the backend, polling again on each resume. Checks cover the images and
 * labels each screen shows, the warnings the backend records (type 1 for fever, type 4 for room),
 * the warning dialog, the alarm service and the vibrator. login() sets the account field that
 * store() and family() use, so it must run before them. Screens opened through open() are kept and
 * torn down after each test, so their receivers and timers end with the test.
 */
package com.milavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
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
import com.milavex.HTTPBEAN.BabyInfoList;
import com.milavex.HTTPBEAN.Result_GetHistoryDataList;
import com.milavex.MainFunction.CloudHotAndWitListener;
import com.milavex.MainFunction.CloudTem;
import com.milavex.MainFunction.HowToUseHot;
import com.milavex.MainFunction.InClothListener;
import com.milavex.MainFunction.JeanWarn;
import com.milavex.MainFunction.QuiltWarn;
import com.milavex.MainFunction.TemListener;
import com.milavex.MainFunction.WitAndHotListener;
import com.milavex.MainFunction.WitAndHotProfessional;
import com.milavex.baby.Cloud;
import com.milavex.baby.Professional;
import com.milavex.baby.R;
import com.milavex.custom.SelfDialog;
import com.milavex.service.notifyService;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

import java.io.Serializable;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The fever/humidity and room-temperature monitors, live and from the cloud, and the daily chart. */
public class MonitorTest extends AppTestBase {
    /**
     * Controllers opened through open(), each paused, stopped and destroyed after the test.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private String[] account;

    @After
    public void closeScreens() {
        for (ActivityController<?> c : screens) {
            c.pause().stop().destroy();
        }
    }

    private <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume until it is visible.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        screens.add(c);
        return c;
    }

    private <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(app(), type)).get();
    }

    /** The thermometer's broadcast, with the extras Mainlogin puts. */
    private void send(Double temperature, Double humidity, Double envTemp) {
        // The Serializable cast picks putExtra(String, Serializable), so each reading goes as a
        // boxed Double under its key, with the send time in milliseconds.
        app().sendBroadcast(new Intent("com.milavex.hotandwit").putExtra("temperature", (Serializable) temperature)
                .putExtra("humidity", (Serializable) humidity).putExtra("envTemp", (Serializable) envTemp)
                .putExtra("sendtime", System.currentTimeMillis()));
        // Runs the receivers before the test checks the views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** One minute's readings of the baby, stored as Mainlogin uploads them. */
    private void store(int baby, double temperature, double humidity, double envTemp, long at) {
        Map<String, Object> m = new HashMap<>();
        m.put("accountNo", account[3]);
        m.put("activeTemperature", envTemp);
        m.put("humidity", humidity);
        m.put("deviceMac", "SmartTemp");
        m.put("activeTime", "0");
        m.put("temperature", temperature);
        // The reading's time is sent as local "yyyy-MM-dd HH:mm:ss" text, with every other field
        // in the shape Mainlogin uploads.
        m.put("temperatureTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(at)));
        m.put("userId", baby);
        call("POST", "/ydy-data/temperatureHumidityHistoryMin/insertTemperatureHumidityHistoryMin", account[2], m);
    }

    private long warnings(int baby, int type) {
        // Counts the warnings recorded for one baby and one type; the fields are read as Number,
        // so any stored numeric type compares.
        return backend.records("warnings").stream()
                .filter(w -> ((Number) w.get("userId")).intValue() == baby && ((Number) w.get("type")).intValue() == type).count();
    }

    /** The image resource an ImageView (or a GifImageView, through its GifDrawable) shows. */
    private static int image(Activity a, int id) {
        Drawable d = ((ImageView) a.findViewById(id)).getDrawable();
        // A GifDrawable has its drawable in the field "frame", so that drawable's shadow gives the
        // resource id; any other drawable is read directly.
        return shadowOf(d.getClass().getSimpleName().equals("GifDrawable") ? (Drawable) field(d, "frame") : d).getCreatedFromResId();
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void settle() {
        // Waits 500 ms of wall time so late replies and timers can land before a check that
        // nothing more happened.
        long end = System.currentTimeMillis() + 500;
        await(() -> System.currentTimeMillis() > end);
    }

    private static String first(Activity a) {
        Spinner s = a.findViewById(R.id.babylist);
        // Answers null until the baby spinner has an adapter.
        return s.getAdapter() == null ? null : (String) s.getAdapter().getItem(0);
    }

    private int login(String baby, String sex) {
        account = loggedIn();
        return addBaby(account[2], baby, sex);
    }

    @Test
    public void liveFeverFollowsThresholdsWarnsOncePerIntervalAndDialogStopsAlarm() {
        int baby = login("小明", "1");
        WitAndHotListener a = open(WitAndHotListener.class);
        // the fever and humidity thresholds (37.5 ℃, 30-80 %RH) have come when a reading in 36-37 makes him smile
        await(() -> {
            send(36.5, 50.0, 25.0);
            return image(a, R.id.babyimg) == R.mipmap.hot_boy_smile;
        });
        assertEquals("36.5℃", text(a.getWindow().getDecorView(), R.id.currenthot));
        assertEquals("50.0%RH", text(a.getWindow().getDecorView(), R.id.currentwit));
        assertEquals(1f, a.findViewById(R.id.pointer).getRotation(), 0.01);
        assertEquals(15f, a.findViewById(R.id.pointer_wit).getRotation(), 0.01);
        // 37.4 is below the 37.5 threshold, so the face is plain and nothing is warned.
        send(37.4, 50.0, 25.0);
        assertEquals(R.mipmap.hot_boy_normal, image(a, R.id.babyimg));
        assertEquals(0, warnings(baby, 1));

        // 37.6 crosses the threshold: the face cries, one type-1 warning is recorded, and the
        // dialog, the alarm sound and vibration start.
        send(37.6, 50.0, 25.0);
        assertEquals(R.mipmap.hot_boy_cry, image(a, R.id.babyimg));
        await(() -> warnings(baby, 1) == 1);
        SelfDialog dialog = (SelfDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        Intent alarm = shadowOf(app()).getNextStartedService();
        assertEquals(notifyService.class.getName(), alarm.getComponent().getClassName());
        assertEquals(R.raw.boy_hot, alarm.getIntExtra("mp3", 0));
        ShadowVibrator vibrator = shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE));
        assertTrue(vibrator.isVibrating());

        // humidity on both sides of 30 and 80; within the repeat interval no second warning
        double[][] readings = {{37.0, 31, R.mipmap.hot_boy_normal}, {37.0, 29, R.mipmap.hot_boy_cry},
                {37.0, 79, R.mipmap.hot_boy_normal}, {37.0, 81, R.mipmap.hot_boy_cry}};
        // Each row is temperature, humidity and the face expected.
        for (double[] r : readings) {
            send(r[0], r[1], 25.0);
            assertEquals((int) r[2], image(a, R.id.babyimg));
        }
        settle();
        // Four readings outside the range were sent within the interval, but there is still only
        // the first warning.
        assertEquals(1, warnings(baby, 1));

        // Marks notifyService as running, so the dialog's confirm button finds it and stops it.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app(), notifyService.class);
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(List.of(running));
        dialog.findViewById(R.id.selfdialog_yes).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(notifyService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        assertFalse(vibrator.isVibrating());
        while (shadowOf(app()).getNextStartedService() != null) {
            // drop the alarm's earlier starts
        }
        // Twelve seconds after the dismissal the alarm has not started again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertNull(shadowOf(app()).getNextStartedService());

        // once the repeat interval (WarnRoundTime's warntime) has passed, the next fever warns again
        prefs().edit().putLong("warntime", 1).commit();
        settle();
        send(38.0, 50.0, 25.0);
        await(() -> warnings(baby, 1) == 2);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void liveFeverShowsTheMonthsArchive() {
        int baby = login("小明", "1");
        // The readings are two and one minutes old: 38.2 is the month's highest and the latest is
        // one minute old.
        store(baby, 38.2, 50, 25, System.currentTimeMillis() - 120000);
        store(baby, 36.5, 50, 25, System.currentTimeMillis() - 60000);
        Activity a = open(WitAndHotListener.class);
        await(() -> "38.2℃".equals(text(a.getWindow().getDecorView(), R.id.hightest)));
        assertEquals("1min", text(a.getWindow().getDecorView(), R.id.lasttime));
    }

    /** With the server answering error pages, each request tells of the network error and a reading still sets the highest. */
    @Test
    public void liveFeverWhileTheServerAnswersErrorPages() throws Exception {
        login("小明", "1");
        // Every request now gets a 502 page.
        HttpServer down = answering(502, "<html><body>502 Bad Gateway</body></html>");
        try {
            Activity a = open(WitAndHotListener.class);
            await(() -> ShadowToast.shownToastCount() == 5); // thresholds and baby on create and resume, the month once
            prefs().edit().putString("Temperature", "37.2").commit(); // the highest so far, as Mainlogin keeps it
            send(37.2, 50.0, 25.0);
            assertEquals("37.2℃", text(a.getWindow().getDecorView(), R.id.hightest));
        } finally {
            // The server is stopped even when an assertion fails.
            down.stop(0);
        }
    }

    /** Each live monitor takes the thermometer's broadcast from the app only. */
    @Test
    public void liveMonitorsTakeReadingsFromTheAppOnly() {
        login("小明", "1");
        List<Class<? extends Activity>> types = List.of(WitAndHotListener.class, TemListener.class,
                InClothListener.class, JeanWarn.class, QuiltWarn.class);
        for (Class<? extends Activity> type : types) {
            open(type);
        }
        List<Class<?>> listening = new ArrayList<>();
        // Finds every receiver registered for the thermometer action and checks that its flags
        // include RECEIVER_NOT_EXPORTED.
        for (ShadowApplication.Wrapper w : shadowOf(app()).getRegisteredReceivers()) {
            if (w.intentFilter.hasAction("com.milavex.hotandwit")) {
                assertEquals(Context.RECEIVER_NOT_EXPORTED, w.flags & Context.RECEIVER_NOT_EXPORTED);
                // The receivers are nested classes, so their enclosing class names the screen that
                // registered them.
                listening.add(w.broadcastReceiver.getClass().getEnclosingClass());
            }
        }
        assertTrue(listening.containsAll(types));
    }

    @Test
    public void babySwitcherShowsTheChosenBabyAndItsMonth() {
        int boy = login("甲", "1");
        // Only the boy has a reading; the girl has none.
        store(boy, 38.2, 50, 25, System.currentTimeMillis() - 60000);
        int girl = addBaby(account[2], "乙", "2");
        // Each row is a screen and the highest the boy's reading should show there; the live
        // screen adds ℃ and the cloud one does not.
        Object[][] screens = {{WitAndHotListener.class, "38.2℃"}, {CloudHotAndWitListener.class, "38.2"}};
        for (Object[] s : screens) {
            // The girl is made the chosen baby again before each screen opens.
            prefs().edit().putInt("babyid", girl).commit();
            @SuppressWarnings("unchecked")
            Activity a = open((Class<Activity>) s[0]);
            // The chosen baby is listed first, and with no readings the highest starts at 0.0.
            await(() -> "乙".equals(first(a)) && ((Spinner) a.findViewById(R.id.babylist)).getCount() == 2
                    && text(a.getWindow().getDecorView(), R.id.hightest).startsWith("0.0"));
            settle();
            assertEquals(R.mipmap.hot_girl_normal, image(a, R.id.babyimg));
            Spinner list = a.findViewById(R.id.babylist);
            // A touch reaches the spinner first, as with a user's tap, and then the selection
            // moves to the boy.
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
            list.setSelection(1);
            await(() -> "甲".equals(first(a)) && s[1].equals(text(a.getWindow().getDecorView(), R.id.hightest)));
            // Switching writes the chosen baby into prefs and loads his month.
            assertEquals(boy, prefs().getInt("babyid", 0));
            assertEquals(R.mipmap.hot_boy_normal, image(a, R.id.babyimg));
        }
    }

    @Test
    public void liveFeverOpensHowToUseCloudAndProfessional() {
        login("小明", "1");
        Activity a = open(WitAndHotListener.class);
        click(a, R.id.howtouse);
        Intent how = awaitStarted();
        assertEquals(HowToUseHot.class.getName(), how.getComponent().getClassName());
        Activity page = open(HowToUseHot.class, how).get();
        assertEquals("体温湿度监测使用说明", text(page.getWindow().getDecorView(), R.id.howtouse_title));
        click(a, R.id.cloud);
        Intent cloud = awaitStarted();
        assertEquals(CloudHotAndWitListener.class.getName(), cloud.getComponent().getClassName());
        // The cloud button passes type 1 for the fever monitor.
        assertEquals(1, cloud.getIntExtra("type", 0));
        click(a, R.id.professional);
        assertEquals(Professional.class.getName(), awaitStarted().getComponent().getClassName());
    }

    @Test
    public void cloudFeverShowsTheLatestStoredReadingAndWarnsOncePerInterval() {
        int baby = login("小红", "2");
        store(baby, 37.8, 50, 25, System.currentTimeMillis());
        // A bare Intent is enough, since the baby comes from prefs.
        ActivityController<CloudHotAndWitListener> c = open(CloudHotAndWitListener.class, new Intent());
        Activity a = c.get();
        await(() -> "37.8℃".equals(text(a.getWindow().getDecorView(), R.id.currenthot)));
        assertEquals("50.0%RH", text(a.getWindow().getDecorView(), R.id.currentwit));
        // 37.8 is over the threshold, so the girl's face cries.
        assertEquals(R.mipmap.hot_girl_cry, image(a, R.id.babyimg));
        await(() -> warnings(baby, 1) == 1);
        SelfDialog dialog = (SelfDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(R.raw.girl_hot, shadowOf(app()).getNextStartedService().getIntExtra("mp3", 0));

        // The reading is stamped one second later so it becomes the latest; the pause and resume
        // make the screen poll again.
        store(baby, 36.5, 50, 25, System.currentTimeMillis() + 1000);
        c.pause().resume();
        await(() -> image(a, R.id.babyimg) == R.mipmap.hot_girl_smile);
        // Humidity 29 is under 30, so she cries again, and the interval allows no second warning.
        store(baby, 37.0, 29, 25, System.currentTimeMillis() + 2000);
        c.pause().resume();
        await(() -> image(a, R.id.babyimg) == R.mipmap.hot_girl_cry);
        settle();
        assertEquals(1, warnings(baby, 1));

        dialog.findViewById(R.id.selfdialog_yes).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(notifyService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void dailyChartDrawsThePickedDaysHistoryOfThisAccount() {
        int baby = login("小明", "1");
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 2);
        // One reading today at 00:02, then two yesterday at 08:00 and 08:05.
        store(baby, 37.0, 50, 25, day.getTimeInMillis());
        day.add(Calendar.DAY_OF_MONTH, -1);
        day.set(Calendar.HOUR_OF_DAY, 8);
        store(baby, 38.0, 60, 25, day.getTimeInMillis());
        store(baby, 38.5, 65, 25, day.getTimeInMillis() + 5 * 60000);
        WitAndHotProfessional a = open(WitAndHotProfessional.class);
        View arc = a.findViewById(R.id.arc);
        // The chart opens on today, which has the single 00:02 point.
        await(() -> ((List<?>) field(arc, "datalist")).size() == 1);
        assertEquals("小明", text(a.getWindow().getDecorView(), R.id.babyname));

        click(a, R.id.select_datal);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Picks yesterday in the date dialog and confirms it.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> ((List<?>) field(arc, "datalist")).size() == 2);
        @SuppressWarnings("unchecked")
        List<Result_GetHistoryDataList.DataBean> drawn = (List<Result_GetHistoryDataList.DataBean>) field(arc, "datalist");
        // Measure times count from that day's midnight: 08:00 is 8 × 3,600,000 = 28,800,000 ms,
        // and 08:05 adds 5 × 60,000 = 300,000.
        assertEquals(8 * 3600000L, drawn.get(0).getMeasureTime());
        assertEquals(8 * 3600000L + 300000, drawn.get(1).getMeasureTime());
        assertEquals(38.5, drawn.get(1).getTemperature(), 0.001);
        assertEquals(65, drawn.get(1).getHumidity(), 0.001);
    }

    @Test
    public void liveRoomTemperatureAgainstTheRoomThresholds() {
        int baby = login("小明", "1");
        TemListener a = open(TemListener.class);
        // room thresholds (type 4): 18-28 ℃, 30-70 %RH
        await(() -> {
            send(36.5, 50.0, 28.5);
            // A room at 28.5 is over 28, so the image turns bad once the thresholds have come.
            return image(a, R.id.tem) == R.mipmap.tem_bad;
        });
        assertEquals("28.5℃", text(a.getWindow().getDecorView(), R.id.hot));
        assertEquals("50.0%RH", text(a.getWindow().getDecorView(), R.id.wit));
        int[] labels = {R.id.hottoohigh, R.id.hottoolow, R.id.wittoohigh, R.id.wittoolow};
        // Each row is room temperature, humidity and the one label expected to show, where 0 means
        // none; for example {17.5, 50, hottoolow} shows only the too-cold label.
        double[][] readings = {{27.5, 50, 0}, {28.5, 50, R.id.hottoohigh}, {18.5, 50, 0}, {17.5, 50, R.id.hottoolow},
                {22, 69, 0}, {22, 71, R.id.wittoohigh}, {22, 31, 0}, {22, 29, R.id.wittoolow}};
        for (double[] r : readings) {
            // Lets any earlier warning land before the count is taken.
            settle();
            long before = warnings(baby, 4);
            send(36.5, r[1], r[0]);
            for (int label : labels) {
                // Only the expected label shows.
                assertEquals(label == (int) r[2], shown(a, label));
            }
            assertEquals(r[2] == 0 ? R.mipmap.tem_good : R.mipmap.tem_bad, image(a, R.id.tem));
            // A reading in range adds no warning, and one out of range adds one.
            if (r[2] == 0) {
                settle();
                assertEquals(before, warnings(baby, 4));
            } else {
                await(() -> warnings(baby, 4) > before);
            }
        }
    }

    @Test
    public void liveRoomListensOnceAcrossResumesSkipsAnEmptyReadingAndOpensTheReport() {
        int baby = login("小明", "1");
        ActivityController<TemListener> c = open(TemListener.class, new Intent());
        // Two extra resumes; afterwards a single hot reading must still record exactly one
        // warning.
        c.pause().resume().pause().resume();
        TemListener a = c.get();
        // Waits for the room thresholds to load before any reading is sent.
        await(() -> field(a, "lowhotroom") != null);
        // An all-zero reading shows the placeholder and the good image, and it shows no too-low
        // labels.
        send(36.5, 0.0, 0.0);
        assertEquals("--.--℃", text(a.getWindow().getDecorView(), R.id.hot));
        assertEquals(R.mipmap.tem_good, image(a, R.id.tem));
        assertFalse(shown(a, R.id.hottoolow) || shown(a, R.id.wittoolow));
        // 30 is over 28, so this reading warns.
        send(36.5, 50.0, 30.0);
        await(() -> warnings(baby, 4) == 1);
        settle();
        assertEquals(1, warnings(baby, 4));
        click(a, R.id.notebook);
        assertEquals(Professional.class.getName(), awaitStarted().getComponent().getClassName());
    }

    @Test
    public void cloudRoomTemperatureShowsEachReadingOnItsOwnLabels() {
        int baby = login("小明", "1");
        // 29 °C and 25 % are too hot and too dry.
        store(baby, 36.5, 25, 29, System.currentTimeMillis());
        ActivityController<CloudTem> c = open(CloudTem.class, new Intent());
        await(() -> "29.0℃".equals(text(c.get().getWindow().getDecorView(), R.id.hot)) && shown(c.get(), R.id.hottoohigh));
        assertEquals("25.0%RH", text(c.get().getWindow().getDecorView(), R.id.wit));
        assertTrue(shown(c.get(), R.id.wittoolow));
        assertFalse(shown(c.get(), R.id.hottoolow) || shown(c.get(), R.id.wittoohigh));
        assertEquals(R.mipmap.tem_bad, image(c.get(), R.id.tem));
        await(() -> warnings(baby, 4) > 0);

        View hot = c.get().findViewById(R.id.hot);
        // 17 °C and 75 % are too cold and too humid.
        store(baby, 36.5, 75, 17, System.currentTimeMillis() + 1000);
        c.pause().resume();
        await(() -> shown(c.get(), R.id.hottoolow));
        assertSame(hot, c.get().findViewById(R.id.hot)); // a resume polls again; it builds no new screen
        assertTrue(shown(c.get(), R.id.wittoohigh));
        assertFalse(shown(c.get(), R.id.hottoohigh) || shown(c.get(), R.id.wittoolow));
        // 22 °C and 50 % are both in range, so every label hides.
        store(baby, 36.5, 50, 22, System.currentTimeMillis() + 2000);
        c.pause().resume();
        await(() -> !shown(c.get(), R.id.hottoolow));
        assertFalse(shown(c.get(), R.id.hottoohigh) || shown(c.get(), R.id.wittoohigh) || shown(c.get(), R.id.wittoolow));
        assertEquals(R.mipmap.tem_good, image(c.get(), R.id.tem));
        click(c.get(), R.id.notebook);
        assertEquals(Professional.class.getName(), awaitStarted().getComponent().getClassName());
    }

    /** A cloud monitor tells of an unreachable server, and closes for the login when the session has expired. */
    @Test
    public void cloudMonitorsOnANetworkErrorAndAnExpiredSession() throws Exception {
        login("小明", "1");
        List<Class<? extends Activity>> types = List.of(CloudHotAndWitListener.class, CloudTem.class);
        try (ServerSocket gone = new ServerSocket(0)) {
            // Points the server property at a closed port, so each request is refused.
            System.setProperty("server", "http://127.0.0.1:" + gone.getLocalPort());
        }
        for (Class<? extends Activity> type : types) {
            ShadowToast.reset();
            open(type);
            await(() -> "网络错误，请稍候重试".equals(ShadowToast.getTextOfLatestToast()));
        }
        System.setProperty("server", backend.origin());
        for (Class<? extends Activity> type : types) {
            // With a token the server rejects, each cloud screen closes itself and opens the
            // login.
            prefs().edit().putString("token", "expired").commit();
            Activity a = open(type);
            await(a::isFinishing);
            assertEquals(MainActivity.class.getName(), awaitStarted().getComponent().getClassName());
        }
    }

    /** Replies that come in after a cloud monitor was left start no polling, dialog or alarm. */
    @Test
    public void cloudMonitorsLeftBeforeTheirRepliesStayQuiet() {
        int baby = login("小红", "2");
        store(baby, 38.5, 50, 30, System.currentTimeMillis());
        for (Class<? extends Activity> type : List.of(CloudHotAndWitListener.class, CloudTem.class)) {
            // The screen runs to destroy before its replies come back; it is not added to screens,
            // so it is not torn down twice.
            Activity a = Robolectric.buildActivity(type).create().start().resume().pause().stop().destroy().get();
            settle();
            // No polling timer was started.
            assertNull(field(a, "timer"));
        }
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(app()).getNextStartedService());
        assertEquals(0, warnings(baby, 1) + warnings(baby, 4));
    }

    /** Two accounts in one family group; the member is logged in. Answers the owner's baby's id. */
    private int family() {
        // The owner logs in with a boy and creates the group.
        int ownersBaby = login("大宝", "1");
        Map<String, Object> group = new HashMap<>();
        group.put("groupName", "我家");
        int id = call("POST", "/ydy-account/familyGroup", account[2], group).get("data").getAsInt();
        String owner = account[0];
        // login() runs again, so account now holds the member, who has a girl.
        login("二宝", "2");
        Map<String, Object> join = new HashMap<>();
        join.put("username", owner);
        call("POST", "/ydy-account/familyGroup/join", account[2], join);
        // With familyid set, Cloud lists both families' babies.
        prefs().edit().putInt("familyid", id).commit();
        return ownersBaby;
    }

    /** Opens baby/Cloud as the monitor's cloud button starts it and picks the baby; answers the monitor's intent. */
    private Intent pick(Activity monitor, int type, int baby) {
        click(monitor, R.id.cloud);
        Intent toCloud = awaitStarted();
        assertEquals(Cloud.class.getName(), toCloud.getComponent().getClassName());
        assertEquals(type, toCloud.getIntExtra("type", 0));
        ListView list = open(Cloud.class, toCloud).get().findViewById(R.id.listview);
        // Waits until both babies are listed.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Clicks the row whose item has the wanted baby id; no row view is passed.
            if (((BabyInfoList.DataBean) list.getAdapter().getItem(i)).getId() == baby) {
                list.performItemClick(null, i, i);
            }
        }
        Intent toMonitor = awaitStarted();
        assertEquals(baby, toMonitor.getIntExtra("babyid", 0));
        return toMonitor;
    }

    @Test
    public void familyMembersBabyOpensInTheFeverMonitor() {
        int ownersBaby = family();
        int ownBaby = prefs().getInt("babyid", 0);
        Intent toMonitor = pick(open(CloudHotAndWitListener.class), 1, ownersBaby);
        assertEquals(WitAndHotListener.class.getName(), toMonitor.getComponent().getClassName());
        Activity a = open(WitAndHotListener.class, toMonitor).get();
        await(() -> "大宝".equals(first(a)));
        assertEquals(R.mipmap.hot_boy_normal, image(a, R.id.babyimg));
        // Viewing the owner's baby leaves the member's own babyid as it was.
        assertEquals(ownBaby, prefs().getInt("babyid", 0));
    }

    @Test
    public void familyMembersBabyOpensInTheRoomMonitor() {
        int ownersBaby = family();
        // A stored reading for the owner's baby is what the room monitor shows first.
        store(ownersBaby, 36.5, 61, 26.5, System.currentTimeMillis());
        Intent toMonitor = pick(open(CloudTem.class), 4, ownersBaby);
        assertEquals(TemListener.class.getName(), toMonitor.getComponent().getClassName());
        TemListener a = open(TemListener.class, toMonitor).get();
        await(() -> "26.5℃".equals(text(a.getWindow().getDecorView(), R.id.hot)));
        assertEquals("61.0%RH", text(a.getWindow().getDecorView(), R.id.wit));
        await(() -> {
            // A live 30 °C reading also counts for the owner's baby, and its warning is recorded
            // under that baby's id.
            send(36.5, 50.0, 30.0);
            return image(a, R.id.tem) == R.mipmap.tem_bad;
        });
        await(() -> warnings(ownersBaby, 4) > 0);
    }
}
