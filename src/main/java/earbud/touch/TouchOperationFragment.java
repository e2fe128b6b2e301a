/*
 * Shows and edits the earbud touch-gesture settings for the one Bluetooth device passed in the
 * activity intent, next to a looping demo video or a static gesture image. onCreate reads the
 * fragment arguments and binds the preference rows, removing some of them according to typeId. It
 * then moves to the UI thread to build the value-to-label maps, subscribe to change notifications
 * and ask the earbud for its status. The settings request is sent only after the status is stored,
 * because onSettingsReceived drops settings while no status is known. Each settings result runs
 * updateUI on the UI thread, which writes row values and summaries, rebuilds and refreshes the
 * controllers, and picks which media view to show.
 */
package earbud.touch;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.VideoView;

import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerViewAccessibilityDelegate;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.vivo.tws.bean.EarbudSettings;
import com.vivo.tws.bean.EarbudSettingsChangedNotification;
import com.vivo.tws.bean.EarbudStatus;
import com.vivo.tws.bean.EarbudStatusChangedNotification;
import com.vivo.tws.command.TwsVipcPacket;
import com.vivo.ui.base.widget.TwsListPreference;
import com.vivo.vipc.databus.interfaces.AsyncCall;
import com.vivo.vipc.databus.interfaces.Subscriber;
import com.vivo.vipc.databus.request.Request;
import com.vivo.vipc.databus.request.Response;

import com.bumptech.glide.load.resource.bitmap.FitCenter;

import ear.preference.BasePreferenceController;
import controller.DoubleClickLeftController;
import controller.DoubleClickRightController;
import ear.preference.RalleLixController;
import controller.LongPressLeftController;
import controller.LongPressRightController;
import ear.preference.SlideLeftEarController;
import ear.preference.SlideRightEarController;

import app.resources2.ArrayIds;
import app.resources2.DimenRes;
import app.resources2.StringRes;
import app.resources2.ViewIds;
import resources.XmlRes;

import app.util2.TwsLog;
import app.util2.ViewUtils;

import app.util3.ThreadPool;
import app.util3.VivoUtils;

import bluetooth.gatt.GattConstants;

import entries.EntryValueArrays;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;

import vipc.RequestSender;
import request.ResponseCallback;

public class TouchOperationFragment extends PreferenceFragmentCompat {

    private static final String TAG = "TouchOperationNewFragment";

    /**
     * Looked up in onViewCreated. The video plays the gesture animation, and the image shows a
     * touch picture file in its place.
     */
    private VideoView videoView;
    private ImageView touchImage;
    private LinearLayout videoContainer;
    /**
     * Rows found by key in bindPreferences. The casts assume the layout XML declares each key with
     * that type, and some rows or categories are removed again depending on typeId.
     */
    private TwsListPreference slideLeftPref;
    private TwsListPreference slideRightPref;
    private PreferenceCategory touchClickCategory;
    private PreferenceCategory customDividerCategory;
    private TwsListPreference doubleClickLeftPref;
    private TwsListPreference doubleClickRightPref;
    private TwsListPreference longPressLeftPref;
    private TwsListPreference longPressRightPref;
    private PreferenceCategory slideCategory;
    private PreferenceCategory notEditableCategory;
    private PreferenceCategory notEditableDividerCategory;
    private TwsListPreference notEditablePlayPref;
    private TwsListPreference notEditableAnswerPref;
    private TwsListPreference notEditableRefusePref;
    private TwsListPreference notEditableStopPref;
    private PreferenceCategory ralleLixDivider;
    private PreferenceScreen ralleLixScreen;

    /**
     * Each map turns a stored value string into its display label, pairing a value array with a
     * label array by index. buildValueMaps fills them, and the on...Change methods look up
     * summaries in them, so a value missing from a map gives a null summary.
     */
    private final Map<String, String> slideLeftValues = new HashMap<>();
    private final Map<String, String> slideRightValues = new HashMap<>();
    private final Map<String, String> doubleClickLeftValues = new HashMap<>();
    private final Map<String, String> doubleClickRightValues = new HashMap<>();
    private final Map<String, String> longPressLeftValues = new HashMap<>();
    private final Map<String, String> longPressRightValues = new HashMap<>();

    /**
     * Read from the intent extra in onCreate. Every later request uses its address, and
     * bindPreferences checks its name.
     */
    private BluetoothDevice device = null;
    private Context context;
    /**
     * Rebuilt on every updateUI, so each controller holds the latest settings and status before it
     * refreshes.
     */
    private List<BasePreferenceController> featureControllers = new ArrayList<>();
    /**
     * Bound to the looper of the thread that constructs the fragment. It runs the settings request
     * after a status response arrives.
     */
    private Handler handler = new Handler();
    /**
     * Shared between response callbacks and UI-thread code. The holder object stays the same; only
     * its two fields are replaced.
     */
    private volatile StateHolder state = new StateHolder();
    /**
     * Kept so that onDestroy can unsubscribe both notification streams.
     */
    private AsyncCall settingsFeatureCall;
    private AsyncCall informationFeatureCall;
    /**
     * Raw resource id of the demo clip, cover drawable for its background, and layout variant, all
     * taken from the arguments. All three stay 0 when no arguments are given, and a typeId other
     * than 1, 2 or 3 leaves every row in place.
     */
    private int videoId;
    private int drawId;
    private int typeId;
    /**
     * Base file name of the touch image, without the .webp extension. A null value means no image
     * is looked for.
     */
    private String touchBitmap;
    /**
     * Set at the end of setupVideo and cleared in onDestroy. onResume and setUserVisibleHint touch
     * the player only while it is true, since the visibility hint can arrive before the view
     * exists.
     */
    private boolean videoReady;
    /**
     * Decides whether the extra divider and screen stay in the hierarchy, and is passed to the
     * last controller.
     */
    private boolean shouldShowRalleLix;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(XmlRes.touch_operation_new_layout);
    }

    @Override
    public RecyclerView onCreateRecyclerView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // On automotive devices, a view with id recycler_view inside parent is reused if the
        // layout provides one. Otherwise the general path below runs.
        if (getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_AUTOMOTIVE)) {
            RecyclerView recyclerView = parent.findViewById(ViewIds.recycler_view);
            if (recyclerView != null) {
                return recyclerView;
            }
        }

        // With no parent there is no layout to search, so the library creates its default list.
        if (parent == null) {
            TwsLog.error(TAG, "parent is null");
            return super.onCreateRecyclerView(inflater, parent, savedInstanceState);
        } else {
            // Reuses the list declared in the parent layout, which must contain
            // recycler_view_custom. It gives that list a layout manager and an accessibility
            // delegate, and turns overscroll effects off.
            RecyclerView listView = parent.findViewById(ViewIds.recycler_view_custom);
            listView.setLayoutManager(onCreateLayoutManager());
            listView.setAccessibilityDelegateCompat(new RecyclerViewAccessibilityDelegate(listView));
            listView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
            return listView;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs onCreatePreferences, so the rows exist before initData binds them.
        super.onCreate(savedInstanceState);
        context = getActivity();

        // A missing intent or device leaves nothing to configure. The fragment then pops itself or
        // finishes the activity and skips all setup.
        Intent intent = getActivity().getIntent();
        if (intent == null) {
            TwsLog.warn(TAG, "intent is null");
            goBackOrFinish();
            return;
        }
        device = intent.getParcelableExtra("device");

        if (device == null) {
            TwsLog.warn(TAG, "Activity started without a remote Bluetooth device");
            goBackOrFinish();
            return;
        }
        // Arguments are optional. Without them the ids stay 0, touchBitmap stays null and the
        // extra screen is removed.
        if (getArguments() != null) {
            // 设置视频数据
            videoId = getArguments().getInt("video_id");
            drawId = getArguments().getInt("draw_id");
            typeId = getArguments().getInt("type_id");
            touchBitmap = getArguments().getString("touch_bitmap");
            shouldShowRalleLix = getArguments().getBoolean("is_should_show_fast_learning", false);
        }
        // 初始化首选项
        initData();
    }

    /**
     * Binds the rows synchronously, then hops to a pool thread only to come straight back to the
     * UI thread, so the remaining steps run after onCreate returns. The entries and maps are set
     * before the subscriptions and the status request, whose answers read the maps when writing
     * summaries. If the activity is gone by then, nothing after binding runs.
     */
    private void initData() {
        // 绑定所有的首选项控件
        bindPreferences();

        // 异步加载映射
        ThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {

                        // 根据类型更新双击控件的列表值
                        updateDoubleClickEntries();
                        buildValueMaps();

                        subscribeFeatures();

                        requestEarbudStatus();
                    });
                }
            }
        });
    }


    /**
     * Leaves this screen. It pops the fragment when the back stack has entries and otherwise
     * finishes the hosting activity; with no activity it does nothing.
     */
    private void goBackOrFinish() {

        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            activity.finish();
        }
    }

    /**
     * Asks for the earbud status by device address. A null reply or a parse failure ends the chain
     * here, so settings are never requested and the rows keep their layout defaults.
     */
    private void requestEarbudStatus() {
        RequestSender.send(RequestSender.buildInformationRequest("get_earbud_status", this.device.getAddress(), ""), new ResponseCallback() {
            @Override
            public void onResponse(final String result) {
                TwsLog.info(TAG, "getEarbudStatus" + result);
                if (result == null) {
                    return;
                }
                try {
                    EarbudStatus status = new Gson().fromJson(result, EarbudStatus.class);
                    state.setStatus(status);
                    // Posting through the handler sends the settings request only after the status
                    // is stored, so onSettingsReceived finds a status when the answer comes back.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            requestSettings();
                        }
                    });
                } catch (Exception e) {
                    TwsLog.errorWithThrowable(TAG, "parse  failed", e);
                }
            }
        });
    }

    /**
     * Each block runs only while its map is empty, so repeated calls keep the first contents.
     * values[i] maps to entries[i], so each label array must be at least as long as its value
     * array. A repeated value keeps the later label.
     */
    private void buildValueMaps() {
        // 初始化滑动手势值映射
        if (slideLeftValues.size() == 0) {
            String[] values = getResources().getStringArray(ArrayIds.slide_left_entries_values);
            String[] entries = getResources().getStringArray(ArrayIds.slide_left_right_entries);
            int length = values.length;
            for (int i = 0; i < length; i++) {
                slideLeftValues.put(values[i], entries[i]);
            }
        }

        // The right slide row has its own value array but shares its labels with the left row.
        if (slideRightValues.size() == 0) {
            String[] values = getResources().getStringArray(ArrayIds.slide_right_entries_values);
            String[] entries = getResources().getStringArray(ArrayIds.slide_left_right_entries);
            int length = values.length;
            for (int i = 0; i < length; i++) {
                slideRightValues.put(values[i], entries[i]);
            }
        }

        // 初始化双击手势值映射
        if (doubleClickLeftValues.size() == 0) {
            // For typeId 2 the maps use the alternative double-click arrays, the same ones
            // updateDoubleClickEntries puts on the rows. This keeps dialog choices and summaries
            // in step.
            if (typeId == 2) {
                String[] values = EntryValueArrays.getDoubleClickLeftValuesNew(getContext());
                String[] entries = EntryValueArrays.getDoubleClickLabelsNew(getContext());
                int length = values.length;
                for (int i = 0; i < length; i++) {
                    doubleClickLeftValues.put(values[i], entries[i]);
                }
            } else {
                String[] values = EntryValueArrays.getDoubleClickLeftValues(getContext());
                String[] entries = EntryValueArrays.getDoubleClickLabels(getContext());
                int length = values.length;
                for (int i = 0; i < length; i++) {
                    doubleClickLeftValues.put(values[i], entries[i]);
                }
            }

        }

        if (doubleClickRightValues.size() == 0) {
            if (typeId == 2) {
                String[] values = EntryValueArrays.getDoubleClickRightValuesNew(getContext());
                String[] entries = EntryValueArrays.getDoubleClickLabelsNew(getContext());
                int length = values.length;
                for (int i = 0; i < length; i++) {
                    doubleClickRightValues.put(values[i], entries[i]);
                }
            } else {
                String[] values = EntryValueArrays.getDoubleClickRightValues(getContext());
                String[] entries = EntryValueArrays.getDoubleClickLabels(getContext());
                int length = values.length;
                for (int i = 0; i < length; i++) {
                    doubleClickRightValues.put(values[i], entries[i]);
                }
            }

        }

        // 初始化长按手势值映射
        if (longPressLeftValues.size() == 0) {
            // Long press uses a value array per side and one shared label array, as slide does.
            String[] values = getResources().getStringArray(ArrayIds.long_press_entries_values_left);
            String[] entries = getResources().getStringArray(ArrayIds.long_press_entries);
            int length = values.length;
            for (int i = 0; i < length; i++) {
                longPressLeftValues.put(values[i], entries[i]);
            }
        }

        if (longPressRightValues.size() == 0) {
            String[] values = getResources().getStringArray(ArrayIds.long_press_entries_values_right);
            String[] entries = getResources().getStringArray(ArrayIds.long_press_entries);
            int length = values.length;
            for (int i = 0; i < length; i++) {
                longPressRightValues.put(values[i], entries[i]);
            }
        }
    }

    /**
     * Looks up every row by key and adapts the screen to the device and typeId before any data
     * arrives. device is non-null here, because onCreate returns early otherwise.
     */
    private void bindPreferences() {
        slideLeftPref = (TwsListPreference) findPreference("slide_left_ear");
        slideRightPref = (TwsListPreference) findPreference("slide_right_ear");
        doubleClickLeftPref = (TwsListPreference) findPreference("double_click_left");
        doubleClickRightPref = (TwsListPreference) findPreference("double_click_right");
        longPressLeftPref = (TwsListPreference) findPreference("long_press_left_ear");
        longPressRightPref = (TwsListPreference) findPreference("long_press_right_ear");
        longPressRightPref = (TwsListPreference) findPreference("long_press_right_ear");
        notEditablePlayPref = (TwsListPreference) findPreference("not_editable_play_ear");
        notEditableAnswerPref = (TwsListPreference) findPreference("not_editable_answer_calling_ear");
        notEditableRefusePref = (TwsListPreference) findPreference("not_editable_refuse_calling_ear");
        notEditableStopPref = (TwsListPreference) findPreference("not_editable_stop_calling_ear");
        slideCategory = (PreferenceCategory) findPreference("slide_operation_container");
        touchClickCategory = (PreferenceCategory) findPreference("touch_click_operation_container");
        notEditableCategory = (PreferenceCategory) findPreference("not_editable_operation_container");
        notEditableDividerCategory = (PreferenceCategory) findPreference("category_divider_not_editable");
        customDividerCategory = (PreferenceCategory) findPreference("category_divider_custom");
        ralleLixDivider = (PreferenceCategory) findPreference("fast_learning_divider");
        ralleLixScreen = (PreferenceScreen) findPreference("fast_learning");
        // The custom divider is visible when the device name equals either of two fixed names, or
        // when a touch image name was passed in.
        if (customDividerCategory != null) {
            customDividerCategory.setVisible("vivo TWS 2".equals(device.getName()) || "DPD2039".equals(device.getName()) || !TextUtils.isEmpty(touchBitmap));
        }
        TwsLog.infoFormat(TAG, "initPreference shouldShowRalleLix: %b", shouldShowRalleLix);
        // The divider and its screen from the XML are added or removed together, so one never
        // shows without the other.
        if (shouldShowRalleLix) {
            getPreferenceScreen().addPreference(ralleLixDivider);
            getPreferenceScreen().addPreference(ralleLixScreen);
        } else {
            getPreferenceScreen().removePreference(ralleLixDivider);
            getPreferenceScreen().removePreference(ralleLixScreen);
        }
        // 设置dialog mode
        slideLeftPref.setDialogMode(true);
        slideRightPref.setDialogMode(true);
        doubleClickLeftPref.setDialogMode(true);
        doubleClickRightPref.setDialogMode(true);
        longPressLeftPref.setDialogMode(true);
        longPressRightPref.setDialogMode(true);
        // The four fixed-action rows only display their summaries and cannot be clicked.
        notEditablePlayPref.setClickEnabled(false);
        notEditableAnswerPref.setClickEnabled(false);
        notEditableRefusePref.setClickEnabled(false);
        notEditableStopPref.setClickEnabled(false);

        // Removes rows by typeId. Type 2 drops slide gestures and retitles the double-click rows,
        // type 3 keeps only slide gestures, and type 1 drops slide gestures, both long-press rows
        // and the play row.
        switch (typeId) {
            case 2:
                TwsLog.info(TAG, "getPreferenceScreen:" + getPreferenceScreen() + "mSlideTitle" + slideCategory);
                if (getPreferenceScreen() != null && slideCategory != null) {
                    boolean result = getPreferenceScreen().removePreference(slideCategory);
                    TwsLog.info(TAG, "result:" + result);
                }

                if (doubleClickLeftPref != null && doubleClickRightPref != null) {
                    doubleClickLeftPref.setTitle(StringRes.double_click_press_vivo_left_ear);
                    doubleClickRightPref.setTitle(StringRes.double_click_press_vivo_right_ear);
                    doubleClickLeftPref.setDialogTitle(StringRes.double_click_press_vivo_left_ear);
                    doubleClickRightPref.setDialogTitle(StringRes.double_click_press_vivo_right_ear);
                }
                if (notEditablePlayPref != null) {
                    notEditablePlayPref.setSummary(StringRes.vivo_touch_operation_click_press);
                }
                if (notEditableAnswerPref != null) {
                    notEditableAnswerPref.setSummary(StringRes.vivo_touch_operation_click_press);
                }
                if (notEditableRefusePref != null) {
                    notEditableRefusePref.setSummary(StringRes.vivo_touch_operation_doubleclick_press);
                }
                if (notEditableStopPref != null) {
                    notEditableStopPref.setSummary(StringRes.vivo_touch_operation_click_press);
                }
                break;
            case 3:
                if (getPreferenceScreen() != null && touchClickCategory != null && notEditableCategory != null) {
                    getPreferenceScreen().removePreference(touchClickCategory);
                    getPreferenceScreen().removePreference(notEditableCategory);
                }
                if (getPreferenceScreen() != null && notEditableDividerCategory != null) {
                    getPreferenceScreen().removePreference(notEditableDividerCategory);
                }
                break;
            // The summaries set in this case name different gestures for the fixed actions than
            // those in case 2.
            case 1:
                if (getPreferenceScreen() != null && slideCategory != null) {
                    getPreferenceScreen().removePreference(slideCategory);
                }

                if (touchClickCategory != null && longPressLeftPref != null && longPressRightPref != null) {
                    touchClickCategory.removePreference(longPressLeftPref);
                    touchClickCategory.removePreference(longPressRightPref);
                }

                if (notEditableCategory != null && notEditablePlayPref != null) {
                    notEditableCategory.removePreference(notEditablePlayPref);
                }

                if (notEditableAnswerPref != null) {
                    notEditableAnswerPref.setSummary(StringRes.vivo_touch_operation_doubleclick);
                }

                if (notEditableRefusePref != null) {
                    notEditableRefusePref.setSummary(StringRes.vivo_touch_operation_longpress);
                }

                if (notEditableStopPref != null) {
                    notEditableStopPref.setSummary(StringRes.vivo_touch_operation_doubleclick);
                }
                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // These ids must exist in the fragment layout, because setupVideo uses the video view
        // right away.
        videoView = view.findViewById(ViewIds.vv_touch);
        touchImage = view.findViewById(ViewIds.iv_touch);
        videoContainer = view.findViewById(ViewIds.ll_vv_container);
        setupVideo();
    }

    private void setupVideo() {
        // 设置video可见视频
        videoView.setZOrderOnTop(true);
        videoView.getHolder().setFormat(PixelFormat.TRANSPARENT);

        // 建立视频路径
        String uriPath = "android.resource://" + getActivity().getPackageName() + "/" + videoId;
        videoView.setVideoPath(uriPath);
        videoView.setBackgroundResource(drawId);

        // From API 26 the player is told not to request audio focus, so starting the preview does
        // not take focus from other playback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            videoView.setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE);
        }
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The clip repeats until onPause or a hidden visibility hint pauses it.
                mp.setLooping(true);
                mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            //显示第一帧时隐藏封面并去掉背景，使背景透明
                            videoView.setBackgroundResource(0);
                            videoView.setBackgroundColor(0);
                        }
                        // Returning true marks every info event as handled.
                        return true;
                    }
                });
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true tells VideoView the error is handled, so its default error dialog
                // is not shown; playback is stopped instead.
                videoView.stopPlayback();
                return true;
            }
        });
        videoReady = true;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing videoReady first keeps later visibility callbacks away from the suspended
        // player. Each unsubscribe has its own try, so an exception from the first, for example
        // when the activity left before initData's UI step created the calls, still lets the
        // second run.
        videoReady = false;
        if (videoView != null) {
            videoView.suspend();
        }
        try {
            settingsFeatureCall.unSubscribe();
        } catch (Exception e) {
            TwsLog.errorWithThrowable(TAG, "mSettingsFeatureAsyncCall error:", e);
        }

        try {
            informationFeatureCall.unSubscribe();
        } catch (Exception e) {
            TwsLog.errorWithThrowable(TAG, "mInformationFeatureAsyncCall error:", e);
        }
    }

    /**
     * 恢复视频播放。
     */
    @Override
    public void onResume() {
        super.onResume();
        // Starts the player only after setup. If the fragment is not the visible page, the player
        // is paused at once, and setUserVisibleHint(true) resumes it later.
        if (videoReady) {
            videoView.start();
            if (!getUserVisibleHint()) {
                videoView.pause();
            }
        }
    }

    /**
     * 暂停视频播放。
     */
    @Override
    public void onPause() {
        super.onPause();
        videoView.pause();

        // Restores the cover drawable so a still image shows while paused. After resuming, the
        // first-frame listener removes it again.
        videoView.setBackgroundResource(drawId);
    }

    /**
     * Writes the two long-press rows from the integers in the settings. Each int becomes its
     * decimal string, which is used as the row value and as the key for the summary label. For
     * example, 3 gives the value "3" and the label stored under "3", or a null summary if the map
     * has no such key.
     */
    public void onLongPressChange(int left, int right) {
        TwsLog.debug(TAG, "onLongPressChange,left = " + left + ", right = " + right);
        String temp_left = Integer.toString(left);

        String temp_right = Integer.toString(right);
        if (longPressLeftPref != null && longPressRightPref != null) {
            longPressLeftPref.setValue(temp_left);
            longPressRightPref.setValue(temp_right);
            longPressLeftPref.setSummary(longPressLeftValues.get(temp_left));
            longPressRightPref.setSummary(longPressRightValues.get(temp_right));
        }
    }

    public void onDoubleClickValueChange(int left, int right) {
        TwsLog.debug(TAG, "onDoubleClickValueChange, left = " + left + ", right = " + right);

        String temp_left = Integer.toString(left);

        String temp_right = Integer.toString(right);

        // Values unknown to the current double-click map are replaced by fixed defaults, "6" for
        // the left row and "22" for the right. For example, a left value of 99 with no key "99"
        // becomes "6", and its summary is whatever label the map holds for "6".
        if (!doubleClickLeftValues.containsKey(temp_left)) {
            temp_left = Integer.toString(6);
        }

        if (!doubleClickRightValues.containsKey(temp_right)) {
            temp_right = Integer.toString(22);
        }

        if (doubleClickLeftPref != null && doubleClickRightPref != null) {
            doubleClickLeftPref.setValue(temp_left);
            doubleClickRightPref.setValue(temp_right);
            doubleClickLeftPref.setSummary(doubleClickLeftValues.get(temp_left));
            doubleClickRightPref.setSummary(doubleClickRightValues.get(temp_right));
        }
    }

    /**
     * Passes the single slide setting from the earbud to applyVolumeConfig, which splits it over
     * the two slide rows.
     */
    public void onVolumeValueChange(int value) {
        TwsLog.debug(TAG, "onVolumeValueChange, value = " + value);
        applyVolumeConfig(value);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the media layout using the last stored status. Before any status arrives, this
        // returns without changing anything.
        updateTouchMedia(state.getStatus(), newConfig.orientation);
    }

    /**
     * Sizes the media container, then shows the video, the image or neither. Foldable devices get
     * a fixed 319dp width and other devices fill the parent width (-1 is MATCH_PARENT); both use a
     * 280dp height and no top margin. A null status or attribute block leaves the views untouched.
     */
    private void updateTouchMedia(final EarbudStatus status, int orientation) {
        if (status == null || status.getAttr() == null) {
            return;
        }

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) videoContainer.getLayoutParams();
        if (ViewUtils.isFoldableDevice()) {
            layoutParams.topMargin = getResources().getDimensionPixelSize(DimenRes.vivo_dp_0);
            layoutParams.width = getResources().getDimensionPixelSize(DimenRes.vivo_dp_319);
            layoutParams.height = getResources().getDimensionPixelSize(DimenRes.vivo_dp_280);
        } else {
            layoutParams.topMargin = getResources().getDimensionPixelSize(DimenRes.vivo_dp_0);
            layoutParams.width = -1;
            layoutParams.height = getResources().getDimensionPixelSize(DimenRes.vivo_dp_280);
        }

        videoContainer.setLayoutParams(layoutParams);
        // Models whose value, integer-divided by 4, equals 7 (that is, 28 to 31) play the video.
        // Other models show the touch image if its file exists, or else hide all media.
        if (status.getAttr().getModel() / 4 == 7) {
            touchImage.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);
            videoContainer.setVisibility(View.VISIBLE);
        } else if (hasTouchBitmap(status.getAttr().getModel())) {
            touchImage.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.GONE);
            videoContainer.setVisibility(View.GONE);
            // The image takes the same layout params object as the container, so it gets the same
            // size.
            touchImage.setLayoutParams(layoutParams);
            loadTouchBitmap(status.getAttr().getModel());
        } else {
            touchImage.setVisibility(View.GONE);
            videoView.setVisibility(View.GONE);
            videoContainer.setVisibility(View.GONE);
        }
    }


    /**
     * 加载触控操作图
     *
     * @param model 耳机型号
     */
    private void loadTouchBitmap(int model) {
        // Loads the .webp file at the model's path. FitCenter applies both to static bitmaps and,
        // through the WebP transformation, to animated WebP drawables. into() starts an
        // asynchronous load, so the log line below runs once the request is queued.
        if (getActivity() != null && touchImage != null) {
            String filePath = getTouchBitmapPath(model);
            File file = new File(filePath);
            FitCenter options = new FitCenter();
            Glide.with(getActivity())
                    .load(file)
                    .optionalTransform(options)
                    .optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(options))
                    .into(touchImage);
            TwsLog.info(TAG, "updateTouchBitmap Glide load finished");
        }
    }

    /**
     * Returns false when no image name was given. Otherwise it reports whether the file exists at
     * the path built from the model, so a missing file leads updateTouchMedia to hide all media.
     */
    private boolean hasTouchBitmap(int model) {
        if (touchBitmap == null) {
            return false;
        }

        String filePath = getTouchBitmapPath(model);
        File file = new File(filePath);
        TwsLog.info(TAG, "isTouchBitmapExists , filePath == " + filePath + " , exists == " + file.exists());
        return file.exists();
    }

    private String getTouchBitmapPath(int model) {
        // Builds resDir/model/touch_connect/touchBitmap.webp; for model 30 and touchBitmap
        // "x" this is resDir/30/touch_connect/x.webp.
        return GattConstants.resDir + File.separator + model + File.separator + "touch_connect" + File.separator + touchBitmap + ".webp";
    }

    /**
     * Lets each controller update its rows in the screen. The list must already hold controllers
     * built from current data, as updateUI does just before calling this.
     */
    private void refreshPreferences() {
        TwsLog.debug(TAG, "refresh preference");

        for (BasePreferenceController controller : featureControllers) {
            controller.refresh(getPreferenceScreen());
        }
    }

    /**
     * 使用AsyncCall订阅耳机的Settings/Information功能。
     */
    private void subscribeFeatures() {
        // Both subscriptions use action 2 with an empty body and send successful responses to
        // handleFeatureResponse; null or failed responses are only logged. The returned calls are
        // stored for onDestroy.
        this.settingsFeatureCall = Request.obtain("com.vivo.tws", "settings_feature")
                .action(2)
                .body("")
                .asyncCall();

        this.settingsFeatureCall.onSubscribe(new Subscriber() {
            @Override
            public void onResponse(Response response) {
                if (response == null) {
                    TwsLog.debug(TAG, "mSettingsFeatureAsyncCall response is null");
                } else {
                    TwsLog.debug(TAG, "onResponse" + response.toString());
                    if (response.isSuccess()) {
                        handleFeatureResponse(response);
                    }
                }
            }
        });

        this.informationFeatureCall = Request.obtain("com.vivo.tws", "information_feature")
                .action(2)
                .body("")
                .asyncCall();

        this.informationFeatureCall.onSubscribe(new Subscriber() {
            @Override
            public void onResponse(Response response) {
                if (response == null) {
                    TwsLog.debug(TAG, "mInformationFeatureAsyncCall response is null");
                } else {
                    TwsLog.debug(TAG, "mInformationFeatureAsyncCall onResponse" + response.toString());
                    if (response.isSuccess()) {
                        handleFeatureResponse(response);
                    }
                }
            }
        });
    }

    /**
     * 更新耳机左右双击功能可设置的选项值。
     */
    private void updateDoubleClickEntries() {
        // Both double-click rows get the alternative value and label arrays for typeId 2 and the
        // standard ones otherwise. buildValueMaps makes the same choice, so dialog choices and
        // summaries agree.
        if (typeId == 2 && doubleClickLeftPref != null && doubleClickRightPref != null) {
            doubleClickLeftPref.setEntryValues(EntryValueArrays.getDoubleClickLeftValuesNew(getContext()));

            doubleClickLeftPref.setEntries(EntryValueArrays.getDoubleClickLabelsNew(getContext()));

            doubleClickRightPref.setEntryValues(EntryValueArrays.getDoubleClickRightValuesNew(getContext()));

            doubleClickRightPref.setEntries(EntryValueArrays.getDoubleClickLabelsNew(getContext()));
        } else if (doubleClickLeftPref != null && doubleClickRightPref != null) {

            doubleClickLeftPref.setEntryValues(EntryValueArrays.getDoubleClickLeftValues(getContext()));

            doubleClickLeftPref.setEntries(EntryValueArrays.getDoubleClickLabels(getContext()));

            doubleClickRightPref.setEntryValues(EntryValueArrays.getDoubleClickRightValues(getContext()));

            doubleClickRightPref.setEntries(EntryValueArrays.getDoubleClickLabels(getContext()));
        }
    }


    /**
     * 处理订阅返回的耳机功能消息。
     *
     * @param response Databus返回消息
     */
    private void handleFeatureResponse(Response response) {
        // Packets that cannot be read are logged and ignored.
        TwsVipcPacket receive = (TwsVipcPacket) response.getParcelData(TwsVipcPacket.class);
        if (receive == null) {
            TwsLog.error(TAG, "receive error response " + response);
            return;
        }

        String device = receive.getDevice();
        String command = receive.getCommand();
        TwsLog.debug(TAG, "handleResponse command:" + command + ", device:" + VivoUtils.maskAddress(device));
        // A changed setting brings the earbud's whole settings (touch_option_changed and the
        // others), which update the rows as the first answer did; a status change is kept for
        // the next update.
        try {
            // Switching on a null command throws, and the catch below logs it the same way as a
            // JSON parse error.
            switch (command) {
                case "earbud_settings_changed":
                    EarbudSettingsChangedNotification changed = new Gson().fromJson(receive.getParam(), EarbudSettingsChangedNotification.class);
                    if (changed != null) {
                        onSettingsReceived(changed.getSettings());
                    }
                    break;
                case "earbud_status_changed":
                    EarbudStatusChangedNotification status = new Gson().fromJson(receive.getParam(), EarbudStatusChangedNotification.class);
                    if (status != null && status.getStatus() != null) {
                        state.setStatus(status.getStatus());
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            TwsLog.errorWithThrowable(TAG, "handleResponse, parse " + command + " failed", e);
        }
    }

    /**
     * 更新耳机状态数据，更新耳机设置功能。
     *
     * @param enhancedSettings 耳机设置实体类
     * @param enhancedStatus   耳机状态实体类
     */
    private void updateUI(final EarbudSettings enhancedSettings, final EarbudStatus enhancedStatus
    ) {
        // 长按数据
        onLongPressChange(enhancedSettings.getLeftLongPressFunc(), enhancedSettings.getRightLongPressFunc());
        // 双击数据
        onDoubleClickValueChange(enhancedSettings.getLeftDoubleClickFunc(), enhancedSettings.getRightDoubleClickFunc());
        // 上下滑动
        onVolumeValueChange(enhancedSettings.getVolumeAdjustConfig());
        // Controllers are rebuilt from this settings and status pair before refreshPreferences, so
        // each refresh sees the same data that just filled the summaries.
        rebuildControllers(enhancedSettings, enhancedStatus);
        refreshPreferences();

        int orientation = getResources().getConfiguration().orientation;
        TwsLog.info(TAG, "updateUI , earbudStatus == " + enhancedStatus);

        updateTouchMedia(enhancedStatus, orientation);
    }

    /**
     * Replaces the controller list with seven new controllers. Each gets the context, settings,
     * status and device, and the last one also gets the extra-screen flag.
     */
    private void rebuildControllers(final EarbudSettings enhancedSettings, final EarbudStatus enhancedStatus) {

        featureControllers.clear();
        featureControllers.add(new SlideLeftEarController(context, enhancedSettings, enhancedStatus, device));
        featureControllers.add(new SlideRightEarController(context, enhancedSettings, enhancedStatus, device));
        featureControllers.add(new DoubleClickLeftController(context, enhancedSettings, enhancedStatus, device));
        featureControllers.add(new DoubleClickRightController(context, enhancedSettings, enhancedStatus, device));
        featureControllers.add(new LongPressLeftController(context, enhancedSettings, enhancedStatus, device));
        featureControllers.add(new LongPressRightController(context, enhancedSettings, enhancedStatus, device));
        featureControllers.add(new RalleLixController(context, enhancedSettings, enhancedStatus, device, shouldShowRalleLix));
    }

    /**
     * 设置滑动调节音量的选项值。
     *
     * @param state 音量调节配置值
     */
    private void applyVolumeConfig(int state) {
        // Splits one earbud value over the two slide rows. A value of 0 sets both rows to "0", 1
        // sets left "1" and right "0", 2 sets left "0" and right "2", and 3 sets left "1" and
        // right "2". Any other value is only logged, and the rows keep their previous choice.
        if (state == 0) {
            String temp = Integer.toString(state);
            slideLeftPref.setValue(temp);
            slideLeftPref.setSummary(slideLeftValues.get(temp));

            slideRightPref.setValue(temp);
            slideRightPref.setSummary(slideRightValues.get(temp));
        } else if (state == 1) {
            String temp = Integer.toString(state);
            slideLeftPref.setValue(temp);
            slideLeftPref.setSummary(slideLeftValues.get(temp));

            slideRightPref.setValue("0");
            slideRightPref.setSummary(slideRightValues.get("0"));
        } else if (state == 2) {
            String temp = Integer.toString(state);
            slideLeftPref.setValue("0");
            slideLeftPref.setSummary(slideLeftValues.get("0"));

            slideRightPref.setValue(temp);
            slideRightPref.setSummary(slideRightValues.get(temp));
        } else if (state == 3) {
            slideLeftPref.setValue("1");
            slideLeftPref.setSummary(slideLeftValues.get("1"));

            slideRightPref.setValue("2");
            slideRightPref.setSummary(slideRightValues.get("2"));
        } else {
            TwsLog.debug(TAG, "setVolumeConfig else , state = " + state);
        }
    }

    /**
     * 请求耳机设置数据。
     */
    private void requestSettings() {
        // A null or empty reply parses to null with Gson, which onSettingsReceived ignores.
        // Malformed JSON throws and is logged at debug level only.
        RequestSender.send(RequestSender.buildSettingsRequest("get_settings", device.getAddress(), ""), new ResponseCallback() {
            @Override
            public void onResponse(String result) {
                TwsLog.debug(TAG, "GET_SETTINGS => onResponse:" + result);
                try {
                    EarbudSettings settings = new Gson().fromJson(result, EarbudSettings.class);
                    onSettingsReceived(settings);
                } catch (Exception e) {
                    TwsLog.debugWithThrowable(TAG, "GET_SETTINGS => onResponse:", e);
                }
            }
        });
    }

    /**
     * 耳机数据UI更新回调代码块
     */
    private void onSettingsReceived(final EarbudSettings settings) {
        // Settings are stored even when no status is known yet, but the rows are updated only once
        // a status exists. The current status is captured now and applied with the settings on the
        // UI thread. With no activity, the update is dropped and only logged.
        if (settings != null) {
            state.setSettings(settings);
        } else {
            return;
        }
        EarbudStatus status = state.getStatus();

        if (status == null) {
            return;
        }

        if (getActivity() == null) {
            TwsLog.info(TAG, "SettingsFeature.Command.EARBUD_SETTINGS_CHANGED");
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateUI(settings, status);
                }
            });
        }
    }

    /**
     * 视图可见状态改变时的回调，据此播放或暂停视频。
     *
     * @param isVisibleToUser 当前视图是否可见
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A page that becomes visible starts the clip and a hidden one pauses it, but only after
        // setupVideo has run.
        if (videoReady) {
            if (isVisibleToUser) {
                videoView.start();
            } else {
                videoView.pause();
            }
        }
    }

    /**
     * Holds the latest status and settings as received. Response callbacks write them; UI updates
     * and configuration changes read the status.
     */
    class StateHolder {
        EarbudStatus status;

        EarbudSettings settings;

        public EarbudStatus getStatus() {
            return status;
        }

        public void setSettings(EarbudSettings settings) {
            this.settings = settings;
        }

        public void setStatus(EarbudStatus status) {
            this.status = status;
        }
    }
}
