/*
 * Three presenter notifications, each carrying the device bean it concerns: state display,
 * connection completion and the move to the feature pages.
 */
package contract;

import com.android.vivo.tws.caltavo.bean.TwsCaltaVoDeviceBean;

/**
 * What the fast-pair presenter shows: a device bean in its current state, the end of a connection,
 * and the hand-over to the feature pages.
 */
public interface FastPairCallback {
    void showDeviceState(TwsCaltaVoDeviceBean deviceBean);

    void onDeviceConnected(TwsCaltaVoDeviceBean deviceBean);

    void gotoFeatures(TwsCaltaVoDeviceBean deviceBean);
}
