package bluetooth.gatt;

/**
 * Shared mutable values. Each stays null until some code assigns it.
 */
public class GattConstants {

    public static String primaryValue = null;
    public static String secondaryValue = null;
    public static String tertiaryValue = null;
}
