/*
 * Holds one instance, built eagerly in a static initializer when the class loads and returned by
 * getInstance. The private constructor keeps other code from making more and creates the pending
 * list next to the string cache.
 */
package jalsatix;

import android.content.Context;

import download.notification.ConsoleMessageAdapter;
import download.notification.JsResultAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class JalsaTixManager {
    private static final String DB_MOVER_TAG = ConsoleMessageAdapter.TAG_PREFIX + "JalsaTixManager";
    private HashMap<String, String> cache = new HashMap<>();
    private static JalsaTixManager INSTANCE;
    private List<Object> pending;

    static {
        INSTANCE = new JalsaTixManager();
    }

    public synchronized void init(Context context, JsResultAdapter resultAdapter) {
    }

    public static JalsaTixManager getInstance() {
        return INSTANCE;
    }

    private JalsaTixManager() {
        pending = new ArrayList<>();
    }
}
