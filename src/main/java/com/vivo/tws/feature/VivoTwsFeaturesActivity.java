/*
 * Shows a list of the features of a connected earbud device and opens a pager at a chosen entry.
 * onCreate reads the device from the launching intent, derives its name, fills catalogItems from
 * two resource arrays picked by that name, then binds the title, the list and the buttons. Tapping
 * an entry or the continue button starts the swiper activity with a start index, the name and the
 * entry count. A result carrying finish=1 closes this screen too. On destroy the time since setup
 * is sent with earbud details to analytics.
 */
package com.vivo.tws.feature;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.vivo.tws.bean.SimpleEarInfo;
import com.vivo.vivotitleview.BbkTitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.resources2.DimenRes;
import app.resources2.LayoutRes;
import app.resources2.StringRes;
import app.resources2.ViewIds;

import app.util2.BluetoothDeviceNames;
import app.util2.TwsLog;
import app.util2.TwsTypeFace;
import app.util2.ViewUtils;

import app.util3.EarReportUtils;

import analytics.Analytics;

import features.FeatureResources;

import vipc.RequestSender;
import request.ResponseCallback;

public final class VivoTwsFeaturesActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    private static final String TAG = "VivoTwsFeaturesActivity";

    /**
     * Built in setupViews and kept as the base Adapter type, so it is cast to ListAdapter when
     * bound to the list.
     */
    private Adapter adapter;
    private Context context;
    private Button continueButton;
    private ListView catalogList;
    /**
     * One map per row, with an "icon" resource id and a "text" string; its size is passed to the
     * swiper as the feature count.
     */
    private List<Map<String, ?>> catalogItems;
    private String deviceName = "";
    /**
     * Set once onCreate has finished setup; onDestroy subtracts it from the current time to get
     * how long the screen was shown.
     */
    private long startTime = 0;

    private BluetoothDevice device;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.tws_features_catalog_rom13);
        context = this;

        // get Earphone
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extra = intent.getExtras();
            if (extra != null) {
                // The instanceof test guards the cast, so a missing extra or one of another type
                // leaves device null.
                if (extra.get("bt_device") instanceof BluetoothDevice) {
                    this.device = (BluetoothDevice) extra.get("bt_device");
                }
            }
        }

        // This call runs even when device is null; the check below decides whether the screen can
        // go on.
        deviceName = BluetoothDeviceNames.getNameOfType(device, 1);

        // device and its name are required
        if (device == null || TextUtils.isEmpty(deviceName)) {
            TwsLog.debug(TAG, "device is null or name missed");
            finish();
            return;
        }

        // Items must be loaded before setupViews, since the adapter is built over catalogItems.
        loadFeatureItems();
        setupViews();

        startTime = System.currentTimeMillis();

        // Applies the margin rule once at start; onConfigurationChanged applies it again when the
        // configuration changes.
        updateMargins(getResources().getConfiguration());
    }

    private void setupViews() {
        initToolBar();
        TextView title = this.findViewById(ViewIds.tws_catalog_title);
        // Some device names are mapped to a fixed display name for the title; any other name is
        // shown as it is.
        if (!TextUtils.isEmpty(deviceName)) {
            if (deviceName.startsWith("FY_PocketV_")) {
                title.setText(getString(StringRes.vivo_tws_features_new, "Fabrikam"));
            } else if ("DPD2039".equals(deviceName)) {
                title.setText(getString(StringRes.vivo_tws_features_new, "Contoso TWS 2"));
            } else if ("DPD2039B".equals(deviceName)) {
                title.setText(getString(StringRes.vivo_tws_features_new, "Contoso TWS 2e"));
            } else {
                title.setText(getString(StringRes.vivo_tws_features_new, deviceName));
            }
        }

        // The "icon" and "text" values of each row map are bound, in that order, to the icon and
        // text views of the row layout.
        adapter = new SimpleAdapter(this, catalogItems,
                LayoutRes.vivo_tws_catalog_item_rom13,
                new String[] { "icon", "text" }, new int[] {
                ViewIds.catalog_item_icon, ViewIds.catalog_item_text })
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                return view;
            }
        };

        catalogList = this.findViewById(ViewIds.catalog);
        catalogList.setVerticalScrollBarEnabled(false);
        catalogList.setAdapter((ListAdapter) adapter);
        catalogList.setOnItemClickListener(this);
        continueButton = this.findViewById(ViewIds.tws_feature_continue);
        continueButton.setOnClickListener(this);

        title.setTypeface(TwsTypeFace.getTypeface(75, 0));
    }

    private void onRightButtonClick(View view) {
        finish();
    }

    /**
     * Requests earbud information for the device address and, in the callback, parses the JSON
     * reply into SimpleEarInfo and sends analytics events. The first event, marked exit=1, is sent
     * whenever parsing gives a result. A second event with the duration follows only when the
     * screen was open longer than 5000 ms, so a duration of 3000 sends just the first. A reply
     * that fails to parse is logged and dropped.
     */
    private void reportEarInfo(long duration) {
        if (device == null) {
            return;
        }
        RequestSender.send(RequestSender.buildInformationRequest("get_earbud_information", device.getAddress(), ""), new ResponseCallback() {
            @Override
            public void onResponse(String data) {
                try {
                    SimpleEarInfo info = new Gson().fromJson(data, SimpleEarInfo.class);
                    if (info == null) {
                        return;
                    }
                    HashMap<String, String> params = EarReportUtils.buildEarInfoParams(info);
                    params.put("exit", "1");
                    Analytics.report("A102|10014", params);

                    if (duration > 5000) {
                        // A fresh params map is built so the exit key of the first event is not
                        // carried into the second.
                        params = EarReportUtils.buildEarInfoParams(info);
                        params.put("duration", String.valueOf(duration));
                        Analytics.report("A102|10025", params);
                    }
                } catch (Exception e) {
                    TwsLog.errorWithThrowable(TAG, "parse SimpleEarInfo failed", e);
                }

            }
        });
    }

    private void updateMargins(Configuration configuration) {
        int orientation = configuration.orientation;
        TextView featureTitle = this.findViewById(ViewIds.tws_catalog_title);
        ListView catalog = this.findViewById(ViewIds.catalog);
        Button button = this.findViewById(ViewIds.tws_feature_continue);
        RelativeLayout.LayoutParams titleParam = (RelativeLayout.LayoutParams) featureTitle.getLayoutParams();
        RelativeLayout.LayoutParams listParam = (RelativeLayout.LayoutParams) catalog.getLayoutParams();
        RelativeLayout.LayoutParams buttonParam = (RelativeLayout.LayoutParams) button.getLayoutParams();

        // Margins change only on foldable devices; elsewhere the layout's own margins stay as they
        // are.
        if (ViewUtils.isFoldableDevice()) {
            titleParam.topMargin = context.getResources().getDimensionPixelSize(DimenRes.vivo_dp_24);
            listParam.topMargin = context.getResources().getDimensionPixelSize(DimenRes.vivo_dp_36);
            buttonParam.bottomMargin = context.getResources().getDimensionPixelSize(DimenRes.vivo_dp_48);
        }
    }

    private void initToolBar() {
        BbkTitleView bbkTitleView = this.findViewById(ViewIds.toolbar_feature);
        bbkTitleView.setCenterText("");
        ViewUtils.applyTextViewStyle(bbkTitleView.getCenterView());
        bbkTitleView.P();
        bbkTitleView.setLeftButtonIcon(2);
        // The left button just closes this screen, and the right button below does the same.
        bbkTitleView.setLeftButtonClickListener(v -> finish());
        bbkTitleView.Q();
        bbkTitleView.setRightButtonText(getString(StringRes.switch_off_text));
        bbkTitleView.setRightButtonClickListener(this::onRightButtonClick);
    }

    /**
     * Reads the text and icon arrays chosen for the device name and pairs them by position into
     * row maps. Only as many rows as the shorter array holds are made, so 5 texts and 4 icons give
     * 4 rows. Any failure, such as a lookup the resources cannot satisfy, is logged and leaves
     * catalogItems with the rows already added.
     */
    private void loadFeatureItems() {
        catalogItems = new ArrayList<Map<String, ?>>();
        try {
            //fetch text
            TypedArray textArray = getResources().obtainTypedArray(
                    FeatureResources.getTextArrayId(getApplicationContext(), deviceName));

            //fetch icon
            TypedArray iconArray = getResources().obtainTypedArray(
                    FeatureResources.getIconArrayId(getApplicationContext(), deviceName));

            for (int p = 0; p < Math.min(iconArray.length(), textArray.length()); p++) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("icon", iconArray.getResourceId(p, 0));
                map.put("text", textArray.getString(p));
                catalogItems.add(map);
            }
            // Both typed arrays are handed back to the resource system once they have been read.
            textArray.recycle();
            iconArray.recycle();
        } catch (Exception e) {
            TwsLog.errorWithThrowable(TAG, "initData", e);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfiguration) {
        super.onConfigurationChanged(newConfiguration);
        updateMargins(newConfiguration);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The swiper gets the tapped position as its start page and the row count, so it need not
        // load the arrays again.
        Intent intent = new Intent(this, VivoTwsSwiperActivity.class);
        intent.putExtra("index", position);
        intent.putExtra("device_name", deviceName);
        intent.putExtra("feature_num", catalogItems.size());
        intent.setPackage(this.getPackageName());
        // Request code 0 is the one onActivityResult matches.
        this.startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK; the swiper sets it together with finish=1 when its right
        // button is pressed, so this screen then closes as well, while a plain back from the
        // swiper returns here.
        if (requestCode == 0 && resultCode == -1) {
            if (data != null && data.getIntExtra("finish", 0) == 1) {
                finish();
            }
        }
    }

    // continue button opens the swiper at the first feature
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the continue button is handled here; a click on any other view does nothing.
        if (id == ViewIds.tws_feature_continue) {
            Intent intent = new Intent(this, VivoTwsSwiperActivity.class);
            intent.putExtra("index", 0);
            intent.putExtra("device_name", deviceName);
            intent.putExtra("feature_num", catalogItems.size());
            intent.setPackage(this.getPackageName());
            this.startActivityForResult(intent, 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The duration runs from the end of setup in onCreate to now and is passed on for the
        // analytics report.
        reportEarInfo(System.currentTimeMillis() - startTime);
    }
}
