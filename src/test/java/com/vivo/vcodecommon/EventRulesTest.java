package com.vivo.vcodecommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.vivo.vcode.bean.SingleEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/**
 * The rules a recorded event passes before it is stored, and the JSON form in which it is stored
 * and read back for upload.
 */
@RunWith(RobolectricTestRunner.class)
public class EventRulesTest {
    @Test
    public void idsAndTimes() {
        assertTrue(RuleUtil.isLegalModuleId("A102"));
        assertFalse(RuleUtil.isLegalModuleId("A 102"));
        assertFalse(RuleUtil.isLegalModuleId(null));
        assertTrue(RuleUtil.isLegalEventId("A102|10032"));
        assertFalse(RuleUtil.isLegalEventId(""));
        // an event from before 2015 gets the time it was recorded instead
        long before = System.currentTimeMillis();
        SingleEvent event = new SingleEvent("A102", "A102|10032", 1000L, 0L, null);
        assertTrue(event.getStartTime() >= before);
        assertTrue(RuleUtil.isLegalFileUri("https://files.example/u/1"));
        assertFalse(RuleUtil.isLegalFileUri("/sdcard/file"));
    }

    @Test
    public void storedEventReadsBack() {
        Map<String, String> params = new HashMap<>();
        params.put("ear_phone", "TWS 3");
        SingleEvent event = new SingleEvent("A102", "A102|10032", 1700000000000L, 25L, params);
        event.setRid("r-1");

        SingleEvent back = JsonUtil.fromJson(JsonUtil.toJson(event), SingleEvent.class);

        assertEquals("A102", back.getModuleId());
        assertEquals("A102|10032", back.getEventId());
        assertEquals(1700000000000L, back.getStartTime());
        assertEquals(25L, back.getDuration());
        assertEquals("r-1", back.getRid());
        assertEquals("TWS 3", back.getAllParams().get("ear_phone"));
        assertNull(JsonUtil.fromJson("{broken", SingleEvent.class));
    }
}
