package protocol;

/**
 * The earbuds' feature list as a FeaturesListener is handed it; the listeners only pass it
 * through.
 */
public interface FeaturesInfo {
}
