/*
 * Stand-in for Qualcomm's voice-assistant library (see AssistantManager): the assistant's
 * configuration for a first-generation earbud, made with the app's context and the handler the
 * library reports on.
 */
package com.qualcomm.qti.libraries.assistant;

import android.content.Context;
import android.os.Handler;

public class b_2 {

    public b_2(Context context, Handler handler) {
    }
}
