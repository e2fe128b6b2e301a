package presenter;

/**
 * The fit test screen as its view model sees it: told when the guide video should start or stop.
 */
public interface FitTestView {

    void onPlayStateChanged();
}
