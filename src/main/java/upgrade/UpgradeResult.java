package upgrade;

/**
 * The final result of an upgrade, as delivered to UpgradeListener.onUpgradeResult.
 */
public class UpgradeResult {
}
