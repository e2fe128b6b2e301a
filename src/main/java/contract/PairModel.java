/*
 * The first hook carries no data and comes before the transition; the second carries the bean to
 * render after it.
 */
package contract;

import com.android.vivo.tws.caltavo.bean.TwsCaltaVoDeviceBean;

/**
 * The fast-pair model as the checking manager sees it: it is told before the state machine takes
 * a new state, and gets the device bean to show once the machine has entered it.
 */
public interface PairModel {
    void onDeviceBeanStateToMachine();

    void onDeviceBeanStateFromMachineNotifyUI(TwsCaltaVoDeviceBean uiDeviceBean);
}
