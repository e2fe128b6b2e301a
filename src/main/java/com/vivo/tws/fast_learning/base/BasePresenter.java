/*
 * Base for presenters that follow a lifecycle owner. It holds the view for subclasses and, when
 * the owner is created, runs the subclass's setUp before logging. Subclasses that override
 * onCreate must call super so that setUp still runs.
 */
package com.vivo.tws.fast_learning.base;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import app.ui.base.BaseView;
import app.ui.base.ComponentLifecycleObserver;

import app.util2.TwsLog;

public abstract class BasePresenter<UIInterface extends BaseView> implements DefaultLifecycleObserver , ComponentLifecycleObserver {
    private final UIInterface view;

    public BasePresenter(UIInterface view){
        this.view = view;
    }

    public UIInterface getView(){
        return view;
    }

    @Override
    public void onCreate(LifecycleOwner owner) {
        setUp();
        TwsLog.info("BasePresenter", "onCreate owner" + owner.getClass().getSimpleName());
    }

    protected abstract void setUp();

    @Override
    public void onDestroy(LifecycleOwner owner) {
        TwsLog.info("BasePresenter", "onDestroy owner" + owner.getClass().getSimpleName());
    }
}
