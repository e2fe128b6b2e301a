/*
 * Bindable state object for data-binding layouts. Each setter stores its value and then notifies
 * the binding ids that read it. Several getters are aliases that return the same field under
 * another name: getTarget returns size, getMaxSectionChartData returns chart, getEntry returns
 * mode, and isPlaying returns enabled. Each setter therefore also notifies the alias id so that
 * layouts bound to either name refresh.
 */
package app.viewmodel;

import androidx.databinding.BaseObservable;

import chart.ChartData;

public class PlayerState extends BaseObservable {

    private boolean enabled;
    /**
     * Starts at 0 and size at 1 until the setters are called.
     */
    private int index = 0;
    private int size = 1;
    private ChartData chart = null;
    private int mode;
    /**
     * Stored by setMuted but never returned by any getter in this class.
     */
    private boolean muted;

    public int getIndex() {
        return index;
    }

    public int getSize() {
        return size;
    }

    /** The selected tab; the pad layout reads it as the target. */
    public int getTarget() {
        return size;
    }

    public ChartData getChart() {
        return chart;
    }

    public ChartData getMaxSectionChartData() {
        return chart;
    }

    public int getMode() {
        return mode;
    }

    public int getEntry() {
        return mode;
    }

    public boolean isPlaying() {
        return enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setIndex(int index) {
        this.index = index;
        notifyPropertyChanged(initHelpers.BindingIds.index);
    }

    public void setSize(int size) {
        this.size = size;
        notifyPropertyChanged(initHelpers.BindingIds.size);
        // target is notified too because getTarget returns size.
        notifyPropertyChanged(initHelpers.BindingIds.target);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        notifyPropertyChanged(initHelpers.BindingIds.enabled);
        // playing is notified too because isPlaying returns enabled.
        notifyPropertyChanged(initHelpers.BindingIds.playing);
    }

    public void setMode(int mode) {
        this.mode = mode;
        notifyPropertyChanged(initHelpers.BindingIds.mode);
        // entry is notified too because getEntry returns mode.
        notifyPropertyChanged(initHelpers.BindingIds.entry);
    }

    /** The phone layout rereads the chart when muted changes; the pad layout under its own name. */
    public void setChart(ChartData chart) {
        this.chart = chart;
        notifyPropertyChanged(initHelpers.BindingIds.muted);
        notifyPropertyChanged(initHelpers.BindingIds.maxSectionChartData);
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
        // Notifies only the muted id; setChart notifies the same id.
        notifyPropertyChanged(initHelpers.BindingIds.muted);
    }
}
