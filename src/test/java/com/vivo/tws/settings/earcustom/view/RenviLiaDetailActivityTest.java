package com.vivo.tws.settings.earcustom.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import androidx.preference.Preference;

import com.vivo.tws.PhoneStart;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.dialog.NormalDialog;
import audio.NoiseDetector;
import app.renvilia.ui.RenviLiaAdapter;
import app.earbuds.helper.EarCustomSoundHelper;
import app.resources2.ViewIds;
import tws.renvilia.RenviLiaConfig;
import tws.renvilia.RenviLiaRepository;

/**
 * From the phone's start: the home screen's ear-sound row opens the effect list; with the effect
 * switched on its button (after the microphone permission) starts the hearing test, whose result
 * page saves the measured effect under a new name, and back on the list that effect is put on the
 * earbud. A preset put on from its own page is shown as on back on the list, and the one chosen
 * there before can be chosen again. A preset's page labels its chart's axes apart, at a text size.
 * Without a device the result page closes. The hearing test's noise level reads the floor before
 * anything is recorded.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneStart.class)
public class RenviLiaDetailActivityTest {

    @Test
    public void earSoundRowRunsTheHearingTestAndPutsEffectsOnTheEarbud() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PhoneStart.settle();
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        Preference row = new Preference(home);
        row.setKey("ear_custom_sound");
        new EarCustomSoundHelper(home, PhoneStart.device()).onPreferenceClick(row);
        ActivityController<RenviLiaActivity> list = Robolectric.buildActivity(RenviLiaActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        PhoneStart.settle();
        list.get().findViewById(ViewIds.checkBox).performClick();
        PhoneStart.settle();
        list.get().findViewById(ViewIds.custom_sound_btn).performClick();
        // the test needs the microphone, which the app declares so that the platform can grant it
        String[] asked = shadowOf(list.get()).getLastRequestedPermission().requestedPermissions;
        assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO), Arrays.asList(asked));
        List<String> declared = Arrays.asList(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        assertTrue(declared.contains(Manifest.permission.RECORD_AUDIO));
        shadowOf(app).grantPermissions(asked);
        list.get().onRequestPermissionsResult(11, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent test = shadowOf(list.get()).getNextStartedActivity();
        assertEquals(RenviLiaTestActivity.class.getName(), test.getComponent().getClassName());
        shadowOf(list.get()).clearNextStartedActivities();
        list.pause().stop();

        ActivityController<RenviLiaTestActivity> hearing = Robolectric.buildActivity(RenviLiaTestActivity.class, test)
                .setup();
        Intent detail = null;
        for (int answer = 0; detail == null && answer < 100; answer++) {
            hearing.get().findViewById(answer % 3 == 0 ? ViewIds.no_hear_btn : ViewIds.can_hear_btn).performClick();
            PhoneStart.settle();
            if (ShadowDialog.getLatestDialog() instanceof NormalDialog && ShadowDialog.getLatestDialog().isShowing()) {
                // the result: its only button leads on to the result page
                ((NormalDialog) ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
            }
            detail = shadowOf(hearing.get()).getNextStartedActivity();
        }
        assertNotNull(detail);
        hearing.pause().stop().destroy();

        RenviLiaDetailActivity result = Robolectric.buildActivity(RenviLiaDetailActivity.class, detail).setup().get();
        // the title bar shows its back button, as the other screens do
        ViewGroup titleRow = (ViewGroup) ((ViewGroup) result.findViewById(ViewIds.toolbar)).getChildAt(0);
        assertTrue(titleRow.getChildAt(0).isShown());
        result.findViewById(ViewIds.right_button).performClick();
        assertTrue(result.isFinishing());

        list.restart().resume();
        RenviLiaRepository saved = new RenviLiaRepository(app, PhoneStart.EARBUD_ADDRESS);
        assertEquals(1, saved.getCount());
        assertTrue(PhoneStart.await(() -> earbudHas(saved.getBean(0).getName())));

        // the list's rows: the switch, a hidden one, "Presets", the three presets; the first chosen there
        ListView rows = list.get().findViewById(ViewIds.listView_content);
        RenviLiaAdapter adapter = (RenviLiaAdapter) ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter();
        rows.performItemClick(rows.getChildAt(3), 3, 0);
        String first = app.getString(RenviLiaConfig.earLevelNames[0]);
        assertTrue(PhoneStart.await(() -> earbudHas(first)));
        // the second preset's page puts it on the earbud, and back on the list it is shown as on
        rows.getChildAt(4).findViewById(ViewIds.detail_img).performClick();
        detail = shadowOf(list.get()).getNextStartedActivity();
        list.pause().stop();
        Robolectric.buildActivity(RenviLiaDetailActivity.class, detail).setup().get()
                .findViewById(ViewIds.right_button).performClick();
        PhoneStart.settle();
        list.restart().resume();
        assertTrue(PhoneStart.await(() -> adapter.isChecked(3) && !adapter.isChecked(2)));
        assertTrue(earbudHas(app.getString(RenviLiaConfig.earLevelNames[1])));
        // the first preset, chosen again on the list, reaches the earbud
        rows.performItemClick(rows.getChildAt(3), 3, 0);
        assertTrue(PhoneStart.await(() -> earbudHas(first)));
    }

    /** The effect on the earbud (gains, sequence, name length, name) is the one of that name. */
    private static boolean earbudHas(String name) {
        byte[] effect = PhoneStart.earbud().getEarEffect();
        byte[] bytes = name.getBytes(StandardCharsets.UTF_8);
        return effect != null && effect.length > bytes.length && effect[effect.length - bytes.length - 1] == bytes.length
                && Arrays.equals(bytes, Arrays.copyOfRange(effect, effect.length - bytes.length, effect.length));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h780dp-port-xxhdpi")
    public void presetPagesChartLabelsStandApartAtATextSize() {
        // the second preset's page, as its row on the list opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RenviLiaDetailActivity.class)
                .putExtra("key_type", 2).putExtra("key_bluetooth", PhoneStart.device());
        View chart = Robolectric.buildActivity(RenviLiaDetailActivity.class, intent).setup().get()
                .findViewById(ViewIds.left_curve_layout);
        List<Rect> labels = new ArrayList<>();
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                chart.getResources().getDisplayMetrics());
        chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                assertTrue(text, paint.getTextSize() >= textSize);
                Rect bounds = new Rect();
                paint.getTextBounds(text, 0, text.length(), bounds);
                bounds.offset((int) x, (int) y);
                labels.add(bounds);
            }
        });
        // the y axis' top and bottom, the x axis' first and last
        assertEquals(4, labels.size());
        for (int i = 0; i < labels.size(); i++) {
            for (int j = i + 1; j < labels.size(); j++) {
                assertFalse(labels.get(i) + " " + labels.get(j), Rect.intersects(labels.get(i), labels.get(j)));
            }
        }
    }

    @Test
    public void noiseLevelIsTheFloorBeforeAnythingIsRecorded() {
        assertEquals(-60.0, new NoiseDetector(RuntimeEnvironment.getApplication()).getNoiseLevel(), 1e-9);
    }

    @Test
    public void withoutDeviceThePageCloses() {
        Intent intent = new Intent().putExtra("key_type", 1);
        assertTrue(Robolectric.buildActivity(RenviLiaDetailActivity.class, intent).setup().get().isFinishing());
    }
}
