/*
 * Generic over the view type. Subclasses read the protected view field directly and must check it
 * for null once destroy has run, since nothing else guards late calls.
 */
package base;

/**
 * Presenter of a {@link BasePresenterFragment}: holds its view until {@link #destroy()} and
 * subscribes to the VIPC features it listens to once the fragment creates it.
 */
public abstract class BasePresenter2<V> {
    protected V view;

    public BasePresenter2(V view) {
        this.view = view;
    }

    /**
     * Called by the fragment right after the presenter is created.
     */
    protected abstract void subscribeFeatures();

    /**
     * Called when the fragment is destroyed; the view is dropped so late callbacks see null.
     */
    public void destroy() {
        view = null;
    }
}
