package upgrade;

/**
 * A request the upgrade engine makes of the app during an upgrade.
 */
public class UpgradeRequest {
}
