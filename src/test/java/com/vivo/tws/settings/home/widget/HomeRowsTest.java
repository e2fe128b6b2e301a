package com.vivo.tws.settings.home.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.GradientDrawable;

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

import app.resources2.ViewIds;

/**
 * The home screen's setting rows of the connected earbud, with a config that names noise reduction
 * (on a tall screen, so every row is laid out): the noise buttons sit on corner shapes that take
 * their colours, the audio effect row names the earbud's effect, and the firmware upgrade row
 * opens the upgrade screen naming the earbud's picture, one the app holds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneStart.class, shadows = HomeActivityTest.AudioParametersShadow.class, qualifiers = "h2000dp")
public class HomeRowsTest {

    @Test
    public void settingRowsShowTheEarbudsSettings() {
        VivoAdapterService service = VivoAdapterService.getInstance();
        TwsConfig config = new Gson().fromJson(service.getTwsConfigManager().getTwsConfig(), TwsConfig.class);
        config.getTwsConfig().get(0).getFeature().setNoiseReduction(1);
        service.getTwsConfigManager().updateTwsConfig(config, false);
        HomeActivity activity = HomeActivityTest.openHome();

        assertTrue(PhoneStart.await(() -> activity.findViewById(ViewIds.noise_mode_child) != null));
        assertTrue(activity.findViewById(ViewIds.noise_mode_child).getBackground() instanceof GradientDrawable);
        ListPreference effect = HomeActivityTest.fragment(activity).findPreference("audio_effect");
        assertEquals(effect.getEntries()[0], effect.getSummary());
        HomeActivityTest.fragment(activity).findPreference("version_upgrade").performClick();
        String exhibit = shadowOf(activity).getNextStartedActivity().getStringExtra("device_exhibit");
        assertTrue(new File(activity.getFilesDir(), "setting_connect/" + exhibit + ".png").isFile());
    }
}
