/*
 * Base for controllers bound to one preference row by key. refresh looks the row up on a screen,
 * registers the controller as its change and click listener, and then calls refreshState so the
 * subclass can write its state into the bound row.
 */
package ear.preference;

import android.content.Context;

import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

/**
 * Drives one row of a preference screen, found by its key: the controller listens to the row's
 * changes and clicks and writes its current state into it on every refresh.
 */
public abstract class BasePreferenceController implements Preference.OnPreferenceChangeListener,
        Preference.OnPreferenceClickListener {
    protected final Context mContext;
    protected Preference mPreference;

    public BasePreferenceController(Context context) {
        this.mContext = context;
    }

    public abstract String getKey();

    public abstract boolean isAvailable();

    /**
     * Writes the controller's state into {@link #mPreference}.
     */
    public abstract void refreshState();

    /**
     * Binds this controller to its row on the screen; a screen without the row leaves it unbound.
     */
    public void refresh(PreferenceScreen screen) {
        if (screen == null) {
            return;
        }
        // mPreference is replaced on every call. It becomes null when the screen lacks the key,
        // and refreshState is then skipped, so subclasses see a bound row there unless they call
        // refreshState themselves.
        mPreference = screen.findPreference(getKey());
        if (mPreference == null) {
            return;
        }
        mPreference.setOnPreferenceChangeListener(this);
        mPreference.setOnPreferenceClickListener(this);
        refreshState();
    }
}
