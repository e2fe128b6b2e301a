package preference;

import com.vivo.ui.base.widget.CustomSettingPreference;

/**
 * Forwards a {@link CustomSettingPreference}'s 'checked-changed' event to a
 * {@link ClickHandler}, together with the index this listener was created for.
 */
public final class PreferenceClickListener implements CustomSettingPreference.CheckedChangeListener {
    final ClickHandler callback;

    final int index;

    public PreferenceClickListener(ClickHandler clickHandler, int position) {
        this.callback = clickHandler;
        index = position;
    }

    @Override
    public void onPreferenceChecked(CustomSettingPreference preference, boolean newValue) {
        // The index is fixed at construction, so one handler can serve several preferences and
        // tell them apart by the index passed here.
        callback.applyChecked(index, preference, newValue);
    }

    /**
     * The CustomSettingPreference's 'checked-change' handler.
     */
    public interface ClickHandler {
        void applyChecked(int index, CustomSettingPreference sp, boolean isChecked);
    }
}
