package contract;

import app.ui.base.BaseView;

/**
 * The wear check before the gesture tutorial, as its presenter sees it.
 */
public interface WearDetectionView extends BaseView {

    /** The earbuds' model and which of them are worn. */
    void onEarStatusChanged(int model, boolean leftIn, boolean rightIn);
}
