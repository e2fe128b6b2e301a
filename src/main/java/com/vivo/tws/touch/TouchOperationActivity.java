/*
 * Screen that shows the earbud touch-operation pages in a ViewPager, with an optional tab strip
 * above it. onCreate reads the device, the config list, the touchOperation code and the flag from
 * the Intent. initContent then finds the views, builds the TouchOperationItem list and hands it to
 * TouchPagerAdapter, in that order. The touchOperation code decides the pages: 3 gives press and
 * slide tabs, 1 gives touch and slide tabs, and any other value gives a single touch page with the
 * tabs hidden. A page listener and this class's tab listener keep the selected tab and the shown
 * page in step in both directions.
 */
package com.vivo.tws.touch;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.vivo.vivotitleview.BbkTitleView;

import earbud.touch.TouchPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import app.resources2.ColorRes;
import app.resources2.DialogTheme;
import app.resources2.LayoutRes;
import app.resources2.StringRes;
import app.resources2.ViewIds;

import app.util2.TwsLog;
import utils.RomUtils;

public class TouchOperationActivity extends AppCompatActivity implements TabLayout.OnTabSelectedListener {
    private static final String TAG = "TouchOperationActivity";
    /**
     * Config strings from the Intent; only the first two entries are used, each becoming one
     * page's touchBitmap.
     */
    private ArrayList<String> mConfig;
    private BluetoothDevice mDevice;
    private TabLayout mTabLayout;
    private TouchPagerAdapter mTouchPagerAdapter;
    /**
     * Code from the touchOperation extra, 0 when absent, which isSupportTab and isSupportPress
     * test.
     */
    private int mTouchOperation;
    private List<TouchOperationItem> mTouchOperationItems;
    private ViewPager mTouchViewPager;
    private View mViewTabBottomLine;
    private boolean mShouldShowRalleLix = false;

    /**
     * Needs mTabLayout and mViewTabBottomLine from findViews and rebuilds mTouchOperationItems
     * from scratch, so the list order matches the tab order that onTabSelected maps to pages 0 and
     * 1.
     */
    private void buildTouchList() {
        String firstConfig;
        String secondConfig;
        this.mTouchOperationItems = new ArrayList();
        if (getResources() != null) {
            getResources().getString(StringRes.vivo_touch_operation_slide);
        }
        // The first config entry belongs to the touch/press tab, the second one to the slide tab
        ArrayList<String> arrayList = this.mConfig;
        if (arrayList != null) {
            firstConfig = null;
            secondConfig = null;
            int index = 0;
            // For config ["a", "b", "c"] this yields firstConfig "a" and secondConfig "b"; extra
            // entries are skipped, and a one-entry or empty list leaves the missing values null.
            for (String config : arrayList) {
                int nextIndex = index + 1;
                if (index == 0) {
                    firstConfig = config;
                } else if (index == 1) {
                    secondConfig = config;
                }
                index = nextIndex;
            }
        } else {
            firstConfig = null;
            secondConfig = null;
        }
        if (isSupportTab()) {
            if (isSupportPress()) {
                this.mTabLayout.addTab(this.mTabLayout.newTab().setText(StringRes.vivo_touch_operation_press));
                this.mTouchOperationItems.add(new TouchOperationItem(getString(StringRes.vivo_touch_operation_press), TouchFragmentFactory.TouchType.PRESS, firstConfig, this.mShouldShowRalleLix));
            } else {
                this.mTabLayout.addTab(this.mTabLayout.newTab().setText(StringRes.vivo_touch_operation_touch));
                this.mTouchOperationItems.add(new TouchOperationItem(getString(StringRes.vivo_touch_operation_touch), TouchFragmentFactory.TouchType.TOUCH, firstConfig, this.mShouldShowRalleLix));
            }
            this.mTabLayout.addTab(this.mTabLayout.newTab().setText(getString(StringRes.vivo_touch_operation_slide)));
            this.mTouchOperationItems.add(new TouchOperationItem(getString(StringRes.vivo_touch_operation_slide), TouchFragmentFactory.TouchType.SLIDE, secondConfig, this.mShouldShowRalleLix));
        } else {
            // Without tabs only a single touch page exists, so the tab strip and its divider are
            // hidden.
            this.mTabLayout.setVisibility(View.GONE);
            this.mViewTabBottomLine.setVisibility(View.GONE);
            this.mTouchOperationItems.add(new TouchOperationItem(getString(StringRes.vivo_touch_operation_touch), TouchFragmentFactory.TouchType.TOUCH, firstConfig, this.mShouldShowRalleLix));
        }
    }

    /**
     * The page listener mirrors pager swipes onto the tab strip, the reverse of what onTabSelected
     * does.
     */
    private void initViewPager() {
        this.mTouchPagerAdapter = new TouchPagerAdapter(getSupportFragmentManager(), this, this.mTouchOperationItems);
        this.mTouchViewPager.setAdapter(this.mTouchPagerAdapter);
        this.mTouchViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                TabLayout.Tab tab;
                // Only positions that have a tab are handled; the loop selects just the tab whose
                // index equals position, which calls onTabSelected back with that same position.
                if (TouchOperationActivity.this.mTabLayout != null && TouchOperationActivity.this.mTabLayout.getTabCount() > position) {
                    for (int index = 0; index < TouchOperationActivity.this.mTabLayout.getTabCount(); index++) {
                        if (index == position && (tab = TouchOperationActivity.this.mTabLayout.getTabAt(position)) != null) {
                            tab.select();
                        }
                    }
                }
            }
        });
    }

    private void findViews() {
        this.mTabLayout = (TabLayout) findViewById(ViewIds.touch_operation_tab);
        this.mTouchViewPager = (ViewPager) findViewById(ViewIds.touch_operation_main_content);
        this.mViewTabBottomLine = findViewById(ViewIds.view_tab_bottom_line);
        this.mTabLayout.addOnTabSelectedListener(this);
        // On ROM 13 the bottom line and the default indicator stay, and only the text colours
        // change; the early return keeps the app-colour styling below from being applied.
        if (RomUtils.isRom13()) {
            this.mTabLayout.setTabTextColors(getResources().getColor(ColorRes.touch_operation_tab_unselected_rom13), getResources().getColor(ColorRes.touch_operation_tab_selected_rom13));
            return;
        }
        this.mViewTabBottomLine.setVisibility(View.GONE);
        this.mTabLayout.setSelectedTabIndicatorColor(getResources().getColor(ColorRes.color_app));
        this.mTabLayout.setTabTextColors(getResources().getColor(ColorRes.touch_operation_tab_unselected), getResources().getColor(ColorRes.color_app));
    }

    private boolean isSupportPress() {
        TwsLog.debug(TAG, "isSupportPress mTouchOperation == " + this.mTouchOperation);
        if (this.mTouchOperation == 3) {
            return true;
        }
        return false;
    }

    private boolean isSupportTab() {
        TwsLog.debug(TAG, "isSupportTab mTouchOperation == " + this.mTouchOperation);
        int i = this.mTouchOperation;
        // Codes 1 and 3 both produce two pages; only 3 also turns the first page from touch into
        // press.
        if (i == 1 || i == 3) {
            return true;
        }
        return false;
    }

    private void initToolBar() {
        BbkTitleView toolbar = (BbkTitleView) findViewById(ViewIds.toolbar);
        toolbar.setCenterText(getString(StringRes.vivo_touch_operation_quick_action));
        RomUtils.applyTitleStyle(toolbar.getCenterView());
        toolbar.P();
        toolbar.setLeftButtonIcon(2);
        toolbar.setLeftButtonClickListener(view -> finish());
    }

    /**
     * Order matters: buildTouchList adds tabs to views found by findViews, and initViewPager needs
     * the finished item list for its adapter.
     */
    private void initContent() {
        findViews();
        buildTouchList();
        initViewPager();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The theme is set before setContentView so that the inflated layout picks up its
        // attributes.
        if (RomUtils.isOs2()) {
            setTheme(DialogTheme.AppTheme_TouchOperation_OS2);
        } else {
            setTheme(DialogTheme.AppTheme_TouchOperation);
        }
        setContentView(LayoutRes.activity_touch_operation_rom13);
        Intent intent = getIntent();
        if (intent == null) {
            TwsLog.error(TAG, "onCreate, intent is null");
            finish();
            return;
        }
        // Extras are read before the device check; with a null device the activity finishes with
        // only the inflated layout and no pages built.
        this.mShouldShowRalleLix = intent.getBooleanExtra("is_should_show_fast_learning", false);
        TwsLog.debugFormat(TAG, "onCreate shouldShowRalleLix: %b", this.mShouldShowRalleLix);
        this.mDevice = intent.getParcelableExtra("device");
        this.mConfig = intent.getStringArrayListExtra("config");
        this.mTouchOperation = intent.getIntExtra("touchOperation", 0);
        if (this.mDevice == null) {
            TwsLog.error(TAG, "onCreate, mBluetoothDevice is null");
            finish();
            return;
        }
        initToolBar();
        initContent();
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        TwsLog.debug(TAG, "onTabSelected , tab.getPosition() == " + tab.getPosition());
        int position = tab.getPosition();
        // Only tabs 0 and 1 move the pager and any other position is ignored, which fits the two
        // pages at most that buildTouchList creates.
        if (position != 0) {
            if (position == 1 && this.mTouchViewPager != null) {
                this.mTouchViewPager.setCurrentItem(1);
            }
        } else if (this.mTouchViewPager != null) {
            this.mTouchViewPager.setCurrentItem(0);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
