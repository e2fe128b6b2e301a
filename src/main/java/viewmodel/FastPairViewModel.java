/*
 * updateCaltaVoUi stores the bean and reuses the frame loader when the bean's model matches the
 * loader's, otherwise it replaces the loader. It then rebinds the shown sheet or asks
 * TwsCaltaVoUtils to open one. Clicks go to the service as one boolean. The fields have no locking
 * and onLoaded moves its work onto the main looper, so the other methods belong on that thread as
 * well.
 */
package viewmodel;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.databinding.BaseObservable;

import com.android.vivo.tws.caltavo.bean.EarbudCaltaVoUI;
import com.android.vivo.tws.caltavo.service.TwsCaltaVoService;

import caltavo.animation.CaltaVoAnimationLoader;
import caltavo.animation.TwsCaltaVoUtils;
import caltavo.binding.CaltaVoBaseBinding;

import app.util2.TwsLog;

import com.android.vivo.tws.vivotws.R;

/**
 * The fast-pair pop-up's state, held by TwsCaltaVoService: the last UI bean the earbuds side sent,
 * and the sheet (TwsCaltaVoActivity and its binding) while it is shown. A bean that arrives while no
 * sheet is shown opens it; the sheet shows the bean once it attaches; dismiss closes it.
 */
public class FastPairViewModel extends BaseObservable implements CaltaVoAnimationLoader.AnimationListener {
    private static final String TAG = "FastPairViewModel";

    private final Application application;
    private final TwsCaltaVoService service;
    /**
     * The bean to show, or null when nothing is shown or pending; isReleasable tests exactly this.
     */
    private EarbudCaltaVoUI caltaVoUi;
    /**
     * binding and activity are set together by attachView and cleared together by dismiss and
     * release. A null binding makes the next bean open a new sheet.
     */
    private CaltaVoBaseBinding binding;
    private Activity activity;
    /** Loads the frames of the shown model's earbuds; the beans of that model share it. */
    private CaltaVoAnimationLoader loader;

    public FastPairViewModel(Application application, TwsCaltaVoService service) {
        this.application = application;
        this.service = service;
    }

    public void updateCaltaVoUi(EarbudCaltaVoUI ui) {
        TwsLog.info(TAG, "updateCaltaVoUi " + ui);
        if (ui == null) {
            dismiss();
            return;
        }
        caltaVoUi = ui;
        // Two beans of the same model in a row share one loader, while a bean of another model
        // releases it and starts a new load.
        if (loader != null && loader.getPairUI() != null && loader.getPairUI().getModel() == ui.getModel()) {
            ui.setBitmapOptionUtils(loader);
        } else {
            releaseLoader();
            loader = new CaltaVoAnimationLoader(application, ui, this);
            loader.loadPrePairAnimation();
        }
        if (binding != null) {
            binding.setViewBean(ui);
        } else {
            TwsCaltaVoUtils.showCaltaVoDialog(application);
        }
    }

    /** Called when the sheet's activity has bound the service: it shows the current bean. */
    public void attachView(CaltaVoBaseBinding viewBinding, Activity currentActivity) {
        binding = viewBinding;
        activity = currentActivity;
        // A null binding still records the activity passed in, then shows nothing.
        if (binding == null) {
            return;
        }
        binding.setViewModel(this);
        if (caltaVoUi != null) {
            binding.setViewBean(caltaVoUi);
        } else if (activity != null) {
            activity.finish();
            activity = null;
            binding = null;
        }
    }

    /** A click on the sheet: the connect button counts as the button, anything else as the window. */
    public void onClick(View view) {
        // true only for the view whose id is confirm_button.
        service.handleClick(view.getId() == R.id.confirm_button);
    }

    /** Closes the sheet and forgets the bean. */
    public void dismiss() {
        TwsLog.info(TAG, "dismiss");
        caltaVoUi = null;
        // the loader is kept: the closing sheet still draws its frames (release frees them)
        if (activity != null) {
            activity.finish();
        }
        activity = null;
        binding = null;
    }

    /** Nothing is shown or waiting to be shown. */
    public boolean isReleasable() {
        // A kept loader does not count: after dismiss this is true while the loader still holds
        // its frames.
        return caltaVoUi == null;
    }

    /**
     * Unlike dismiss, the activity is not finished here; only the references are dropped and the
     * loader's frames freed.
     */
    public void release() {
        caltaVoUi = null;
        releaseLoader();
        activity = null;
        binding = null;
    }

    private void releaseLoader() {
        if (loader != null) {
            loader.release();
            loader = null;
        }
    }

    /** The frames are loaded (on the loader's thread): the shown bean is drawn again with them. */
    @Override
    public void onLoaded(final CaltaVoAnimationLoader loaded) {
        new Handler(Looper.getMainLooper()).post(() -> {
            EarbudCaltaVoUI ui = caltaVoUi;
            // loaded == loader skips results from a loader that has since been replaced or
            // released; ui != null skips them after dismiss.
            if (loaded == loader && ui != null) {
                ui.setBitmapOptionUtils(loaded);
                ui.notifyData();
            }
        });
    }

    @Override
    public void onStart(CaltaVoAnimationLoader loaded) {
    }

    @Override
    public void onStop(CaltaVoAnimationLoader loaded) {
    }
}
