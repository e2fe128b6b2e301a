package app.viewmodel;

import androidx.databinding.BaseObservable;

import chart.ChartData;

/**
 * Bindable player state; each setter notifies the binding layer with its own id so the view
 * refreshes just that property.
 */
public class PlayerState extends BaseObservable {

    private boolean enabled;
    private int index = 0;
    /**
     * Starts at 1, not 0.
     */
    private int size = 1;
    private ChartData mode = null;
    private boolean muted;

    public int getIndex() {
        return index;
    }

    public int getSize() {
        return size;
    }

    public ChartData getMode() {
        return mode;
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
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        notifyPropertyChanged(initHelpers.BindingIds.enabled);
    }

    public void setMode(ChartData mode) {
        this.mode = mode;
        notifyPropertyChanged(initHelpers.BindingIds.mode);
    }

    /**
     * Notifies a muted binding id although this class exposes no getter for muted.
     */
    public void setMuted(boolean muted) {
        this.muted = muted;
        notifyPropertyChanged(initHelpers.BindingIds.muted);
    }
}
