/*
 * Lazily created singleton that sends spatializer settings to the platform AudioFeatures using the
 * application context. setSpatializerMode builds a VIVO_SPATIALIZER tag holding the mode and
 * passes its string form. It does nothing on phones without spatial audio support.
 */
package audio.spatial;

import android.content.Context;
import android.media.AudioFeatures;

import app.core.BaseApp;
import app.util2.TwsLog;
import app.util2.SpatialAudioUtil;

public class AudioFwInterface {

    /**
     * Static, yet assigned in the private constructor, so it is set once getInstance first runs.
     */
    private static AudioFeatures audioFeatures;
    private static AudioFwInterface instance;
    private AudioFwInterface(Context context) {
        audioFeatures = new AudioFeatures(context, null, null);
    }

    public static synchronized AudioFwInterface getInstance() {
        if (instance == null) {
            instance = new AudioFwInterface(BaseApp.getAppContext());
        }

        return instance;
    }

    private void setAudioFeature(AudioFeatures.TagParameters tag) {
        TwsLog.debug("AudioFwInterface","setAudioFeature() called with: tag = [" + tag + "]");
        audioFeatures.setAudioFeature(tag.toString(),null);
    }

    public void setSpatializerMode(int mode) {
        if (!SpatialAudioUtil.isPhoneSupportSpatialAudio()) return;

        AudioFeatures.TagParameters params = new AudioFeatures.TagParameters("VIVO_SPATIALIZER");
        params.put("mode", mode);
        setAudioFeature(params);
    }

}
