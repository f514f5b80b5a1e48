/*
 * Stand-in (stubs/) for the MPAndroidChart class of the same name (com.github.PhilJay:MPAndroidChart, not served):
 * keeps what the app gives it so values can be read back; a chart draws a plain frame and its x-axis labels.
 */
package com.github.mikephil.charting.data;

public class Entry {
    private final float x;
    private final float y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
