package tws.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;

import com.vivo.tws.PhoneStart;
import com.vivo.tws.UpdateStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The companion app's own silent upgrade: while the phone's intelligent installation is on, the
 * adapter service has a daily check scheduled, which asks the start's update server (the stand-in)
 * at night and hands the newer package it holds to the installer (a PackageInstaller session).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneStart.class)
public class TwsUpgradeManagerTest {
    @Test
    public void dailyCheckAtNightHandsTheNewerPackageToTheInstaller() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Files.write(new File(UpdateStart.folder(), app.getPackageName() + "-100-9.2.0.0.apk").toPath(), "the app's next package".getBytes());
        // the user turns the phone's intelligent installation on; the service takes it 10 s later
        Settings.Global.putString(app.getContentResolver(), "vivo_update_intelligent_installation", "1");
        // Settled before and after moving the clock, so the setting change is seen first and the
        // 10 s delay then elapses.
        PhoneStart.settle();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        PhoneStart.settle();

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The next scheduled alarm is expected to be the daily check; if none were scheduled, this
        // would be null and the next line would throw.
        ShadowAlarmManager.ScheduledAlarm daily = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, daily.getIntervalMs());
        // at night: charged, on Wi-Fi, the screen off; the alarm goes off
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        // A level of 80 is sent as the battery state for the night conditions.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80));
        // Sending the alarm's PendingIntent directly stands in for a day passing; idling the main
        // looper then runs what it queued.
        daily.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        // the check waits 5 to 10 minutes
        ShadowSystemClock.advanceBy(Duration.ofMinutes(10));

        // await polls until exactly one installer session exists, or gives up and returns false.
        assertTrue(PhoneStart.await(() -> app.getPackageManager().getPackageInstaller().getAllSessions().size() == 1));
    }
}
