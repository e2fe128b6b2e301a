/*
 * Pages through the features of a device one at a time with a ViewPager, a row of dot indicators
 * and a title bar. onCreate takes the start index, the device name and the feature count from the
 * intent, and falls back to the length of the name's text array when the count is 0. Page changes
 * keep currentIndex, the checked dot and the right button's label in step. The right button
 * returns RESULT_OK with finish=1 so the calling list screen closes too, while the left button
 * just closes this screen.
 */
package com.vivo.tws.feature;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.vivo.vivotitleview.BbkTitleView;

import app.resources2.DimenRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutRes;
import app.resources2.StringRes;
import app.resources2.ViewIds;

import app.util2.TwsLog;
import app.util2.ViewUtils;

import ui.LayoutDirectionUtils;

import pager.FeaturePagerAdapter;

import features.FeatureResources;

public class VivoTwsSwiperActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private FragmentManager fragmentManager;
    private FeaturePagerAdapter pagerAdapter;

    /**
     * onPageSelected moves this value into previousIndex before replacing it with the new page.
     */
    private int currentIndex = 0;//current item
    private int featureCount = 0;
    private Context context;
    private Button rightButton;
    private RadioGroup indicatorGroup;
    private String deviceName = "";
    private int previousIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature is requested before any content is set, since window features cannot
        // be requested after that.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.vivo_swiper_content);
        Intent intent = getIntent();
        deviceName = intent.getStringExtra("device_name");
        context = this;

        // initToolBar runs first so that rightButton is already set when the last-page check below
        // reads it.
        initToolBar();
        fragmentManager = getSupportFragmentManager();
        currentIndex = getIntent().getIntExtra("index", 0);
        featureCount = intent.getIntExtra("feature_num",0);

        // A count of 0 means the caller passed none; the count then becomes the length of the
        // device's text array, and if that lookup fails it stays 0 and the pager has no pages.
        if (featureCount == 0) {
            try {
                //fetch text
                featureCount = context.getResources().getStringArray(
                        FeatureResources.getTextArrayId(getApplicationContext(), deviceName)).length;
            } catch (Exception e) {
                TwsLog.errorWithThrowable("VivoTwsSwiperActivity", "get feature size", e);
            }
        }

        pagerAdapter = new FeaturePagerAdapter(this, fragmentManager, featureCount, deviceName);
        // Opening straight on the last page, for example index 3 of 4, gives the right button the
        // finish label at once.
        if (currentIndex == featureCount - 1) {
            if (rightButton != null) {
                rightButton.setText(getString(StringRes.vivo_tws_feature_menu_finish));
            }
        }
        viewPager = (ViewPager) this.findViewById(ViewIds.viewpage);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentIndex);
        viewPager.addOnPageChangeListener(this);

        indicatorGroup = (RadioGroup) findViewById(ViewIds.page_indicator);
        setupIndicators();

        applyConfiguration(getResources().getConfiguration());
    }

    /**
     * Adds one disabled radio button per feature and uses the page number as its view id, so
     * check(index) selects the matching dot. Being disabled, the dots only show the position and
     * cannot be tapped. All dots share one LayoutParams with the same padding on both sides.
     */
    private void setupIndicators() {
        RadioGroup.LayoutParams margin = new RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        margin.setMargins(
                context.getResources().getDimensionPixelOffset(DimenRes.tws_features_small_padding),
                0,
                context.getResources().getDimensionPixelOffset(DimenRes.tws_features_small_padding),
                0);
        for (int p = 0; p < featureCount; p++) {
            RadioButton rb = new RadioButton(this);
            rb.setEnabled(false);
            rb.setId(p);
            rb.setButtonDrawable(DrawableRes.dot_selector);
            indicatorGroup.addView(rb, margin);
        }
        indicatorGroup.check(currentIndex);
    }

    /**
     * Sends RESULT_OK with finish=1 back to the caller, which closes on that value, and then
     * closes this screen.
     */
    private void finishWithResult(View view) {
        Intent intent = new Intent(context, VivoTwsFeaturesActivity.class);
        intent.putExtra("finish", 1);
        intent.setPackage(this.getPackageName());
        this.setResult(-1, intent);
        finish();
    }


    private void initToolBar() {
        BbkTitleView bbkTitleView = (BbkTitleView) this.findViewById(ViewIds.toolbar_feature_swiper);
        bbkTitleView.setCenterText("");
        ViewUtils.applyTextViewStyle(bbkTitleView.getCenterView());
        bbkTitleView.P();
        bbkTitleView.setLeftButtonIcon(2);
        bbkTitleView.setLeftButtonClickListener(v -> finish());
        bbkTitleView.Q();
        bbkTitleView.setRightButtonText(getString(StringRes.switch_off_text));
        bbkTitleView.setRightButtonClickListener(this::finishWithResult);
        rightButton = bbkTitleView.getRightButton();
    }

    /**
     * update button text on place change
     */
    private void updateButtonText() {
        // The finish label goes on the last page in left-to-right layouts and on page 0 in
        // right-to-left layouts; every other page gets the default text.
        if (rightButton == null)
            return;
        if (LayoutDirectionUtils.isRtlLayout(this)) {
            if (currentIndex == 0) {
                rightButton.setText(getString(StringRes.vivo_tws_feature_menu_finish));
            } else {
                rightButton.setText(getString(StringRes.switch_off_text));
            }
        } else {
            if (currentIndex == featureCount - 1) {
                rightButton.setText(getString(StringRes.vivo_tws_feature_menu_finish));
            } else {
                rightButton.setText(getString(StringRes.switch_off_text));
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // nothing
    }

    @Override
    public void onPageSelected(int position) {
        previousIndex = currentIndex;
        currentIndex = position;
        if (LayoutDirectionUtils.isRtlLayout(this)) {
            // In right-to-left layouts the dots are counted from the other end, so with 4 features
            // page 1 checks dot 2.
            indicatorGroup.check(featureCount - 1 - currentIndex);
        } else {
            indicatorGroup.check(currentIndex);
        }
        // update button text on place change only
        if (previousIndex != currentIndex
                && (currentIndex == 0 || previousIndex == 0
                || currentIndex == featureCount - 1 || previousIndex == featureCount - 1)) {
            // The label changes only when a move touches the first or last page; with 5 features a
            // move from page 1 to 2 skips this call, while a move from 3 to 4 makes it.
            updateButtonText();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // nothing
    }

    @Override
    public void onConfigurationChanged(Configuration newConfiguration) {
        super.onConfigurationChanged(newConfiguration);
        applyConfiguration(newConfiguration);
    }

    private void applyConfiguration(Configuration configuration) {
    }
}
