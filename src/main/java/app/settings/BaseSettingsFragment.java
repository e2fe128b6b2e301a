/*
 * Abstract base for earphone settings fragments that holds a settings object and an integer mode
 * given at construction, and passes the context to ContextUtils on attach.
 */
package app.settings;

import android.content.Context;

import com.vivo.tws.settings.core.lifecycle.LifecycleFragment;

import dialog.EarphoneSettings;

public abstract class BaseSettingsFragment extends LifecycleFragment {

    /**
     * 耳机设置对象
     */
    protected final EarphoneSettings settings;

    protected int mode;

    /**
     * Leaves settings null and mode 0.
     */
    public BaseSettingsFragment() {
        this(null, 0);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ContextUtils.setContext(context);
    }

    public BaseSettingsFragment(EarphoneSettings settings, int mode) {
        this.settings = settings;
        this.mode = mode;
    }
}
