/*
 * Its one callback is called by EarphoneInfo.setTestState after every page change.
 */
package presenter;

/**
 * The fit-test screen as its presenter (EarphoneInfo) sees it.
 */
public interface FitTestView {
    void onPlayStateChanged();
}
