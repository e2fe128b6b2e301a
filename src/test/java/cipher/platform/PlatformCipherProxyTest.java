/*
 * Runs where the platform key service is absent. It checks that the platform cipher reports itself
 * unsupported, that a proxy can still be created, and that the proxy's encryptWithAlias throws
 * SecurityKeyException with the init-failure message and code.
 */
package cipher.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.vivo.seckeysdk.utils.SecurityKeyException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Without the ROM key service the platform cipher is not chosen, and one reached through its proxy
 * refuses its work: the device information it starts from cannot be read.
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformCipherProxyTest {
    @Test
    public void withoutKeyServiceThePlatformRefuses() {
        assertFalse(PlatformCipher.isPlatformSupported());
        PlatformKeyCipher cipher = PlatformCipherProxy.createProxy(RuntimeEnvironment.getApplication());
        try {
            // The call must throw; reaching fail means the proxy encrypted with no key service
            // behind it.
            cipher.encryptWithAlias("model=TWS".getBytes(), "{}");
            fail("encrypted without a key service");
        } catch (SecurityKeyException e) {
            assertEquals("init failed!", e.getMessage());
            assertEquals(-1000, e.getErrorCode());
        }
    }
}
