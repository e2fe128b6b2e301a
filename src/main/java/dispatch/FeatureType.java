package dispatch;

/**
 * The kind of event a publisher sends and a subscriber takes; the session pairs them by it.
 */
public interface FeatureType {
}
