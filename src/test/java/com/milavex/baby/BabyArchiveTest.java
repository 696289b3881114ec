/*
 * Checks the two monthly screens, BabyInfo and Professional, against readings and warnings posted
 * to the backend through the app's own endpoints. twoMonths adds two babies, posts their data and
 * commits the first baby's id under babyid before any screen starts. Each test then awaits the
 * first value that comes from a reply, asserts the rest, switches baby with pickOther, and checks
 * the second baby's figures and the stored id. A third test builds BabyInfo step by step to check
 * that filling the switcher without a touch leaves the first baby shown.
 */
package com.milavex.baby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;

import com.milavex.HTTPBEAN.ConfirmWarn;
import com.milavex.HTTPBEAN.SUBHWBEAN;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

public class BabyArchiveTest extends BabySteps {
    /**
     * Ids returned by addBaby; they carry from the setup to the assertions and to the babyid check
     * after a switch.
     */
    private int first;
    private int second;

    /**
     * Two babies whose readings and warnings reach the stand-in as the app sends them: the first
     * had 3 minutes at 38.5, 36.8 and 39.1 degrees, two fever warnings and a kicked quilt; the
     * second 36.5 degrees and a wet diaper. The first is the chosen baby.
     */
    private void twoMonths() {
        // Index 2 is passed wherever a token goes and index 3 as the first argument of each posted
        // bean; no other index is used here.
        String[] account = loggedIn();
        first = addBaby(account[2], "大宝", "1");
        second = addBaby(account[2], "二宝", "2");
        // The current time fills both time fields of every reading, so the readings count in the
        // screens' monthly figures.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        // Professional expects 39.1℃ as the highest of these three readings for the first baby.
        for (double t : new double[]{38.5, 36.8, 39.1}) {
            read(account, first, t, now);
        }
        read(account, second, 36.5, now);
        // Rows are {baby, code}: code 1 twice and code 3 once for the first baby, code 2 once for
        // the second. The expected counts follow from this: fevertime 2次/月 and QuiltTime 1次/月 for
        // the first, JEAN 1次/月 after the switch.
        for (int[] w : new int[][]{{first, 1}, {first, 1}, {first, 3}, {second, 2}}) {
            call("POST", "/ydy-data/userArchives/AutoWarn", account[2], new ConfirmWarn(account[3], w[1], w[0]));
        }
        // commit() writes synchronously, so the screens started afterwards find the first baby as
        // the chosen one.
        prefs().edit().putInt("babyid", first).commit();
    }

    /**
     * Posts one reading; 24.0, 55.0 and the MAC are the same for every call, and only the
     * temperature and the baby change.
     */
    private static void read(String[] account, int baby, double t, String now) {
        call("POST", "/ydy-data/temperatureHumidityHistoryMin/insertTemperatureHumidityHistoryMin", account[2],
                new SUBHWBEAN(account[3], 24.0, 55.0, "AA:BB:CC:DD:EE:FF", now, t, now, baby));
    }

    /**
     * Touches the baby switcher and picks the other baby, as a user does, once the switcher holds
     * both babies, until the screen has taken the pick.
     */
    private void pickOther(Activity a) {
        // The whole block is the polled condition, so touch and selection repeat on each poll
        // until the stored id changes; while the adapter is missing or has fewer than two rows, it
        // returns false without touching.
        await(() -> {
            Spinner s = a.findViewById(R.id.babylist);
            if (s.getAdapter() == null || s.getAdapter().getCount() != 2) {
                return false;
            }
            long t = SystemClock.uptimeMillis();
            // The ACTION_DOWN at (1,1) goes ahead of the selection, as a user's finger would;
            // monthlyOverviewLoadsOnceWithoutATouch sends none and expects the first baby to stay.
            s.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
            s.setSelection(1, false);
            // Spinner selection callbacks are posted to the main looper, so idle() runs them
            // before babyid is read.
            shadowOf(Looper.getMainLooper()).idle();
            return prefs().getInt("babyid", 0) == second;
        });
    }

    private void awaitText(Activity a, int id, String expected) {
        await(() -> expected.equals(text(a.getWindow().getDecorView(), id)));
    }

    @Test
    public void monthlyOverviewShowsTheChosenBabysMonth() {
        twoMonths();
        BabyInfo info = start(BabyInfo.class);
        View screen = info.getWindow().getDecorView();
        // Replies arrive asynchronously, so the first value is awaited; the other counts and the
        // 30.3分 score are then asserted at once, so they must be on screen by then.
        awaitText(info, R.id.fevertime, "2次/月");
        assertEquals("1次/月", text(screen, R.id.QuiltTime));
        assertEquals("0次/月", text(screen, R.id.JEAN));
        assertEquals("0次/月", text(screen, R.id.tem));
        assertEquals("0次/月", text(screen, R.id.incloth));
        assertEquals("30.3分", text(screen, R.id.happy));
        awaitText(info, R.id.babyname, "大宝");
        pickOther(info);
        awaitText(info, R.id.babyname, "二宝");
        // After the switch the second baby's single code-2 warning shows, and its fever count and
        // score (99.0分) are pinned below.
        awaitText(info, R.id.JEAN, "1次/月");
        assertEquals("0次/月", text(info.getWindow().getDecorView(), R.id.fevertime));
        assertEquals("99.0分", text(info.getWindow().getDecorView(), R.id.happy));
        assertEquals(second, prefs().getInt("babyid", 0));
    }

    @Test
    public void monthlyOverviewLoadsOnceWithoutATouch() {
        String[] account = loggedIn();
        first = addBaby(account[2], "大宝", "1");
        addBaby(account[2], "二宝", "2");
        prefs().edit().putInt("babyid", first).commit();
        // Built step by step so that the switcher can be taken after create(), before start(),
        // resume() and visible() let any reply be handled.
        ActivityController<BabyInfo> screen = Robolectric.buildActivity(BabyInfo.class).create();
        Spinner babies = screen.get().findViewById(R.id.babylist); // taken before any reply is handled
        BabyInfo info = screen.start().resume().visible().get();
        await(() -> babies.getAdapter() != null && babies.getAdapter().getCount() == 2);
        // Advances the main looper by one simulated second after the list fills, so any delayed
        // selection callback has run before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The very Spinner taken before the replies must still be in the layout, and without a
        // touch the name must stay the first baby's.
        assertSame(babies, info.findViewById(R.id.babylist));
        assertEquals("大宝", text(info.getWindow().getDecorView(), R.id.babyname));
    }

    @Test
    public void professionalReportShowsTheChosenBabysMonth() {
        twoMonths();
        Professional report = start(Professional.class);
        View screen = report.getWindow().getDecorView();
        awaitText(report, R.id.hightest, "39.1℃");
        // Two code-1 warnings give 2次/月 for the first baby, which drops to 0次/月 after switching to
        // the second.
        assertEquals("2次/月", text(screen, R.id.burntime));
        assertEquals("2min", text(screen, R.id.lasttime));
        assertEquals("70.0cm", text(screen, R.id.hight));
        pickOther(report);
        awaitText(report, R.id.babyname, "二宝");
        // The second baby's only reading, 36.5, becomes its highest.
        awaitText(report, R.id.hightest, "36.5℃");
        assertEquals("0次/月", text(screen, R.id.burntime));
        assertEquals("0min", text(screen, R.id.lasttime));
        assertEquals(second, prefs().getInt("babyid", 0));
    }
}
