/*
 * Asks the audio framework whether the phone supports spatial audio by sending a tagged state
 * query through AudioFeatures and parsing the tagged reply. Support is reported only when the
 * reply's return key equals VALUE_OK and its type field is 1. Any Throwable thrown during the
 * query is logged and yields false.
 */
package app.util2;

import android.media.AudioFeatures;

import app.core.BaseApp;

/**
 * 空间音频工具类
 */
public class SpatialAudioUtil {

    /**
     * 系统是否支持空间音频功能
     */
    public static boolean isPhoneSupportSpatialAudio() {
        boolean value = false;
        try {
            AudioFeatures audioFeatures = new AudioFeatures(BaseApp.getAppContext(), null, null);
            AudioFeatures.TagParameters tagParams = new AudioFeatures.TagParameters("VIVO_SPATIALIZER");
            tagParams.put(AudioFeatures.KEY_STATE, false);
            String tag = audioFeatures.getAudioFeature(tagParams.toString(), null);
            AudioFeatures.TagParameters ret = new AudioFeatures.TagParameters(tag);
            boolean retRet = AudioFeatures.VALUE_OK.equals(ret.get(AudioFeatures.KEY_RETURN));
            // A reply without a type field reads as 0 and so counts as unsupported, even with an
            // OK return.
            if (retRet && ret.getInt("type", 0) == 1) {
                value = true;
            }
        } catch (Throwable e) {
            TwsLog.errorWithThrowable("SpatialAudioUtil", "isPhoneSupportSpatialAudio", e);
        }
        return value;
    }

}
