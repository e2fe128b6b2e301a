/*
 * Callback that receives the event ids counting as a first launch, whenever the config sets them.
 */
package com.vivo.vcodeimpl.event.trigger;

import java.util.ArrayList;

/**
 * Told which event ids the app counts as its first launch (TrackerConfig.setFirstLaunchEvent).
 */
public interface FirstLaunchConfigListener {
    void onFirstLaunchEvent(ArrayList<String> eventIds);
}
