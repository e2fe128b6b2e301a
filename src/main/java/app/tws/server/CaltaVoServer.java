/*
 * Bridges the fast-pair presenter and the pop-up process over the bus. setService creates the
 * presenter once, and process unpacks each incoming packet and routes it through handleCommand.
 * The FastPairCallback methods record the bean in shownBean and notify subscribers. shownBean is
 * the only state shared between those callbacks and the request handling. Because it is volatile,
 * a write in a callback is seen by a later query on another thread. setService must have run with
 * a non-null service before the click, process-id or privacy commands arrive, because those cases
 * call the presenter directly.
 */
package app.tws.server;

import android.text.TextUtils;

import com.android.vivo.tws.caltavo.bean.TwsCaltaVoBitmapNameBean;
import com.android.vivo.tws.caltavo.bean.TwsCaltaVoDeviceBean;
import com.android.vivo.tws.vivotws.service.VivoAdapterService;
import com.google.gson.Gson;
import com.vivo.tws.bean.EarbudCaltaVo;
import com.vivo.tws.command.PacketType;
import com.vivo.tws.command.TwsVipcPacket;
import com.vivo.vipc.databus.request.Param;
import com.vivo.vipc.databus.request.Response;

import app.presenter.CaltaVoEventListener;
import app.util2.TwsLog;
import caltavo.animation.TwsCaltaVoUtils;
import contract.FastPairCallback;

/**
 * The fast-pair ("caltavo_feature") server of the background service. It runs the fast-pair
 * presenter, which watches the Bluetooth broadcasts and BLE scans for earbuds, and is the view
 * that presenter shows on: a device state to show starts the pop-up's service and is pushed to it
 * as "found_tws_option_view"; a finished connection is pushed as the dismissal. The pop-up asks
 * for the current state and sends its clicks, its process id and the privacy dialog's visibility
 * back here; its config and OTA-state queries are answered from the other servers.
 */
public class CaltaVoServer extends BaseCommandServer implements FastPairCallback {
    private static final String TAG = "CaltaVoServer";

    /**
     * Created only on the first setService call with a non-null service. Later calls keep it, so
     * it stays bound to that first service.
     */
    private CaltaVoEventListener presenter;
    /**
     * Holds the bean last shown, or null before any was shown and after a connection finished.
     * found_tws_option_view answers from it, so a pop-up that subscribes late still gets the
     * current state.
     */
    private volatile TwsCaltaVoDeviceBean shownBean;

    @Override
    public String getSchema() {
        return "caltavo_feature";
    }

    @Override
    public void setService(VivoAdapterService service) {
        super.setService(service);
        if (service != null && presenter == null) {
            presenter = new CaltaVoEventListener(service, this);
        }
    }

    /**
     * Every address passes, so no device filter applies to this schema.
     */
    @Override
    protected boolean acceptsDevice(String address) {
        return true;
    }

    /** The pop-up's commands name no device, so unlike the base class no address is required. */
    @Override
    public Response process(Param param) {
        // If the packet does not unpack, or the service is not set yet, the caller gets an error
        // response and handleCommand is not reached.
        TwsVipcPacket packet = (TwsVipcPacket) param.getParcelData(TwsVipcPacket.class);
        if (packet == null || this.service == null) {
            TwsLog.error(TAG, "process: no packet or no service");
            return Response.obtainError("no packet or no service");
        }
        // The packet's own device field is passed on as the address, even when it is null.
        return handleCommand(packet, packet.getDevice());
    }

    @Override
    protected Response handleCommand(TwsVipcPacket packet, String address) {
        String command = packet.getCommand();
        String param = packet.getParam();
        TwsLog.debug(TAG, "handleCommand " + command);
        // A switch on a null String throws NullPointerException, so a null command gets the same
        // placeholder answer as an unknown one.
        if (command == null) {
            return answer(command, address, new Gson().toJson("{\"fake\":\"1\"}"));
        }
        switch (command) {
            case "found_tws_option_view":
                // Answers with the current state as JSON. When nothing is shown, for example after
                // onDeviceConnected cleared shownBean, the param is null.
                return answer(command, address, shownBean == null ? null : new Gson().toJson(toCaltaVo(shownBean)));
            case "click_button_or_window":
                // Boolean.parseBoolean gives true only for "true" in any case; null or any other
                // text gives false.
                presenter.onButtonClick(Boolean.parseBoolean(param));
                return answer(command, address, "");
            case "update_uiprocess_id":
                // Only an all-digit param reaches the presenter: "1234" arrives as 1234, while
                // "-1" or "" is dropped and only answered.
                if (!TextUtils.isEmpty(param) && TextUtils.isDigitsOnly(param)) {
                    presenter.onDeviceStateChanged(Integer.parseInt(param));
                }
                return answer(command, address, "");
            case "privacy_dialog_show":
                presenter.onConnectionStateChanged(Boolean.parseBoolean(param));
                return answer(command, address, "");
            case "get_config":
                // Delegated to the registered ConfigServer, so the pop-up gets that server's own
                // answer. If no ConfigServer is registered, the response is null.
                BaseCommandServer config = service.getServerManager().getServer(ConfigServer.class);
                return config == null ? null : config.handleCommand(packet, address);
            case "get_state":
                // Reads the state from the same upgrade manager that OtaServer's get_state uses,
                // serialised with Gson.
                return answer(command, address, new Gson().toJson(service.getUpgradeManager().getOtaState()));
            default:
                return answer(command, address, new Gson().toJson("{\"fake\":\"1\"}"));
        }
    }

    /**
     * Echoes the command and address in a response-type packet, so the caller can match the answer
     * to its request.
     */
    private static Response answer(String command, String address, String param) {
        return Response.obtainData(new TwsVipcPacket(command, PacketType.TYPE_RESPONSE.getValue(), address, param));
    }

    @Override
    public void showDeviceState(TwsCaltaVoDeviceBean deviceBean) {
        // Set before the push, so a pop-up that queries found_tws_option_view in between already
        // gets this bean.
        shownBean = deviceBean;
        // A pop-up service that is only starting asks for the state itself once it has subscribed;
        // a running one gets it pushed.
        TwsCaltaVoUtils.startCaltaVoService(service);
        // The push carries the same converted state that a found_tws_option_view query returns.
        sendNotification(CaltaVoServer.class, "found_tws_option_view", addressOf(deviceBean), toCaltaVo(deviceBean));
    }

    @Override
    public void onDeviceConnected(TwsCaltaVoDeviceBean deviceBean) {
        // Cleared first, so a later query answers null instead of showing the connected device
        // again.
        shownBean = null;
        // The dismissal carries no data; only the address tells subscribers which device finished.
        sendNotification(CaltaVoServer.class, "found_tws_need_dissmiss_view", addressOf(deviceBean), null);
    }

    @Override
    public void gotoFeatures(TwsCaltaVoDeviceBean deviceBean) {
        TwsCaltaVoUtils.goToFeaturesView(service, deviceBean);
    }

    private static String addressOf(TwsCaltaVoDeviceBean deviceBean) {
        // A bean without a Bluetooth device gives an empty address rather than null. The bean
        // itself must not be null.
        return deviceBean.getDevice() == null ? "" : deviceBean.getDevice().getAddress();
    }

    /** The state the pop-up draws, from the presenter's device bean. */
    static EarbudCaltaVo toCaltaVo(TwsCaltaVoDeviceBean bean) {
        EarbudCaltaVo ui = new EarbudCaltaVo();
        ui.setModel(bean.getModel());
        ui.setTitle(bean.getTitle());
        ui.setViewState(bean.getViewState());
        ui.setIsFirstPair(bean.isFirstConnected());
        ui.setDeviceType(bean.getDeviceType());
        ui.setHoldSecond(bean.getHoldSecond());
        ui.setLeftBattery(bean.getLeftBattery());
        ui.setRightBattery(bean.getRightBattery());
        ui.setBaseBattery(bean.getBaseBattery());
        ui.setLeftCharging(bean.isLeftCharging());
        ui.setRightCharging(bean.isRightCharging());
        ui.setBaseCharging(bean.isBaseCharging());
        ui.setLeftInBase(bean.isLeftEarbudsInBase());
        ui.setRightInBase(bean.isRightEarbudsInBase());
        // The name holder is always set, left empty when the bean has none, so the result never
        // carries a null bitmap-name object.
        EarbudCaltaVo.BitmapNameBean names = new EarbudCaltaVo.BitmapNameBean();
        TwsCaltaVoBitmapNameBean source = bean.getBitmapNameBean();
        if (source != null) {
            names.setFileModel(source.getFileModel());
            names.setEnter(source.getEnter());
            names.setChange(source.getChange());
            names.setCircle(source.getCircle());
            names.setConnecting(source.getConnecting());
            names.setLeft(source.getLeft());
            names.setRight(source.getRight());
            names.setBox(source.getBox());
            names.setBitmapOnlineName(source.getOnlineBitmapList());
        }
        ui.setBitmapName(names);
        return ui;
    }
}
