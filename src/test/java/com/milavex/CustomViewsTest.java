/*
 * Checks the custom views by drawing them onto a recording Canvas and comparing the shapes they
 * drew, checks the swipe-to-open row by feeding it touch sequences, and checks that the adapters
 * bind their rows. draw measures and lays out a view at an exact size, then records arcs, text,
 * lines and round rects as strings. swipe sends a down, four moves and an up, then steps the main
 * looper and the view's scroll until any fling has settled.
 */
package com.milavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.google.gson.Gson;
import com.milavex.HTTPBEAN.RecordListBean;
import com.milavex.HTTPBEAN.ResultLoadBean;
import com.milavex.HTTPBEAN.Result_GetHistoryDataList;
import com.milavex.adapter.BabyListAdapter;
import com.milavex.adapter.MySpinnerAdapter;
import com.milavex.adapter.RecordListAdapter;
import com.milavex.baby.R;
import com.milavex.custom.ARC_Text;
import com.milavex.custom.GreenKD;
import com.milavex.custom.Hot_Bottom;
import com.milavex.custom.Hot_DataARC;
import com.milavex.custom.Profession_ARC;
import com.milavex.custom.RightDeleteListView;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CustomViewsTest extends AppTestBase {

    /** Lays the view out at w x h, draws it and answers what it drew, one line a shape. */
    private List<String> draw(View view, int w, int h) {
        // Both measure specs are EXACTLY, so the view gets w by h whatever it asks for, and layout
        // places it at the origin.
        List<String> drawn = new ArrayList<>();
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, w, h);
        // The anonymous Canvas records calls instead of painting; calls it does not override are
        // not recorded.
        view.draw(new Canvas() {
            @Override
            public void drawArc(RectF oval, float start, float sweep, boolean useCenter, Paint paint) {
                drawn.add("arc " + oval.toShortString() + " " + start + " " + sweep);
            }

            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text + " @" + x);
            }

            @Override
            public void drawLine(float x1, float y1, float x2, float y2, Paint paint) {
                drawn.add("line " + x1 + "," + y1 + " " + x2 + "," + y2 + " " + Integer.toHexString(paint.getColor()));
            }

            @Override
            public void drawRoundRect(RectF rect, float rx, float ry, Paint paint) {
                // Round rects are recorded as "lit" when painted in the green colour and as "tick"
                // otherwise.
                drawn.add(paint.getColor() == Color.parseColor("#1CCA23") ? "lit" : "tick");
            }
        });
        return drawn;
    }

    @Test
    public void viewsDrawWhatTheyAreGiven() {
        // At 200 by 200 the arc is inset by 20 on each side and sweeps 240° from 150°.
        assertEquals(Arrays.asList("arc [20.0,20.0][180.0,180.0] 150.0 240.0"), draw(new Hot_Bottom(app()), 200, 200));
        Hot_DataARC arc = new Hot_DataARC(app());
        arc.setProgress(120);
        // With progress 120 the arc's sweep is 120.
        assertEquals(Arrays.asList("arc [20.0,20.0][180.0,180.0] 150.0 120.0"), draw(arc, 200, 200));

        GreenKD dial = new GreenKD(app());
        dial.setProgress(40);
        List<String> ticks = draw(dial, 300, 300);
        // 81 bars are drawn in all: 81 - 41 = 40 are lit, and the last lit one is at index 39, so
        // the lit bars are the first 40.
        assertEquals(81, ticks.size());
        assertEquals(40, ticks.lastIndexOf("lit") + 1);
        assertEquals(41, ticks.stream().filter("tick"::equals).count());

        List<String> labels = draw(new ARC_Text(app()), 576, 40);
        // Labels run from 0:00 to 24:00 every two hours, giving 13; across 576 px that is 24 px an
        // hour, so 4:00 sits at 96.
        assertEquals(13, labels.size());
        assertEquals("0:00 @0.0", labels.get(0));
        assertEquals("4:00 @96.0", labels.get(2));
        assertTrue(labels.get(12).startsWith("24:00 @5"));

        // Three readings: the first two 5 minutes apart are joined, the third (15 minutes on) is not.
        Profession_ARC curve = new Profession_ARC(app());
        curve.setdata(new Gson().fromJson("{\"data\":[{\"measureTime\":0,\"temperature\":36,\"humidity\":60},"
                + "{\"measureTime\":300000,\"temperature\":38,\"humidity\":60},"
                + "{\"measureTime\":1200000,\"temperature\":40,\"humidity\":40}]}", Result_GetHistoryDataList.class).getData());
        // The x values fit 576 px over a day, or 0.4 px a minute, so 5 minutes gives 2.0.
        // Temperature runs from y 300 at 36 to 200 at 38, and humidity stays at 200. No segment
        // joins the third reading.
        assertEquals(Arrays.asList("line 0.0,300.0 2.0,200.0 ff8559c8", "line 0.0,200.0 2.0,200.0 ff1890ff"),
                draw(curve, 576, 400));

        // A left swipe past 120 opens the row to 250 (its delete button), a right swipe shuts it.
        RightDeleteListView row = new RightDeleteListView(app());
        View content = new View(app());
        // The content is wider than the row, so the row has room to scroll.
        content.setMinimumWidth(800);
        row.addView(content);
        draw(row, 300, 100);
        // A 200 px swipe to the left opens the row to 250; the 230 px swipe back to the right
        // shuts it to 0.
        swipe(row, 280, 80);
        assertEquals(250, row.getScrollX());
        swipe(row, 20, 250);
        assertEquals(0, row.getScrollX());
    }

    /** A short quick flick to the left opens the row too, also when the finger lands on a clickable child. */
    @Test
    public void rowOpensOnAShortFlick() {
        // The same flick is tried over a child that ignores clicks and over one that takes them.
        for (boolean clickable : new boolean[]{false, true}) {
            RightDeleteListView row = new RightDeleteListView(app());
            View content = new View(app());
            content.setMinimumWidth(800);
            content.setClickable(clickable);
            row.addView(content);
            draw(row, 300, 100);
            // Only 100 px, but fast enough to open the row.
            swipe(row, 280, 180);
            assertEquals(250, row.getScrollX());
        }
    }

    /** A quick swipe, whose lifted finger flings; answers once the row's scroll has run its course. */
    private void swipe(View view, float from, float to) {
        // All events share the down time t, with moves 10 ms apart and the up at 50 ms, so the
        // gesture is quick enough to fling.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 50, 0));
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, from + (to - from) * i / 4, 50, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, to, 50, 0));
        // Ten 200 ms looper steps, with a computeScroll after each, let the scroller run for 2 s
        // and reach its end.
        for (int frame = 0; frame < 10; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            view.computeScroll();
        }
    }


    @Test
    public void adaptersBindTheirRows() {
        MySpinnerAdapter spinner = new MySpinnerAdapter(app(), Arrays.asList("全部", "体温", "湿度"));
        // The closed spinner shows the item as given, while the drop-down rows pad it with three
        // spaces on each side.
        assertEquals("体温", text(spinner.getView(1, null, null), android.R.id.text1));
        assertEquals("   全部   ", text(spinner.getDropDownView(0, null, null), R.id.text1));
        assertEquals("   湿度   ", text(spinner.getDropDownView(2, null, null), R.id.text1));

        // The first two notes fall on the same day and the third on another day.
        RecordListAdapter notes = new RecordListAdapter(app(), new Gson().fromJson("{\"data\":["
                + "{\"creatTime\":\"2024-03-05 08:30:00\",\"content\":\"喂奶\"},"
                + "{\"creatTime\":\"2024-03-05 21:05:00\",\"content\":\"洗澡\"},"
                + "{\"creatTime\":\"2024-03-10 07:00:00\",\"content\":\"体检\"}]}", RecordListBean.class).getData());
        View first = notes.getView(0, null, null);
        View second = notes.getView(1, null, null);
        View last = notes.getView(2, null, null);
        assertEquals("3月5日 08:30 喂奶", text(first, R.id.day) + " " + text(first, R.id.hour) + " " + text(first, R.id.contain));
        // The first row hides its upper timeline line, and the second hides its day because it
        // repeats the one above.
        assertEquals(View.INVISIBLE, first.findViewById(R.id.line1).getVisibility());
        assertEquals(View.INVISIBLE, second.findViewById(R.id.day).getVisibility());
        assertEquals("3月10日", text(last, R.id.day));
        assertEquals(View.VISIBLE, last.findViewById(R.id.day).getVisibility());
        // The last row hides its lower line, while its new day stays visible.
        assertEquals(View.INVISIBLE, last.findViewById(R.id.line2).getVisibility());

        BabyListAdapter babies = new BabyListAdapter(app(), new Gson().fromJson("{\"data\":[{\"nickName\":\"豆豆\",\"headImg\":\""
                + backend.origin() + "/files/banner3.png\"}]}", ResultLoadBean.class).getData());
        View row = babies.getView(0, null, null);
        assertEquals("豆豆", text(row, R.id.name));
        // The head image is loaded from the backend, so the check waits until Glide has set its
        // drawable.
        await(() -> ((android.widget.ImageView) row.findViewById(R.id.head)).getDrawable() instanceof GlideDrawable);
    }
}
