/*
 * onCreate builds the effect to show, either from RenviLiaConfig's tables for a preset or from the
 * intent for a custom one, and closes at once when the device or the gains are missing.
 * initToolBar and initChart then draw from that bean. The right button's applyEffect stores the
 * choice through a RenviLiaRepository bound to the device address, then finishes the activity.
 * type and fromTest are read once from the intent and decide both the title and which branch
 * applyEffect takes.
 */
package com.vivo.tws.settings.earcustom.view;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;

import com.vivo.tws.bean.RenviLiaBean;
import com.vivo.tws.settings.earcustom.widget.HumanEarChartView;
import com.vivo.vivotitleview.BbkTitleView;

import app.resources2.ColorRes;
import app.resources2.LayoutRes;
import app.resources2.StringRes;
import app.resources2.ViewIds;
import app.util2.TwsLog;
import base.BaseActivity;
import chart.ChartData;
import tws.renvilia.RenviLiaConfig;
import tws.renvilia.RenviLiaRepository;

/**
 * One ear effect in detail: its curve over the frequency bands, and a button that puts it on the
 * earbuds. key_type 1 to 3 are the three preset effects, 4 the custom effect in key_bean; a
 * custom effect that comes from the hearing test (key_from_test) is saved under a new name
 * first, and the effect list selects it when it shows again.
 */
public class RenviLiaDetailActivity extends BaseActivity {
    private static final String TAG = "RenviLiaDetailActivity";
    private BluetoothDevice device;
    private RenviLiaBean bean;
    private int type;
    private boolean fromTest;
    private RenviLiaRepository repository;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_human_ear_detail);
        Intent intent = getIntent();
        device = intent.getParcelableExtra("key_bluetooth");
        // A missing key_type counts as 4, the custom effect, so the bean must then come from
        // key_bean.
        type = intent.getIntExtra("key_type", 4);
        fromTest = intent.getBooleanExtra("key_from_test", false);
        if (type >= 1 && type <= 3) {
            bean = new RenviLiaBean();
            // Types 1 to 3 index the config tables from 0: type 2 reads earLevelNames[1] and
            // earGainTable[1].
            bean.setName(getString(RenviLiaConfig.earLevelNames[type - 1]));
            bean.setSeq(RenviLiaConfig.bandFrequencies);
            bean.setGain(RenviLiaConfig.earGainTable[type - 1]);
        } else {
            bean = (RenviLiaBean) intent.getSerializableExtra("key_bean");
        }
        // Finishing and returning before the repository is made means no later method sees a null
        // device or gain array.
        if (device == null || bean == null || bean.getGain() == null) {
            TwsLog.error(TAG, "onCreate, no device or effect");
            finish();
            return;
        }
        repository = new RenviLiaRepository(this, device.getAddress());
        initToolBar();
        initChart();
        findViewById(ViewIds.left_button).setOnClickListener(v -> finish());
        findViewById(ViewIds.right_button).setOnClickListener(v -> applyEffect());
    }

    private void initToolBar() {
        BbkTitleView titleView = findViewById(ViewIds.toolbar);
        // A result from the hearing test gets the test-result title; any other effect shows its
        // own name.
        titleView.setCenterText(fromTest ? getString(StringRes.tws_human_ear_test_result) : bean.getName());
        titleView.P();
        titleView.setLeftButtonIcon(2);
        titleView.setLeftButtonClickListener(v -> finish());
    }

    private void initChart() {
        int[] gains = bean.getGain();
        // min and max start from the first gain, so at least one gain is expected.
        int min = gains[0];
        int max = gains[0];
        ChartData data = new ChartData();
        data.setColor(getResources().getColor(ColorRes.color_ff2d55));
        data.setSmooth(true);
        data.setThickness(3.0f);
        for (int i = 0; i < gains.length; i++) {
            // Points are labelled by band index, "0", "1", "2" and so on, not by frequency.
            data.addPoint(String.valueOf(i), gains[i]);
            min = Math.min(min, gains[i]);
            max = Math.max(max, gains[i]);
        }
        HumanEarChartView chartView = findViewById(ViewIds.left_curve_layout);
        // The axis leaves 10 units of room on each side: gains from -6 to 8 give a range of -16 to
        // 18.
        chartView.setValueRange(min - 10, max + 10);
        chartView.setChartData(data);
        chartView.show();
    }

    private void applyEffect() {
        if (type >= 1 && type <= 3) {
            // A preset is switched on by its table index, type - 1.
            repository.updatePresetEffect(type - 1, true);
        } else if (fromTest) {
            // The name is set before addIfAbsent, so the stored bean carries the new name.
            bean.setName(repository.uniqueName(getString(StringRes.tws_human_ear_my_effect)));
            repository.addIfAbsent(bean);
            repository.setNewEffect(true);
        } else {
            // Only an index of 6 or more is taken as a custom effect, counted again from 0: index
            // 8 updates custom effect 2, while a smaller index changes nothing.
            int index = repository.resolveBeanIndex(bean);
            if (index >= 6) {
                repository.updateCustomEffect(index - 6, true);
            }
        }
        // The activity closes after any of the three branches, even when no effect was changed.
        finish();
    }
}
