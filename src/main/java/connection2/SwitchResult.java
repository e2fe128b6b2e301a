package connection2;

/**
 * The result of a transfer-layer switch, as the found-device service reports it in the
 * "switch_result" JSON of its callback; read through {@code JsonUtils.fromJson}.
 */
public class SwitchResult {
}
