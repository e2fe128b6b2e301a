package android.media;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the vendor ROM's audio feature service, which the framework on the class path does
 * not have. Features are tagged key=value sets; setAudioFeature stores a tag's values in this
 * process, and getAudioFeature answers a query with the stored values and return=ok, or with
 * return=error for a tag that nothing has set (as a phone without the feature answers).
 */
public class AudioFeatures {
    public static final String KEY_STATE = "state";
    public static final String KEY_RETURN = "return";
    public static final String VALUE_OK = "ok";
    public static final String VALUE_ERROR = "error";

    private static final Map<String, TagParameters> FEATURES = new ConcurrentHashMap<>();

    public AudioFeatures(Context context, String name, Object callback) {
    }

    public String getAudioFeature(String query, Object extra) {
        TagParameters asked = new TagParameters(query);
        TagParameters stored = FEATURES.get(asked.getTag());
        TagParameters answer = new TagParameters(asked.getTag());
        if (stored != null) {
            answer.values.putAll(stored.values);
            answer.put(KEY_RETURN, VALUE_OK);
        } else {
            answer.put(KEY_RETURN, VALUE_ERROR);
        }
        return answer.toString();
    }

    public int setAudioFeature(String tags, Object extra) {
        TagParameters set = new TagParameters(tags);
        FEATURES.computeIfAbsent(set.getTag(), TagParameters::new).values.putAll(set.values);
        return 0;
    }

    /**
     * A tag and its values, written as "TAG;key=value;key=value".
     */
    public static class TagParameters {
        private final String tag;
        private final Map<String, String> values = new LinkedHashMap<>();

        public TagParameters(String text) {
            String[] parts = text == null ? new String[]{""} : text.split(";");
            tag = parts[0];
            for (int i = 1; i < parts.length; i++) {
                int split = parts[i].indexOf('=');
                if (split > 0) {
                    values.put(parts[i].substring(0, split), parts[i].substring(split + 1));
                }
            }
        }

        public String getTag() {
            return tag;
        }

        public void put(String key, Object value) {
            values.put(key, String.valueOf(value));
        }

        public String get(String key) {
            return values.get(key);
        }

        public int getInt(String key, int defaultValue) {
            try {
                return Integer.parseInt(values.get(key));
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }

        @Override
        public String toString() {
            StringBuilder text = new StringBuilder(tag);
            for (Map.Entry<String, String> entry : values.entrySet()) {
                text.append(';').append(entry.getKey()).append('=').append(entry.getValue());
            }
            return text.toString();
        }
    }
}
