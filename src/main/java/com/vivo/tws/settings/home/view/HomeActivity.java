/*
 * Hosts the home settings screen by placing a single HomeFragment into the main_content view.
 * onCreate picks the window style and theme, inflates the container layout, and hands the fragment
 * the bundle stored in the launching intent under ":settings:show_fragment_args", which is null
 * when that extra is absent.
 */
package com.vivo.tws.settings.home.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.resources2.DialogTheme;
import app.resources2.LayoutRes;
import app.resources2.ViewIds;

import app.util2.TwsLog;
import app.util2.ViewUtils;

import base.BaseActivity;

import home.HomeFragment;

public class HomeActivity extends BaseActivity {
    private ViewGroup mainContent;

    /**
     * Builds the fragment by class name and replaces whatever occupies main_content.
     * executePendingTransactions runs the commit now rather than on a later main-thread pass, so
     * the returned fragment is already added.
     */
    private Fragment switchFragment(String fragmentName, Bundle args) {
        TwsLog.info("HomeActivity", "Switching to fragment " + fragmentName);

        Fragment f = Fragment.instantiate(this, fragmentName, args);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(ViewIds.main_content, f);
        transaction.commit();
        getSupportFragmentManager().executePendingTransactions();

        TwsLog.info("HomeActivity", "Executed frag manager pendingTransactions");
        return f;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before any content is set, so it comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the inflated layout picks it up; foldable
        // devices get the NEX variant.
        if(ViewUtils.isFoldableDevice()) {
            setTheme(DialogTheme.AppTheme_Home_NEX);
        }else {
            setTheme(DialogTheme.AppTheme_Home);
        }
        setContentView(LayoutRes.activity_bluetooth_detail);
        this.mainContent = (ViewGroup) this.findViewById(ViewIds.main_content);
        Intent intent = getIntent();
        String className = HomeFragment.class.getName();

        Bundle initialArguments = intent.getBundleExtra(":settings:show_fragment_args");
        // This runs on every creation, including recreation, so any fragment the fragment manager
        // restored is replaced by a fresh HomeFragment.
        switchFragment(className, initialArguments);
        TwsLog.info("HomeActivity", "onCreate , initialArguments == " + initialArguments);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TwsLog.info("HomeActivity", "onDestroy");
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        if (getIntent() != null) {
            super.onSaveInstanceState(getIntent().getBundleExtra(":settings:show_fragment_args"));
        } else {
            super.onSaveInstanceState(savedInstanceState);
        }

        TwsLog.info("HomeActivity", "onSaveInstanceState");
    }
}
