/*
 * Splits a query string such as "a=1&b" on '&' and then on '=' into a map, here {a=1, b=""}. An
 * empty input returns null, and so does any piece with more than one '='.
 */
package earphone;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

public class ParamParser {

    public static Map<String, String> parseQuery(String query) {
        if (TextUtils.isEmpty(query)) {
            return null;
        }

        Scanner scanner = null;

        try {
            Map<String, String> map = new HashMap<>();
            scanner = new Scanner(query);
            scanner.useDelimiter("&");

            while (scanner.hasNext()) {
                // String.split drops trailing empty strings, so "b=" gives one part and maps to
                // "". "=x" maps key "" to "x", and a repeated key keeps its last value.
                String[] split = scanner.next().split("=");
                if (2 < split.length) {
                    return null;
                } else if (1 == split.length) {
                    map.put(split[0], "");
                } else {
                    map.put(split[0], split[1]);
                }
            }

            scanner.close();

            return map;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (scanner != null) {
                scanner.close();
            }
        }

        return null;
    }

}
