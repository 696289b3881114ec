// Stand-in for MPAndroidChart's Highlight: the selected point a marker is refreshed for.
package com.github.mikephil.charting.highlight;

/**
 * Stand-in for MPAndroidChart's Highlight: the selected point a marker is refreshed for.
 * The app's marker only hands it on to MarkerView.refreshContent, so it holds nothing.
 */
public class Highlight {
}
