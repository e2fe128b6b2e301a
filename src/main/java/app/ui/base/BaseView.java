package app.ui.base;

/**
 * The screen side of a BaseMvpActivity's presenter; each screen's view interface extends it.
 */
public interface BaseView {
}
