/*
 * Draws one or more value series as line charts inside the view's padding. Callers fill the series
 * list with setChartData or addData and set grid, range, labels and axes through the setters, then
 * call show or refresh, because no setter redraws by itself. onDraw paints in a fixed order: grid,
 * then axes, then labels, then each series, so later layers cover earlier ones. Every series is
 * spread over the full content width, and toY maps its values to heights against the one shared
 * value range.
 */
package com.vivo.tws.settings.earcustom.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import axis.ChartAxis;
import chart.ChartData;

/**
 * Line chart of the hearing test and ear customisation curves: each {@link ChartData} is drawn
 * across the full width, its values scaled between the value range's bottom and top, over an
 * optional grid and axes.
 */
public class HumanEarChartView extends View {
    /**
     * Series in draw order; a later series is painted over an earlier one.
     */
    private final List<ChartData> dataList = new ArrayList<>();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * One path reused for every series: onDraw resets it before building each line, so nothing
     * carries over between series or frames.
     */
    private final Path path = new Path();
    /**
     * Stays null until setGrid; while null no grid lines are drawn, whatever the column and row
     * counts.
     */
    private Paint gridPaint;
    private int gridColumns;
    private int gridRows;
    /**
     * The value drawn at the bottom edge; with maxValue it gives the range 0..1 until
     * setValueRange is called.
     */
    private float minValue = 0f;
    private float maxValue = 1f;
    private boolean xLabelsEnabled = true;
    private boolean yLabelsEnabled = true;
    private ChartAxis.AxisMode xAxisMode = ChartAxis.AxisMode.LINE;
    private ChartAxis.AxisMode yAxisMode = ChartAxis.AxisMode.LINE;

    public HumanEarChartView(Context context) {
        this(context, null);
    }

    public HumanEarChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stroke style, so the path is drawn as a line and the area under a curve is not filled.
        linePaint.setStyle(Paint.Style.STROKE);
        axisPaint.setColor(Color.GRAY);
        axisPaint.setStrokeWidth(1f);
        labelPaint.setColor(Color.GRAY);
        // 12 sp turned into pixels for the current density and font scale, so labels follow the
        // user's text size.
        labelPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12f, getResources().getDisplayMetrics()));
    }

    /**
     * Replaces every series with this one, while addData appends; neither one redraws.
     */
    public void setChartData(ChartData data) {
        dataList.clear();
        dataList.add(data);
    }

    public void addData(ChartData data) {
        dataList.add(data);
    }

    public void setGrid(int columns, int rows, Paint paint) {
        gridColumns = columns;
        gridRows = rows;
        gridPaint = paint;
    }

    /**
     * Takes ints but keeps floats, so toY divides without integer truncation; the y labels cast
     * back to int.
     */
    public void setValueRange(int min, int max) {
        minValue = min;
        maxValue = max;
    }

    public void setXLabelsEnabled(boolean enabled) {
        xLabelsEnabled = enabled;
    }

    public void setYLabelsEnabled(boolean enabled) {
        yLabelsEnabled = enabled;
    }

    public void setXAxisMode(ChartAxis.AxisMode mode) {
        xAxisMode = mode;
    }

    public void setYAxisMode(ChartAxis.AxisMode mode) {
        yAxisMode = mode;
    }

    public void show() {
        setVisibility(VISIBLE);
        invalidate();
    }

    public void refresh() {
        invalidate();
    }

    /**
     * Maps a value to a y inside a content area of this height, with 0 at the top. Example: range
     * 0..100, height 200, value 25 gives ratio 0.25 and y 150. Ratios are clamped to 0..1, so
     * out-of-range values sit on the top or bottom edge. An empty range (min equal to max) puts
     * every point on the bottom edge instead of dividing by zero.
     */
    private float toY(float value, float height) {
        float range = maxValue - minValue;
        float ratio = range == 0f ? 0f : (value - minValue) / range;
        return height - Math.max(0f, Math.min(1f, ratio)) * height;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Content size is the view size minus padding; nothing is drawn when either side is zero
        // or negative.
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        canvas.save();
        // From here on, drawing uses content coordinates with (0,0) at the top-left inside the
        // padding; the restore at the end undoes this.
        canvas.translate(getPaddingLeft(), getPaddingTop());
        if (gridPaint != null) {
            // Only interior lines are drawn: with 4 columns and width 400, lines fall at x 100,
            // 200 and 300, and the edges are left to the axes. A count of 0 or 1 draws nothing.
            for (int i = 1; i < gridColumns; i++) {
                float x = width * i / gridColumns;
                canvas.drawLine(x, 0, x, height, gridPaint);
            }
            for (int i = 1; i < gridRows; i++) {
                float y = height * i / gridRows;
                canvas.drawLine(0, y, width, y, gridPaint);
            }
        }
        // Any mode other than NONE draws the same plain line along the bottom edge.
        if (xAxisMode != ChartAxis.AxisMode.NONE) {
            canvas.drawLine(0, height, width, height, axisPaint);
        }
        if (yAxisMode != ChartAxis.AxisMode.NONE) {
            canvas.drawLine(0, 0, 0, height, axisPaint);
        }
        if (yLabelsEnabled) {
            // The text y is its baseline, so placing it one text size down keeps the top label
            // inside the view.
            canvas.drawText(String.valueOf((int) maxValue), 0, labelPaint.getTextSize(), labelPaint);
            // one line above the bottom, where the x labels are drawn
            canvas.drawText(String.valueOf((int) minValue), 0, height - labelPaint.getTextSize(), labelPaint);
        }
        for (ChartData data : dataList) {
            float[] values = data.getValues();
            if (values.length == 0) {
                continue;
            }
            // Labels the index range: 0 at the left and the last index near the right edge, pulled
            // in by one text size so the text stays in view.
            if (xLabelsEnabled) {
                canvas.drawText("0", 0, height, labelPaint);
                canvas.drawText(String.valueOf(values.length - 1), width - labelPaint.getTextSize(), height, labelPaint);
            }
            // Spacing that puts the last point on the right edge: 5 values over width 400 give
            // step 100. A single value gives step 0, and its path holds only the start point.
            float step = values.length > 1 ? width / (values.length - 1) : 0f;
            path.reset();
            float prevX = 0f;
            // The first point opens the path at x 0; prevX and prevY carry the last point into
            // each next segment.
            float prevY = toY(values[0], height);
            path.moveTo(prevX, prevY);
            for (int i = 1; i < values.length; i++) {
                float x = step * i;
                float y = toY(values[i], height);
                if (data.isSmooth()) {
                    // Both control points sit halfway across, at the old height and then the new
                    // one, so the curve leaves and enters each point flat. From (0,150) to
                    // (100,50) the control points are (50,150) and (50,50).
                    float midX = (prevX + x) / 2f;
                    path.cubicTo(midX, prevY, midX, y, x, y);
                } else {
                    path.lineTo(x, y);
                }
                prevX = x;
                prevY = y;
            }
            // Colour and width are set just before each series is drawn, because the one paint is
            // shared by all series.
            linePaint.setColor(data.getColor());
            linePaint.setStrokeWidth(data.getThickness());
            canvas.drawPath(path, linePaint);
        }
        canvas.restore();
    }
}
