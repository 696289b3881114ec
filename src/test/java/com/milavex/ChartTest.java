/*
 * Checks the chart axis formatter and marker view outside any chart. Labels come from the list by
 * index, and the marker shows the label and value and offsets itself.
 */
package com.milavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.MPPointF;
import com.milavex.adapter.XAxisValueFormatter;
import com.milavex.adapter.XYMarkerView;
import com.milavex.baby.R;

import org.junit.Test;

import java.util.Arrays;

public class ChartTest extends AppTestBase {

    @Test
    public void markerShowsThePointsAxisLabelAndValue() {
        XAxisValueFormatter axis = new XAxisValueFormatter(Arrays.asList("08:00", "08:05", "08:10"));
        // 1.7 truncates to index 1; 3, past the last index, answers the first label.
        assertEquals("08:05", axis.getFormattedValue(1.7f, null));
        assertEquals("08:00", axis.getFormattedValue(3f, null));

        XYMarkerView marker = new XYMarkerView(app(), axis);
        marker.refreshContent(new Entry(2f, 36.5f), null);
        assertEquals("x：08:10，y：36.500", text(marker, R.id.tvContent));
        MPPointF offset = marker.getOffset();
        assertTrue(marker.getHeight() > 0);
        // The offset centres the marker horizontally over the point and puts it fully above it.
        assertEquals(-(marker.getWidth() / 2), offset.x, 0);
        assertEquals(-marker.getHeight(), offset.y, 0);
    }
}
