/*
 * The presenter pushes the current item with its step text, shows and clears gesture results,
 * shows the finish page and controls the item's audio.
 */
package contract;

import app.playback.Step;
import app.ui.base.BaseView;

/**
 * The gesture tutorial's screen, as its presenter sees it: the current item, the result of a
 * gesture, the finish page, and the item's audio.
 */
public interface LearningView extends BaseView {

    void updateUI(Step.Item item, String stepText);

    void showResult(boolean isSuccess);

    void clearResult();

    void showFinish();

    void playAudio(String path);

    void pause();

    void resume();

    void stop();
}
