/*
 * Builds one TwsCaltaVoDeviceBean from an EarbudsDataInfo and returns null when the input is null.
 */
package caltavo.scan;

import app.earbuds.EarbudsDataInfo;
import app.util2.TwsLog;
import com.android.vivo.tws.caltavo.bean.TwsCaltaVoDeviceBean;

/**
 * Copies scan data from an EarbudsDataInfo into a TwsCaltaVoDeviceBean, one field at a time.
 */
public final class ConvertUtil {

    public static TwsCaltaVoDeviceBean toDeviceBean(EarbudsDataInfo data) {

        // A null input is only logged, so callers must check for a null result.
        if (data == null) {
            TwsLog.error("ConvertUtil", "convert data == null !");
            return null;
        }
        TwsCaltaVoDeviceBean bean = new TwsCaltaVoDeviceBean(data.getDevice(), data.getAnotherDevice());

        // Values are paired by position, not by matching names: the firmware version goes into the
        // UUID, and the three state values become the three battery fields.
        bean.setUUID(data.getFirmwareVersion());
        bean.setPairState(data.getPairState());
        bean.setBaseStateEarbudsCount(data.getEarbudsCount());

        bean.setBaseBattery(data.getConnectState());
        bean.setRightBattery(data.getBudState());
        bean.setLeftBattery(data.getCaseState());

        bean.setChargeState(data.getFlags());

        bean.setLeftVersion(data.getSensorState());
        bean.setRightVersion(data.getRightState());
        bean.setModel(data.getProtocolVersion());

        bean.setMaskData(data.getRawData());
        bean.setBloomData(data.getExtraData());

        return bean;
    }

}
