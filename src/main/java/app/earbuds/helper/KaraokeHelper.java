/*
 * Opens the karaoke settings screen through an implicit action when its preference is clicked, and
 * reports support only when some activity handles that action and the phone supports LE Audio.
 */
package app.earbuds.helper;

import android.content.Context;
import android.content.Intent;

import androidx.preference.Preference;

import app.util2.TwsLog;

import com.vivo.tws.settings.home.utils.HomeUtils;

public class KaraokeHelper {
    private final Context context;
    public KaraokeHelper(Context context) {
        this.context = context;
    }

    /**
     * Both checks must pass; the method is static, so callers can test support before creating a
     * helper.
     */
    public static boolean isKaraokeSupported(Context context){
        return HomeUtils.hasActivityToHandle(context, new Intent("vivo.intent.action.start_karaoke_settings"))
                && HomeUtils.isPhoneSupportLeAudio();
    }

    /**
     * With a null context nothing is started and only a debug line is logged.
     */
    private void startKaraokeActivity() {
        Intent intent = new Intent();
        intent.setAction("vivo.intent.action.start_karaoke_settings");
        if (context != null) {
            context.startActivity(intent);
        } else {
            TwsLog.debug("KtvHelper", "startKtvActivity ==> context is null");
        }
    }

    /**
     * Launches whatever the key is and returns false; the key is logged first, so preference must
     * not be null.
     */
    public boolean onPreferenceClick(Preference preference) {
        TwsLog.debug("KtvHelper", "onPreferenceClick ==> " + preference.getKey());
        startKaraokeActivity();
        return false;
    }
}
