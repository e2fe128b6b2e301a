/*
 * Static helpers that set a text view's enabled look, push chart data into a chart view and set a
 * view's selected state.
 */
package app.renvilia.ui;

import android.graphics.Paint;
import android.widget.TextView;

import com.vivo.tws.settings.earcustom.widget.HumanEarChartView;

import chart.ChartData;

public class ViewHelper {

    /**
     * setFlags replaces the whole paint flag set, so only the last call counts; the final step
     * sets anti-aliasing again because that replacement drops it.
     */
    public static void setEnabledUnderline(TextView view, boolean disabled) {
        if (disabled) {
            view.setEnabled(false);
            view.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        } else {
            view.setEnabled(true);
            view.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            view.getPaint().setFlags(0);
        }
        view.getPaint().setAntiAlias(true);
    }

    public static void bindChartData(HumanEarChartView chartView, ChartData data) {
        // Null data leaves the chart as it was.
        if (data == null) {
            return;
        }
        chartView.setChartData(data);
        chartView.refresh();
    }

    public static void setSelectedState(TextView view, boolean selected) {
        view.setSelected(selected);
    }
}
