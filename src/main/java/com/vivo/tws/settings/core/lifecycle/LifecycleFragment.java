package com.vivo.tws.settings.core.lifecycle;

import androidx.fragment.app.Fragment;

/**
 * Base of the settings fragments; the androidx fragment already carries its own lifecycle.
 */
public abstract class LifecycleFragment extends Fragment {
}
