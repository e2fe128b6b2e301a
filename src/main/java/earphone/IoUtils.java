package earphone;

import java.io.Closeable;

public class IoUtils {
    // Returns false only when closing failed; a null closeable counts as closed
    public static boolean closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                return false;
            }
        }
        return true;
    }
}
