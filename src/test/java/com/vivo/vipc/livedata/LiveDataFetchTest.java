package com.vivo.vipc.livedata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.vivo.vipc.internal.livedata.LiveDataManager;
import com.vivo.vipc.producer.provider.VipcProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

/**
 * A consumer's fetch goes to the producer's VipcProvider; a schema that no producer serves is
 * answered at once as a failed fetch.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveDataFetchTest {

    @Test
    public void fetchOfUnservedSchemaFails() {
        Robolectric.buildContentProvider(VipcProvider.class).create();
        Application app = RuntimeEnvironment.getApplication();
        final AtomicReference<LiveData> result = new AtomicReference<>();
        final boolean[] ok = {true};
        long requests = LiveDataManager.fetchRequestCount.get();

        LiveDataConsumer.create(app, app.getPackageName()).fetchData("weather", 1, new LiveData.GetListener() {
            @Override
            public void onGet(boolean isOk, LiveData data) {
                ok[0] = isOk;
                result.set(data);
            }
        });

        assertEquals(requests + 1, LiveDataManager.fetchRequestCount.get());
        assertFalse(ok[0]);
        assertEquals(LiveData.ErrorCode.ERROR_FIND_PROCUDER_FAIL, result.get().getErrorCode());
    }
}
