package connection2;

/**
 * Gson model of the "switch_result" JSON that the scan service sends when it moves a connection to
 * another transfer layer; listeners get it as it was parsed.
 */
public class SwitchResult {
}
