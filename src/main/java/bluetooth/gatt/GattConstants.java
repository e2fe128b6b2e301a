/*
 * Holds three mutable static directory paths that start as null.
 */
package bluetooth.gatt;

public class GattConstants {

    public static String resDir = null;
    public static String flashConnectDir = null;
    public static String settingConnectDir = null;
}
