/*
 * Runs the app from its phone start and registers a fake activity for the assistant's
 * headset-settings action in the shadow package manager. It then opens the home screen and clicks
 * the row keyed jovi_voice, expecting that action to be started. The package manager is set up
 * before the home screen opens, so the screen's check for the assistant already sees it.
 */
package app.earbuds.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.IntentFilter;

import androidx.preference.Preference;

import com.vivo.tws.PhoneStart;
import com.vivo.tws.settings.home.view.HomeActivity;
import com.vivo.tws.settings.home.view.HomeActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * On a phone with the Jovi assistant, the connected earbud's home screen shows the Jovi row, which
 * opens Jovi's headset settings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneStart.class, shadows = HomeActivityTest.AudioParametersShadow.class)
public class JoviHelperTest {

    @Test
    public void joviRowOpensJoviHeadsetSettings() {
        ComponentName jovi = new ComponentName("com.vivo.jovi", "com.vivo.jovi.HeadsetSettings");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(jovi);
        // The activity and its intent filter are both needed so that a query for the action
        // resolves to it.
        packages.addIntentFilterForActivity(jovi, new IntentFilter("vivo.intent.action.JOVI_HEADSET_SETTINGS"));
        HomeActivity activity = HomeActivityTest.openHome();
        Preference row = HomeActivityTest.fragment(activity).findPreference("jovi_voice");
        // The fragment can hold the row before it is placed in the shown hierarchy, so the click
        // waits until the row has a parent.
        assertTrue(PhoneStart.await(() -> row.getParent() != null));
        row.performClick();

        assertEquals("vivo.intent.action.JOVI_HEADSET_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
    }
}
