// Stand-in for MPAndroidChart's AxisBase: the axis handed to a value formatter.
package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's AxisBase: the axis handed to a value formatter.
 * The app's formatters never read it (the marker passes null), so it holds nothing.
 */
public abstract class AxisBase {
}
