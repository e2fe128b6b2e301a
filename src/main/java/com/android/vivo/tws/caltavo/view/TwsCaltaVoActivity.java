/*
 * Shows the pairing screen as a translucent, full-screen window anchored to the bottom, and lets
 * TwsCaltaVoService fill in its contents. onCreate inflates the data-binding layout, binds the
 * service and then configures the window. When the connection arrives, the binding and this
 * activity are handed to showPairUi. onDestroy releases the pair view and then unbinds. A slide-in
 * animation is set on create and a slide-out animation on finish.
 */
package com.android.vivo.tws.caltavo.view;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import androidx.databinding.DataBindingUtil;

import com.android.vivo.tws.caltavo.service.TwsCaltaVoService;

import resources.AnimResources;
import resources.LayoutResources;

import caltavo.binding.CaltaVoBaseBinding;

import app.util2.TwsLog;

/**
 * Bottom-anchored, full-screen pairing sheet whose content is drawn by TwsCaltaVoService once the
 * bind completes.
 */
public class TwsCaltaVoActivity  extends Activity {
    private static final String TAG = "TwsCaltaVoActivity";
    private TwsCaltaVoService service;
    private CaltaVoBaseBinding binding;

    /**
     * Connection callbacks for the bound service. The cast in onServiceConnected assumes the
     * binder is the service's in-process LocalBinder.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            TwsLog.info(TAG, "onConnected to TwsCaltaVoService");
            TwsCaltaVoActivity.this.service = ((TwsCaltaVoService.LocalBinder) service).getService();
            // binding is assigned in initBindingAndService before bindService is called, so it is
            // already set when this callback runs.
            TwsCaltaVoActivity.this.service.showPairUi(binding, TwsCaltaVoActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only logs here; the service reference stays assigned.
            TwsLog.info(TAG, "onDisconnected to TwsCaltaVoService");
        }
    };



    private void initBindingAndService() {
        // The layout must be inflated before bindService is called, so that binding exists when
        // onServiceConnected passes it to the service.
        binding = DataBindingUtil.setContentView(this, LayoutResources.activity_tws_fast_pair);
        Intent intent = new Intent(this, TwsCaltaVoService.class);
        // BIND_AUTO_CREATE creates the service if it is not running. The connection result arrives
        // later, through serviceConnection.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void setupWindow() {
        // These layout flags let the content extend under the status bar and the navigation bar.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        // FLAG_SHOW_WHEN_LOCKED lets the sheet appear over the lock screen. The system-bar flag
        // allows the transparent status bar colour set next.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount = 0.3F;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;

        // layoutInDisplayCutoutMode exists only from API 28, hence the guard. Short-edges mode
        // lets the content draw into a display cutout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        getWindow().setAttributes(lp);
    }

    @Override
    public void finish() {
        super.finish();
        // Replaces the default exit transition with a slide-out. It runs after super.finish() so
        // that it applies to this finish.
        overridePendingTransition(0, AnimResources.translate_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the entry transition uses the slide-in animation.
        overridePendingTransition(AnimResources.translate_in, 0);
        super.onCreate(savedInstanceState);
        TwsLog.info(TAG, "onCreate");
        initBindingAndService();
        setupWindow();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TwsLog.info(TAG, "onDestroy");
        // The pair view is released before the service is unbound.
        binding.pairView.onActivityDestroy();
        unbindService(serviceConnection);
    }
}
