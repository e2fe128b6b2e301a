package earphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.util.Base64;

import com.vivo.seckeysdk.utils.SecurityKeyException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The cipher of the update requests, as the app's start opens it with its access key: parameters
 * go out encrypted in key packets and come back readable, and a packet changed on the way is
 * refused, by the header's CRC or by the data's authentication.
 */
@RunWith(RobolectricTestRunner.class)
public class SecurityCipherTest {

    private static byte[] request() throws SecurityKeyException {
        Map<String, String> params = new HashMap<>();
        params.put("version", "1.0.2");
        params.put("model", "TWS 3");
        params.put("imei", "");
        return SecurityCipher.getInstance().encryptParams(params, 3);
    }

    @Test
    public void paramsGoOutEncryptedAndComeBack() throws Exception {
        String sent = new String(request(), StandardCharsets.UTF_8);
        assertEquals("model=TWS+3&version=1.0.2", SecurityCipher.getInstance().decryptResponse(sent));
    }

    @Test
    public void changedPacketsAreRefused() throws Exception {
        byte[] packet = Base64.decode(request(), Base64.NO_WRAP);
        assertRefused(packet, 20, 1000);
        assertRefused(packet, packet.length - 1, -3);
    }

    private static void assertRefused(byte[] packet, int index, int expectedCode) {
        byte[] changed = packet.clone();
        changed[index] ^= 1;
        try {
            SecurityCipher.getInstance().decryptResponse(Base64.encodeToString(changed, Base64.NO_WRAP));
            fail("changed byte " + index + " was accepted");
        } catch (SecurityKeyException e) {
            assertEquals(expectedCode, e.getErrorCode());
        }
    }
}
