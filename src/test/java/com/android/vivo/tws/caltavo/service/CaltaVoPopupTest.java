/*
 * Starts the app under UnpairedStart, so the earbud advertises while unbonded, then waits with
 * PhoneStart.await until the pop-up activity has been started. It builds that activity from the
 * captured intent and clicks its button twice: first to bond and connect, then to open the
 * features screen. Each wait polls a condition while PhoneStart moves the main looper's clock,
 * because the scan results, bonding and earbud answers all arrive as posted work.
 */
package com.android.vivo.tws.caltavo.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.vivo.tws.caltavo.view.TwsCaltaVoActivity;
import com.android.vivo.tws.vivotws.R;
import com.vivo.tws.PhoneStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The fast-pair pop-up for a new pair: the earbuds near and not bonded advertise, the background
 * service's fast-pair server takes the advertisement for a model of its config and starts the
 * pop-up's service, which opens the sheet; its Connect has the phone find, bond and connect the
 * earbuds, then the sheet shows their advertised batteries and "See features", which opens the features.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CaltaVoPopupTest.UnpairedStart.class)
public class CaltaVoPopupTest {
    /** The phone's start with the earbud near and not bonded (the start's screen.earbud=unpaired). */
    public static class UnpairedStart extends PhoneStart {
        @Override
        public void onCreate() {
            // Set before super.onCreate because PhoneStart reads screen.earbud there, and cleared
            // after so that a later start in the same JVM does not inherit the unpaired setup.
            System.setProperty("screen.earbud", "unpaired");
            super.onCreate();
            System.clearProperty("screen.earbud");
        }
    }

    @Test
    public void newPairGoesFromItsAdvertisementToItsFeatures() {
        Application app = RuntimeEnvironment.getApplication();
        // the earbuds' own levels, which they advertise
        PhoneStart.earbud().setBattery(65, 45, 55);
        // A one-slot array, because the lambda may only capture effectively final locals and must
        // hand out the intent it polled.
        Intent[] opened = new Intent[1];
        // The advertisement repeats every second of the phone's clock, so the sheet appears once
        // the app's scan has taken one; await keeps that clock moving.
        assertTrue("the sheet did not pop up", PhoneStart.await(() -> (opened[0] = shadowOf(app).getNextStartedActivity()) != null));
        assertEquals(new ComponentName(app, TwsCaltaVoActivity.class), opened[0].getComponent());
        // setup() takes the activity through create, start and resume, so PhoneStart's lifecycle
        // callback also reports it as the top task.
        TwsCaltaVoActivity activity = Robolectric.buildActivity(TwsCaltaVoActivity.class, opened[0]).setup().get();
        // The earbuds' frames are loaded for their model and the sheet draws them with its title.
        TextView title = activity.findViewById(R.id.title_text);
        // The title is filled in asynchronously, after the frames for the model are loaded, so it
        // is awaited rather than read at once.
        assertTrue(PhoneStart.await(() -> title.getText().length() > 0));
        assertEquals("TWS Neo", title.getText().toString());
        View left = activity.findViewById(R.id.first_battery_view);
        ImageView earbuds = left.findViewById(R.id.earbuds_image_view);
        assertTrue("the earbuds are not drawn", earbuds.getDrawable() instanceof BitmapDrawable);

        TextView button = activity.findViewById(R.id.confirm_button);
        button.performClick();
        // The click leads the app to createBond, which PhoneStart answers with a bond and then a
        // connection 1000 ms of the phone's clock later; the button text changes only after that.
        assertTrue("the first connection shows no features button", PhoneStart.await(() -> "See features".equals(button.getText().toString())));
        assertEquals(BluetoothDevice.BOND_BONDED, PhoneStart.device().getBondState());
        // The advertisement puts the first setBattery value into the left earbud's slot, so the
        // left view shows 65%.
        assertEquals("65%", ((TextView) left.findViewById(R.id.tvProcess)).getText().toString());

        button.performClick();
        assertTrue("See features opened nothing", PhoneStart.await(() -> (opened[0] = shadowOf(app).getNextStartedActivity()) != null
                && "vivo.tws.intent.activity.VivoTwsFeaturesActivity".equals(opened[0].getAction())));
        // The features intent must carry the same BluetoothDevice that PhoneStart bonded, compared
        // by equals.
        assertEquals(PhoneStart.device(), opened[0].getParcelableExtra("bt_device"));
        assertTrue("the sheet stays open", PhoneStart.await(activity::isFinishing));
        // Read after the sheet is finishing; a recycled bitmap here means the sheet freed its
        // frames while its view still draws them.
        assertFalse("the closing sheet draws recycled earbuds", ((BitmapDrawable) earbuds.getDrawable()).getBitmap().isRecycled());
    }
}
