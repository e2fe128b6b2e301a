/*
 * Edits the service's stored config so its first entry has noise reduction, then opens the home
 * screen with HomeActivityTest's helpers. It checks the noise buttons, the audio effect row and
 * the upgrade row. modeColor reads the fill colour of a mode's background shape, which is how the
 * test tells the highlighted mode from the others.
 */
package com.vivo.tws.settings.home.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

import androidx.preference.ListPreference;

import com.android.vivo.tws.vivotws.service.VivoAdapterService;
import com.google.gson.Gson;
import com.vivo.tws.PhoneStart;
import com.vivo.tws.bean.TwsConfig;
import com.vivo.tws.settings.home.view.HomeActivity;
import com.vivo.tws.settings.home.view.HomeActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import app.resources2.ColorRes;
import app.resources2.ViewIds;

/**
 * The home screen's setting rows of the connected earbud, with a config that names noise reduction
 * (on a tall screen, so every row is laid out): the noise buttons sit on corner shapes that take
 * their colours, a tapped noise mode reaches the earbud and is the one highlighted, the audio
 * effect row names the earbud's effect, and the firmware upgrade row opens the upgrade screen
 * naming the earbud's picture, one the app holds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneStart.class, shadows = HomeActivityTest.AudioParametersShadow.class, qualifiers = "h2000dp")
public class HomeRowsTest {

    @Test
    public void settingRowsShowTheEarbudsSettings() {
        VivoAdapterService service = VivoAdapterService.getInstance();
        // The config is parsed from JSON, changed and written back before openHome, so the screen
        // builds its rows from the edited config rather than the old one.
        TwsConfig config = new Gson().fromJson(service.getTwsConfigManager().getTwsConfig(), TwsConfig.class);
        config.getTwsConfig().get(0).getFeature().setNoiseReduction(1);
        service.getTwsConfigManager().updateTwsConfig(config, false);
        HomeActivity activity = HomeActivityTest.openHome();

        // The noise row's child view appears only after the connected earbud's settings arrive, so
        // its lookup is awaited.
        assertTrue(PhoneStart.await(() -> activity.findViewById(ViewIds.noise_mode_child) != null));
        assertTrue(activity.findViewById(ViewIds.noise_mode_child).getBackground() instanceof GradientDrawable);
        // Off, then Transparency: the earbud takes each mode with the level it holds, and the tapped
        // mode is the one highlighted once the earbud's settings come back
        int selected = activity.getColor(ColorRes.color_app);
        activity.findViewById(ViewIds.close).performClick();
        // Only the tapped mode's fill may equal color_app. The noisereduction check shows the
        // highlight moved rather than being added.
        assertTrue(PhoneStart.await(() -> modeColor(activity, ViewIds.close) == selected));
        assertTrue(modeColor(activity, ViewIds.noisereduction) != selected);
        // After Off, the first byte of setting 0x0230 is 1. After Transparency the value is {2,
        // 0}, where the second byte is the level the earbud already held.
        assertEquals(1, PhoneStart.earbud().getSetting(0x0230)[0]);
        activity.findViewById(ViewIds.transparent).performClick();
        assertTrue(PhoneStart.await(() -> modeColor(activity, ViewIds.transparent) == selected));
        assertArrayEquals(new byte[]{2, 0}, PhoneStart.earbud().getSetting(0x0230));
        ListPreference effect = HomeActivityTest.fragment(activity).findPreference("audio_effect");
        assertEquals(effect.getEntries()[0], effect.getSummary());
        HomeActivityTest.fragment(activity).findPreference("version_upgrade").performClick();
        // The upgrade row starts an activity whose device_exhibit extra names a png that must
        // already exist under files/setting_connect.
        String exhibit = shadowOf(activity).getNextStartedActivity().getStringExtra("device_exhibit");
        assertTrue(new File(activity.getFilesDir(), "setting_connect/" + exhibit + ".png").isFile());
    }

    private static int modeColor(HomeActivity activity, int mode) {
        // noise_mode_child is looked up inside the given mode's view, so each mode's own shape is
        // read. The compared value is the default colour of the shape's ColorStateList.
        View child = activity.findViewById(mode).findViewById(ViewIds.noise_mode_child);
        return ((GradientDrawable) child.getBackground()).getColor().getDefaultColor();
    }
}
