/*
 * Each lifecycle step hands off to one abstract hook, so subclasses only supply the presenter, the
 * preference resource, the view set-up and the refresh. The presenter lives in the
 * headsetConnected field from onCreate until onDestroy clears it.
 */
package base;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceFragmentCompat;

/**
 * A preference screen driven by a presenter. The presenter is created before the preferences are
 * inflated, the preference xml comes from {@link #getLayoutId()}, the views are handed to
 * {@link #onInitView(View)} once created, and {@link #onRefresh()} runs on every resume.
 */
public abstract class BasePresenterFragment<P extends BasePresenter2> extends PreferenceFragmentCompat {
    protected P headsetConnected;

    protected abstract P createPresenter();

    protected abstract int getLayoutId();

    protected abstract String getLogTag();

    protected abstract void onInitView(View view);

    protected abstract void onRefresh();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The presenter is built and subscribed before super.onCreate, which inflates the
        // preferences, so hooks that run during inflation already find it.
        headsetConnected = createPresenter();
        headsetConnected.subscribeFeatures();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(getLayoutId(), rootKey);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onInitView(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        onRefresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The check keeps a second onDestroy, or one after createPresenter threw, from touching a
        // cleared field. Clearing the field afterwards makes later subclass calls see null rather
        // than a destroyed presenter.
        if (headsetConnected != null) {
            headsetConnected.destroy();
            headsetConnected = null;
        }
    }

    /**
     * Closes the screen that hosts this fragment.
     */
    public void closePage() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
