package stats;

import java.util.HashMap;

/**
 * Receives reported events, each with an event name and its parameter map.
 */
public interface EventSink {
    void reportExpose(String customEvent, HashMap<String, String> map);

    void reportClick(String customEvent, HashMap<String, String> map);

    void reportPlay(String customEvent, HashMap<String, String> map);

    void reportStop(String customEvent, HashMap<String, String> map);

    void reportSwitch(String customEvent, HashMap<String, String> map);

    void reportError(String customEvent, HashMap<String, String> map);

    void reportCustom(String eventConstant, HashMap<String, String> map);
}
