package upgrade;

/**
 * An error of the upgrade engine, as delivered to its subscribers.
 */
public class UpgradeError {
}
