/*
 * Holds the view a presenter reports to; detachView nulls it, so users must null-check view.
 */
package app.presenter;

import contract.FastPairCallback;
import contract.PairModel;

public abstract class BasePresenter<T extends FastPairCallback> implements PairModel {
    protected T view;

    BasePresenter(T view) {
        this.view = view;
    }

    public void detachView() {
        this.view = null;
    }
}
