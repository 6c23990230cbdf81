/*
 * Checks AnalyticsHelper's event tracking through the SensorsData track callback. The callback
 * stores each event's final properties by name, and next() polls for an event because the SDK
 * tracks on its own threads. The tests show that the extras JSON is merged with the super
 * properties. They also show that empty, null or malformed extras still track the event with only
 * the properties every event gets.
 */
package com.pelnonor.wuxianpu.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsHelperTest {

    /**
     * Concurrent because the callback runs on SDK threads while the test thread reads. A later
     * event with the same name overwrites the earlier one.
     */
    private final Map<String, JSONObject> tracked = new ConcurrentHashMap<>();

    @Before
    public void listen() {
        SensorsDataAPI.sharedInstance().setTrackEventCallBack((event, properties) -> {
            tracked.put(event, properties);
            // Returning true lets the event go on to be tracked.
            return true;
        });
    }

    /** The SDK tracks on its own threads, so events may come in any order. */
    private JSONObject next(String event) throws InterruptedException {
        // Waits at most 200 × 50 ms, about 10 s, before the assertion below fails with the event's
        // name.
        for (int i = 0; i < 200 && !tracked.containsKey(event); i++) {
            Thread.sleep(50);
        }
        assertTrue(event, tracked.containsKey(event));
        return tracked.get(event);
    }

    private static Set<String> keys(JSONObject properties) {
        Set<String> keys = new HashSet<>();
        properties.keys().forEachRemaining(keys::add);
        return keys;
    }

    @Test
    public void eventsAreTrackedWithTheirPropertiesAndTheSuperProperties() throws Exception {
        AnalyticsHelper.track("OpenScore", "{\"score_id\":\"s42\",\"page\":3}");
        JSONObject properties = next("OpenScore");
        assertEquals("s42", properties.getString("score_id"));
        assertEquals(3, properties.getInt("page"));
        // server_env and app_name come from super properties added to every event, not from the
        // extras.
        assertEquals(1, properties.getInt("server_env"));
        assertEquals("无限谱", properties.getString("app_name"));

        AnalyticsHelper.trackAppInstall();
        // trackAppInstall sends its channel as the DownloadChannel property.
        assertEquals("xiaomi", next("AppInstall").getString("DownloadChannel"));
    }

    @Test
    public void emptyNullOrBadExtrasTrackTheEventWithoutProperties() throws Exception {
        AnalyticsHelper.track("Plain", "{}");
        AnalyticsHelper.track("Empty", "");
        AnalyticsHelper.track("Null", null);
        AnalyticsHelper.track("Bad", "{not json");
        // "{}" gives the baseline key set of super and preset properties. The other three events
        // must have exactly those keys, so a bad extras string adds nothing and drops nothing.
        Set<String> plain = keys(next("Plain"));
        assertTrue(plain.contains("server_env"));
        for (String event : new String[]{"Empty", "Null", "Bad"}) {
            assertEquals(plain, keys(next(event)));
        }
    }
}
