package com.vivo.vcodeimpl.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.vivo.vcode.bean.ModuleInfo;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.config.request.ConfigResponseParser;
import com.vivo.vcodeimpl.core.ModuleRegistry;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The server's config answer: which module configs it changes, and how a half-changed config is
 * merged with the one held here.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigResponseParserTest {
    private final ConfigResponseParser parser = new ConfigResponseParser("B200");

    @Before
    public void setUp() throws Exception {
        new TrackerConfigImpl(RuntimeEnvironment.getApplication());
        ModuleRegistry.registerModule(new ModuleInfo("B200", "1", "1.0", "pkg", 1));
        ModuleConfig local = ConfigSwitch.parseConfig(new JSONObject("{\"mid\":\"B200\",\"ctime\":1,"
                + "\"module\":{\"triggerUpSize\":7},\"events\":[{\"eventId\":\"B200|1\"}]}"), true);
        ConfigManager.getInstance().cacheConfig(local);
    }

    private List<ModuleConfig> parse(String data) throws Exception {
        return parser.parseConfigs(new JSONObject("{\"code\":200,\"data\":" + data + "}"));
    }

    @Test
    public void unchangedConfigsAreDropped() throws Exception {
        assertTrue(parse("[{\"mid\":\"B200\",\"pstatus\":\"0\",\"cstatus\":\"0\"}]").isEmpty());
        assertNull(parser.parseConfigs(new JSONObject("{\"code\":200}")));
    }

    @Test
    public void moduleHalfChangedKeepsLocalEvents() throws Exception {
        ModuleConfig config = parse("[{\"mid\":\"B200\",\"pstatus\":\"1\",\"cstatus\":\"0\","
                + "\"module\":{\"triggerUpSize\":50}}]").get(0);
        assertEquals(50, config.getModule().getTriggerUpSize());
        assertEquals(1, config.getEventConfigs().size());
        assertEquals("B200|1", config.getEventConfigs().get(0).getEventId());
        assertFalse(config.isEnabled());
    }

    @Test
    public void moduleHalfChangedTakesTheServersForbid() throws Exception {
        ModuleConfig config = parse("[{\"mid\":\"B200\",\"pstatus\":\"1\",\"cstatus\":\"0\","
                + "\"forbid\":\"1\",\"module\":{\"triggerUpSize\":50}}]").get(0);
        assertEquals(1, config.getEventConfigs().size());
        assertTrue(config.isEnabled());
    }

    @Test
    public void eventsHalfChangedKeepsLocalModule() throws Exception {
        ModuleConfig config = parse("[{\"mid\":\"B200\",\"pstatus\":\"0\",\"cstatus\":\"1\","
                + "\"module\":{\"triggerUpSize\":50},\"events\":[{\"eventId\":\"B200|2\"}]}]").get(0);
        assertEquals(7, config.getModule().getTriggerUpSize());
        assertEquals("B200|2", config.getEventConfigs().get(0).getEventId());
    }
}
