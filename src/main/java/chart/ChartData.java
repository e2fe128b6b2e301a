/*
 * Points are held as a label list and a parallel float array, which always have the same length.
 * addPoint grows both by one.
 */
package chart;

import java.util.ArrayList;
import java.util.List;

/**
 * One curve of a chart: labelled points in order, and how the line is drawn (colour, thickness,
 * smooth or straight).
 */
public class ChartData {
    private final List<String> labels = new ArrayList<>();
    private float[] values = new float[0];
    private int color = 0xFF456FFF;
    private boolean smooth;
    private float thickness = 1f;

    public void addPoint(String label, float value) {
        labels.add(label);
        float[] next = new float[values.length + 1];
        System.arraycopy(values, 0, next, 0, values.length);
        next[values.length] = value;
        values = next;
    }

    /**
     * Replaces the values of the points already added, in order; extra values are ignored.
     */
    public void updateValues(float[] newValues) {
        // Copies min(old, new) values. With 3 points and 5 new values, the first 3 are used; with
        // 2 new values, the third point keeps its old value. A null array throws
        // NullPointerException.
        System.arraycopy(newValues, 0, values, 0, Math.min(values.length, newValues.length));
    }

    public float[] getValues() {
        // Returns the live array, so writes to it change the chart's data.
        return values;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public boolean isSmooth() {
        return smooth;
    }

    public void setSmooth(boolean smooth) {
        this.smooth = smooth;
    }

    public float getThickness() {
        return thickness;
    }

    public void setThickness(float thickness) {
        this.thickness = thickness;
    }
}
