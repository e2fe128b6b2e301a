/*
 * Declares callbacks meant to run on the owner's create and destroy lifecycle events through
 * OnLifecycleEvent annotations.
 */
package app.ui.base;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

public interface ComponentLifecycleObserver  {

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    void onCreate(LifecycleOwner source);


    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void onDestroy(LifecycleOwner source);

}
